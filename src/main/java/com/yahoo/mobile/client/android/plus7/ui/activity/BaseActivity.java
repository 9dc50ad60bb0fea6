package com.yahoo.mobile.client.android.plus7.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brightcove.player.event.EventEmitter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.di.component.ActivityComponent;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Base of the app's screens: builds the screen's injector from the application's component and
 * tracks views and events, as Plus7BaseFragment does for the fragments.
 */
public class BaseActivity extends AppCompatActivity {

    @Inject
    DataController dataController;

    private ActivityComponent mComponent;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses inject themselves through getComponent() after this.
        mComponent = DaggerActivityComponent.builder()
                .appComponent(((App) getApplication()).getAppComponent())
                .build();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    protected ActivityComponent getComponent() {
        return mComponent;
    }

    public String getEndpointPath() {
        return "/public";
    }

    /** The player events of the screen; these screens play no video in place, so none. */
    public EventEmitter getEventEmitter() {
        return null;
    }

    protected void trackView(String screenName, String spaceId) {
        trackEvent(screenName, new HashMap<String, Object>(0));
    }

    protected void trackEvent(String event, Map<String, Object> parameters) {
        YSNSnoopy.getInstance().logEvent(event, true, parameters, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
    }

    protected void trackFirebaseEvent(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
