package com.yahoo.mobile.client.android.plus7;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.yahoo.mobile.client.android.plus7.api.ApiModule;
import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.di.component.AppComponent;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerAppComponent;
import com.yahoo.mobile.client.android.plus7.di.module.ApplicationModule;
import com.yahoo.mobile.client.android.plus7.util.AdIdHelper;
import com.yahoo.mobile.client.android.plus7.util.CastHelper;
import com.yahoo.mobile.client.android.plus7.util.NielsenBgFgUtility;
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.android.y7updatecheck.UpdateCheckerService;
import com.yahoo.mobile.client.android.y7updatecheck.UpdateReminder;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.client.share.crashmanager.YCrashManagerConfig;

import java.util.Properties;

import au.com.weltalin.imageresizer.ImageResizer;

/**
 * The application: opens the database, builds the dependency graph that every screen and service
 * injects from, and starts the analytics, crash reporting, the image resizer, Cast and Nielsen
 * measurement the screens use, and the update check.
 */
public class App extends DebugUtil {
    private static final String SNOOPY_PROPERTY_ID = "catchup-tv";
    private static final String YWA_PROJECT_ID = "1000051";
    /** The update check's asset on the backend. */
    private static final String UPDATE_ASSET_ID = "app-update-android";

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The database must be registered before the component provides a DataModel, and the
        // component stored before anything is provided: DataController, NotificationSettings and
        // Y7AnalyticsHelper read it back from here while they are built.
        FlowManager.init(this);
        appComponent = DaggerAppComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .apiModule(new ApiModule())
                .build();

        YSNSnoopy.getInstance().start(new YSNSnoopy.SnoopyOptions(SNOOPY_PROPERTY_ID, YWA_PROJECT_ID,
                SpaceIDs.BASE, YSNSnoopy.YSNEnvironment.PRODUCTION, this));

        YCrashManagerConfig crashConfig = new YCrashManagerConfig();
        crashConfig.serverBaseURL = Config.crashReportBaseUrl();
        crashConfig.includeDisplayDetails = true;
        crashConfig.includeEnvironmentDetails = true;
        YCrashManager.getInstance().initialize(this, crashConfig);

        // The resize service's secret and app id are the library's defaults.
        Properties resizer = new Properties();
        resizer.setProperty(ImageResizer.HOST_URL, Config.imageResizerBaseUrl());
        ImageResizer.init(resizer);

        CastHelper.INSTANCE.init(this);
        NielsenHelper.getInstance(this).initializeStaticNielsen();
        NielsenBgFgUtility.getInstance(this).handleSdkLifecycleEvents();
        AdIdHelper.updateAdInfo(this);

        // The check's result comes back as a local broadcast; UpdateReminder shows the dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(new UpdateReminder(),
                new IntentFilter(UpdateCheckerService.Companion.getAction_broadcast()));
        startService(new Intent(this, UpdateCheckerService.class)
                .putExtra(UpdateCheckerService.Companion.getExtra_asset_id(), UPDATE_ASSET_ID));
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
