/*
 * List-screen version of the same tracking. The fields set by the constructors are reported
 * through activityOnStart when the screen starts, and activityOnStop ends the period after the
 * framework stop. Create, start and resume stamp AppStartTrace under this class name.
 */
package com.yahoo.uda.yi13n.activities;

import android.app.ListActivity;
import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

public class InstrumentedListActivity extends ListActivity {
	private String screenName = "";
	private long spaceid = 0;
	private PageParams pageParams = null;

	public InstrumentedListActivity()
	{
	}

	public InstrumentedListActivity(String screenName)
	{
		this(screenName, 0, null);
	}

	public InstrumentedListActivity(String screenName, long spaceid)
	{
		this(screenName, spaceid, null);
	}

	/**
	 * Android creates activities through the no-argument constructor, so a subclass gets a screen
	 * name only by chaining to one of these constructors from its own. For example, a spaceid of
	 * -1 becomes getAppSpaceid().
	 */
	public InstrumentedListActivity(String screenName, long spaceid, PageParams pageParams)
	{
		this();
		this.screenName = screenName;
		if (spaceid<=0) spaceid = YI13N.getInstance().getAppSpaceid();
		this.spaceid = spaceid;
		this.pageParams = pageParams;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.uda.yi13n.activities.InstrumentedListActivity");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.uda.yi13n.activities.InstrumentedListActivity");
		super.onStart();
		YI13N.getInstance().activityOnStart(screenName, spaceid, pageParams);
	}

	@Override
	protected void onStop() {
		super.onStop(); 
		YI13N.getInstance().activityOnStop();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.uda.yi13n.activities.InstrumentedListActivity");
		super.onResume();
	}
}
