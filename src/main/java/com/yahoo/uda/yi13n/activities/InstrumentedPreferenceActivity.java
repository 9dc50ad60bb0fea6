/*
 * Preference-screen activity carrying the same screen tracking. The screen name, space id and page
 * params supplied to the constructor go to activityOnStart after the framework start, and
 * activityOnStop follows the framework stop. Retention across configuration changes is reported to
 * the tracker too, and create, start and resume stamp AppStartTrace before delegating.
 */
package com.yahoo.uda.yi13n.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

public class InstrumentedPreferenceActivity extends PreferenceActivity {
    private String screenName = "";
    private long spaceid = 0;
    private PageParams pageParams = null;

    public InstrumentedPreferenceActivity()
    {
    }

    public InstrumentedPreferenceActivity(String screenName)
    {
        this(screenName, 0, null);
    }

    public InstrumentedPreferenceActivity(String screenName, long spaceid)
    {
        this(screenName, spaceid, null);
    }

    public InstrumentedPreferenceActivity(String screenName, long spaceid, PageParams pageParams)
    {
        // Runs the empty constructor first, which applies the field defaults; the assignments
        // below then overwrite them.
        this();
        this.screenName = screenName;
        if (spaceid<=0) spaceid = YI13N.getInstance().getAppSpaceid();
        this.spaceid = spaceid;
        this.pageParams = pageParams;
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.uda.yi13n.activities.InstrumentedPreferenceActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.uda.yi13n.activities.InstrumentedPreferenceActivity");
        super.onStart();
        YI13N.getInstance().activityOnStart(screenName, spaceid, pageParams);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        final Object ans = super.onRetainNonConfigurationInstance();
        YI13N.getInstance().trackActivityRetainNonConfigurationInstance();
        return ans;
    }

    @Override
    protected void onStop() {
        // The tracker is told only after the framework has finished stopping the screen.
        super.onStop();
        YI13N.getInstance().activityOnStop();
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.uda.yi13n.activities.InstrumentedPreferenceActivity");
        super.onResume();
    }
}
