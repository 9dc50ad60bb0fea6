package com.yahoo.mobile.client.share.sidebar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.yahoo.android.storedetect.AppStore;
import com.yahoo.android.storedetect.StoreDetect;
import com.yahoo.mobile.client.share.sidebar.util.Analytics;

import java.util.List;

/**
 * Opens an app or its store page and logs the outcome to Analytics as one of the LAUNCH_* codes.
 */
public class AppManager {

    /**
     * convenience for returning status of launch app action
     * This means we haven't launched anything
     */
    public static final int LAUNCH_NONE = 0;

    /**
     * This means we've succesfully launched an active existing version of the app
     */
    public static final int LAUNCH_APP = 1;

    /**
     * This means we've succesfully launched the app store for the app
     */
    public static final int LAUNCH_APPSTORE = 2;

    /**
     * Note this may return browser, app store web page, or other app
     */
    public static final int LAUNCH_BROWSER = 3;

    private final Context ctx;
    private AppStore appStore;
    private OnAppClickListener appListener;

    public AppManager(final Context ctx, final OnAppClickListener appListener) {
        this.ctx = ctx;
        this.appListener = appListener;
    }

    public boolean isAppInstalled(final String appId) {
    	return isAppInstalled(ctx, appId);
    }
    /**
     * Check if specified package ID is installed on device.
     * @param ctx Context to check for package installation
     * @param packageId the package ID
     * @return true if package installed, false otherwise
     */
    public static boolean isAppInstalled(final Context ctx, String packageId) {
        // "Installed" means the package has a launch intent. A package with no launcher activity
        // counts as not installed.
        return (ctx.getPackageManager().getLaunchIntentForPackage(packageId) != null);
    }

    /**
     * Opens the app if it is installed, otherwise goes to the app store
     * (or its web page).
     *
     * @param appInfo - AppInfo object that holds the details of an app
     * @return one of the LAUNCH_* results.
     */
    public int openAppOrStore(final AppInfo appInfo) {
        int launchResult = LAUNCH_APPSTORE;

        // Tries to start application (app must be available)
        final Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(appInfo.getAppId());

        if (null != intent) {
            ctx.startActivity(intent);
            launchResult = LAUNCH_APP;
        } else {
            // Start intent to the app store
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);

            // Use the installer or an available app store, falling back to Google
            if (appStore == null) {
                // The detected store is cached for this manager's lifetime, and later calls reuse
                // it.
                appStore = AppStore.find(StoreDetect.detectInstallerOrAvailableAppStore(ctx));

                // assume open store
                if (appStore == null) {
                    appStore = AppStore.GOOGLE;
                }
            }
            storeIntent.setData(appStore.getIntentUri(appInfo.getAppId()));
    		final List<ResolveInfo> pkgAppsList = ctx.getPackageManager().queryIntentActivities(storeIntent, 0);

            // If no activity handles the store URI, the same intent is retargeted to the store's
            // web URL.
            if (pkgAppsList.size() > 0) {
                launchResult = LAUNCH_APPSTORE;
            } else {
                // Start intent to the webpage
                String appStoreWebUrl = appStore.getWebUrl(appInfo.getAppId());
    			storeIntent.setData(Uri.parse(appStoreWebUrl));
                launchResult = LAUNCH_BROWSER;
            }

            final List<ResolveInfo> storeAppsList = ctx.getPackageManager().queryIntentActivities(storeIntent, 0);

            // This second query checks whichever URI is now set. If nothing handles it, a toast is
            // shown, nothing is started, and LAUNCH_NONE is returned.
            if( storeAppsList.size() <= 0 ) {
                launchResult = LAUNCH_NONE;
                Toast.makeText(ctx, ctx.getText(R.string.no_handling_application_toast), Toast.LENGTH_SHORT).show();
            } else {
                ctx.startActivity(storeIntent);
            }
        }

        // Logged on every path, including LAUNCH_NONE.
        Analytics.getInstance().logAppEvent(appInfo.getItemTrackingInfo(), launchResult);
 
        return launchResult;
    }

    public void launchAppOrAppstore(final SidebarMenuItem menuItem) {
        // The menu item's activity value is used as the package id.
        final AppInfo appInfo = new AppInfo(menuItem.getActivity(), menuItem.getTitle(),
                isAppInstalled(menuItem.getActivity()), menuItem.getTrackingOutcome());
        // A listener takes over completely. This method then neither opens anything nor logs.
        if (appListener != null) {
            appListener.onAppItemClick(appInfo, this);
        } else {
            openAppOrStore(appInfo);
        }
    }

    public void setOnAppClickListener(OnAppClickListener appClickListener) {
        this.appListener = appClickListener;
    }
}
