/*
 * Tab-host activity with the same screen tracking as the other instrumented bases. The screen
 * name, space id and page params fixed at construction are sent to activityOnStart on each start,
 * and activityOnStop closes the period on each stop. Retention across configuration changes is
 * reported as well.
 */
package com.yahoo.uda.yi13n.activities;

import android.app.TabActivity;
import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

public class InstrumentedTabActivity extends TabActivity {
	private String screenName = "";
	private long spaceid = 0;
	private PageParams pageParams = null;

	public InstrumentedTabActivity()
	{
	}

	public InstrumentedTabActivity(String screenName)
	{
		this(screenName, 0, null);
	}

	public InstrumentedTabActivity(String screenName, long spaceid)
	{
		this(screenName, spaceid, null);
	}

	public InstrumentedTabActivity(String screenName, long spaceid, PageParams pageParams)
	{
		this();
		this.screenName = screenName;
		// Zero or negative means no explicit space, so the app-wide id is used; for example, 0 and
		// -3 both become getAppSpaceid().
		if (spaceid<=0) spaceid = YI13N.getInstance().getAppSpaceid();
		this.spaceid = spaceid;
		this.pageParams = pageParams;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records the create time with AppStartTrace before calling the framework's onCreate,
		// passing this base class's name rather than a subclass's.
		AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.uda.yi13n.activities.InstrumentedTabActivity");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.uda.yi13n.activities.InstrumentedTabActivity");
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
		super.onStop();
		YI13N.getInstance().activityOnStop();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.uda.yi13n.activities.InstrumentedTabActivity");
		super.onResume();
	}
}
