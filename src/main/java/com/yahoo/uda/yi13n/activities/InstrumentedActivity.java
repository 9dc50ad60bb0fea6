/*
 * Base activity that reports its screen to the YI13N tracker while it is visible and feeds
 * Firebase start-up timing. Subclasses pass a screen name, an optional space id and optional page
 * params through a constructor. onStart hands these to activityOnStart and onStop calls
 * activityOnStop, so the two calls bracket each visible period. Create, start and resume also
 * stamp AppStartTrace with this base class's name before the framework call.
 */
package com.yahoo.uda.yi13n.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

public class InstrumentedActivity extends Activity {
	private String screenName = "";
	/**
	 * A value of zero or less given to the full constructor is replaced by the app space id, but
	 * the no-argument path keeps 0.
	 */
	private long spaceid = 0;
	private PageParams pageParams = null;

	public InstrumentedActivity()
	{
	}

	public InstrumentedActivity(String screenName)
	{
		this(screenName, 0, null);
	}

	public InstrumentedActivity(String screenName, long spaceid)
	{
		this(screenName, spaceid, null);
	}

	public InstrumentedActivity(String screenName, long spaceid, PageParams pageParams)
	{
		this();
		this.screenName = screenName;
		if (spaceid<=0) spaceid = YI13N.getInstance().getAppSpaceid();
		this.spaceid = spaceid;
		this.pageParams = pageParams;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.uda.yi13n.activities.InstrumentedActivity");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.uda.yi13n.activities.InstrumentedActivity");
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
		AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.uda.yi13n.activities.InstrumentedActivity");
		super.onResume();
	}
}
