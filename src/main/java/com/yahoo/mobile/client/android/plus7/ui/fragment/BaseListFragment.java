/*
 * Supplies list fragments with a Dagger ActivityComponent, typed access to the host activity and
 * application, and a single analytics path. onCreate builds the component from the application's
 * AppComponent. Subclasses may use getComponent() only after super.onCreate has run. Every
 * trackView overload narrows down to trackEvent, which hands the event to the YSNSnoopy singleton.
 * update is an empty Observer hook for subclasses to override.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;

import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.di.component.ActivityComponent;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class BaseListFragment extends ListFragment implements Observer {
    /**
     * Stays null until onCreate builds it, so injecting earlier would throw a
     * NullPointerException.
     */
    private ActivityComponent mComponent;

    /**
     * Starts as null unless a subclass or caller assigns it; the no-argument trackView reads it.
     */
    public String spaceId;

    public BaseListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, because getApp goes through getActivity().
        mComponent = DaggerActivityComponent.builder()
                .appComponent(getApp().getAppComponent())
                .build();
    }

    protected App getApp() {
        // Assumes the application context is an App; throws ClassCastException otherwise.
        return (App) getActivity().getApplicationContext();
    }

    protected ActivityComponent getComponent() {
        return mComponent;
    }

    public MainActivity getMainActivity() {
        // Throws ClassCastException if the host is not a MainActivity; BrowseAllListFragment
        // checks instanceof before calling this.
        return (MainActivity) getActivity();
    }

    public FragmentActivity getSherlockActivity() {
        return getActivity();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    protected void trackView() {
        trackView(spaceId);
    }

    protected void trackView(String spaceId) {
        // Uses the runtime class name as the screen name; for example, a BrowseAllListFragment is
        // logged as "BrowseAllListFragment".
        trackView(getClass().getSimpleName(), spaceId);
    }

    protected void trackView(String screenName, String spaceId) {
        trackView(screenName, spaceId, new HashMap<String, Object>(0));
    }

    protected void trackView(String screenName, String spaceId, Map<String, Object> parameters) {
        // The screen name becomes the event name, sent with the given parameters.
        trackEvent(screenName, parameters);
    }

    protected void trackEvent(String event) {
        trackEvent(event, new HashMap<String, Object>(0));
    }

    protected void trackEvent(String event, Map<String, Object> parameters) {
        YSNSnoopy.getInstance().logEvent(event, true, parameters, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
    }
}
