/*
 * Defines how each app-wide service is made from the App passed in, marking every binding
 * @Singleton so a scoped component keeps one instance of each. Most bindings wrap the App
 * directly. dataModel takes the database binding as a parameter, so the graph builds the
 * DatabaseWrapper before the DataModel.
 */
package com.yahoo.mobile.client.android.plus7.di.module;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;
import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper;

import dagger.Provides;

import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

@dagger.Module
public class ApplicationModule {
    private final App mApp;

    public ApplicationModule(App app) {
        this.mApp = app;
    }

    @Singleton
    @Provides
    public Context appContext() {
        return this.mApp;
    }

    @Singleton
    @Provides
    public EventBus eventBus() {
        // Returns the library's process-wide default bus, so posts and subscriptions here reach
        // the same bus as EventBus.getDefault() used anywhere else.
        return EventBus.getDefault();
    }

    @Singleton
    @Provides
    public DatabaseWrapper database() {
        // Returns a writable handle on the DBFlow database named "plus7".
        return FlowManager.getDatabase("plus7").getWritableDatabase();
    }

    @Singleton
    @Provides
    public DataModel dataModel(DatabaseWrapper database) {
        return new DataModel(this.mApp, database);
    }

    @Singleton
    @Provides
    public DataController dataController() {
        // Passes the DataController whatever the App's getAppComponent returns at the time of the
        // first request.
        return new DataController(this.mApp.getAppComponent());
    }

    @Singleton
    @Provides
    public NotificationSettings notificationSettings() {
        return new NotificationSettings(this.mApp);
    }

    @Singleton
    @Provides
    public Y7AnalyticsHelper y7analytics() {
        return new Y7AnalyticsHelper(this.mApp);
    }
}
