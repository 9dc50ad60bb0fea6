/*
 * Signs the stored push token up for two notification ids through a query web service, and records
 * success in shared preferences so later calls can skip the sign-up. The constructor builds a
 * dependency component from the application's App object and injects the API service, so the
 * service is usable only after construction. registerIfNot reads the registered flag.
 * registerNotification sends one insert for a fixed id and one for the current region's id.
 * unregisterAllNotifications asks the service to drop the token. Network calls run on the IO
 * scheduler, and their results, including the preference writes, are handled on the main thread.
 */
package com.yahoo.mobile.client.android.plus7.notification;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.api.YQLResponse;
import com.yahoo.mobile.client.android.plus7.di.component.ActivityComponent;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.util.NotificationUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class NotificationSettings {

    /**
     * Filled by the inject call in the constructor and null until then.
     */
    @Inject
    OAuthApiService oauthApiService;
    private static final String TAG = NotificationSettings.class.getSimpleName();
    private final String WS_BASE = "http://notify-query.example/v1";
    private Context mContext;
    private FirebaseAnalytics firebaseAnalytics;
    private final ActivityComponent mComponent;

    /**
     * Id used for the first, non-regional insert.
     */
    private String mNotificationId;
    /**
     * The package name, sent as the app id when unsubscribing.
     */
    private String mAppId;

    public NotificationSettings(Context context) {
        mContext = context;

        // getApp casts the application context, so a context whose application is not App throws
        // ClassCastException here.
        mComponent = DaggerActivityComponent.builder()
                .appComponent(getApp().getAppComponent())
                .build();
        getComponent().inject(this);

        // The condition compares a literal with itself, so it is true and the id is "8115".
        mNotificationId = "release".startsWith("release") ? "8115" : "8116";
        mAppId = context.getPackageName();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private App getApp() {
        return (App)mContext.getApplicationContext();
    }

    protected ActivityComponent getComponent() {
        return mComponent;
    }

    /**
     * The flag is set only when a response arrives, so two calls made before the first response
     * both send inserts.
     */
    public void registerIfNot() {
        if(!isRegistered()) {
            Log.d(TAG, "signupNotification: signing up for notification...");
            registerNotification();
        } else {
            Log.d(TAG, "signupNotification: already signed up.");
        }
    }

    public boolean isRegistered() {
        // The flag is the value "registered" under the REGISTERED_NOTIFICATIONS key. register adds
        // it, and unregisterAllNotifications or the registration service on a token change removes
        // it.
        return Plus7SharedPreferences.has(mContext, "REGISTERED_NOTIFICATIONS", "registered");
    }

    public void registerNotification() {
        String token = Plus7SharedPreferences.getString(mContext, "REGISTRATION_ID");
        // With no stored token nothing is sent and the analytics property is left unchanged.
        if(token != null) {
            // The nid and token are placed in double quotes, e.g. nid 8115 and token abc give
            // values ("8115", "abc").
            String query = "insert into notifications (nid, token) values (\"" + mNotificationId + "\", \"" + token + "\");";
            register(query);

            String region = Config.CURRENT_REGION.name();
            // The second insert repeats the token under the id NotificationUtil returns for the
            // current region's enum name.
            String regionalNotificationId = new NotificationUtil().getNotificationId(region);
            query = "insert into notifications (nid, token) values (\"" + regionalNotificationId + "\", \"" + token  + "\");";
            register(query);

            // Set as soon as the requests are issued, before either response arrives.
            firebaseAnalytics.setUserProperty("notification", "on");
        }
    }


    public void unregisterAllNotifications() {
        String token = Plus7SharedPreferences.getString(mContext, "REGISTRATION_ID");
        if(token != null) {
            oauthApiService.plus7YQLUnsubscribe(token, mAppId, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<YQLResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                        @Override
                        public void onNext(YQLResponse yqlResponse) {
                            Log.d(TAG, "onNext: ");
                            // Removing the whole key clears the registered flag, so the next
                            // registerIfNot sends the inserts again.
                            Plus7SharedPreferences.remove(mContext, "REGISTERED_NOTIFICATIONS");
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            // Set right after subscribing, without waiting for the response.
            firebaseAnalytics.setUserProperty("notification", "off");
        }
    }

    /**
     * Both inserts set the same flag on success, so the flag means at least one of them answered.
     */
    private void register(String query) {

        oauthApiService.plus7YQL(query, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<YQLResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(YQLResponse yqlResponse) {
                        Plus7SharedPreferences.add(mContext, "REGISTERED_NOTIFICATIONS", "registered");
                    }

                    // On error the flag stays unset, so the next registerIfNot retries both
                    // inserts.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
