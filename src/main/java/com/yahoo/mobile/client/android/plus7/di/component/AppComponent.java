/*
 * Declares the singleton-scoped root component built from ApplicationModule and ApiModule; it
 * injects three app-level classes and exposes eight provision methods that dependent components
 * such as ActivityComponent can draw on.
 */
package com.yahoo.mobile.client.android.plus7.di.component;

import android.content.Context;

import com.yahoo.mobile.client.android.plus7.api.ApiModule;
import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;
import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper;

import dagger.Component;

import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

/**
 * Bindings marked Singleton in the two modules live as long as the component instance built from
 * them.
 */
@Singleton
@Component(
        modules = {
                ApplicationModule.class,
                ApiModule.class,
        }
)
public interface AppComponent {
    void inject(DataController dataController);
    void inject(DataModel dataModel);
    void inject(Y7AnalyticsHelper y7AnalyticsHelper);

    // A dependent component sees only the bindings listed in these provision methods, even if a
    // module provides more.
    Context appContext();
    ApiService apiService();
    OAuthApiService oauthApiService();
    EventBus eventBus();
    DataModel dataModel();
    DataController dataController();
    NotificationSettings notificationSettings();
    Y7AnalyticsHelper y7analytics();
}
