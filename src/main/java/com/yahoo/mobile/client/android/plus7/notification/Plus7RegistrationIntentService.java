/*
 * Fetches the current push token, stores it, and then makes sure it is signed up through
 * NotificationSettings. IntentService runs onHandleIntent on its worker thread. Dependencies are
 * injected on the first intent, and a changed token clears the registered flag before it is stored
 * so that registerIfNot sends it again.
 */
package com.yahoo.mobile.client.android.plus7.notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.di.component.ActivityComponent;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;

import javax.inject.Inject;

public class Plus7RegistrationIntentService extends IntentService {

    /**
     * Set by the inject call, and its null value marks that injection has not run yet.
     */
    @Inject public NotificationSettings notificationSettings;

    private static final String TAG = Plus7RegistrationIntentService.class.getSimpleName();

    private ActivityComponent mComponent;

    protected App getApp() {
        return ((App)getApplicationContext());
    }
    protected ActivityComponent getComponent() {
        return mComponent;
    }

    public Plus7RegistrationIntentService() {
        super(Plus7RegistrationIntentService.class.getSimpleName());
    }

    /**
     * Builds the component from the App's app component, so the application context must be App.
     */
    private void deferredInject() {
        mComponent = DaggerActivityComponent.builder()
                .appComponent(getApp().getAppComponent())
                .build();
        getComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Inject dependencies if that has not happened yet.
        if(notificationSettings == null) {
            deferredInject();
        }

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    "GCM", null);
            Log.i(TAG, "GCM Registration Token received");
            // The registered flag stands for the stored token: a new token is signed up again.
            if (!token.equals(Plus7SharedPreferences.getString(getApplicationContext(), "REGISTRATION_ID"))) {
                Plus7SharedPreferences.remove(getApplicationContext(), "REGISTERED_NOTIFICATIONS");
            }
            Plus7SharedPreferences.set(getApplicationContext(), "REGISTRATION_ID", token);
        } catch (Throwable e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }

        // Skipped while the registered flag is set, that is while the stored token has been sent.
        notificationSettings.registerIfNot();
    }

}
