package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;

/**
 * The crash manager's entry point. The app initialises it once, at start; from then on uncaught
 * exceptions are written as reports to the app's files and uploaded on a later start, with the
 * breadcrumbs tracked before the crash.
 */
public class YCrashManager {
    private static final YCrashManager sInstance = new YCrashManager();

    /** Null until initialised. */
    private volatile YCrashBreadcrumbs mBreadcrumbs;

    YCrashManager() {
    }

    public static YCrashManager getInstance() {
        return sInstance;
    }

    /**
     * Installs the uncaught-exception handler (native crashes too, where the native library
     * loads) and starts uploading the reports left by earlier runs. Later calls do nothing.
     */
    public synchronized void initialize(Application app, YCrashManagerConfig config) {
        if (mBreadcrumbs != null) {
            return;
        }
        long startMillis = System.currentTimeMillis();
        YCrashManagerConfig.FrozenConfig frozen = config.freeze(app);
        frozen.reportDir.mkdirs();
        YCrashContext context = new YCrashContext(app, startMillis, YCrashReportUtil.getVersionCode(app));
        YCrashBreadcrumbs breadcrumbs = new YCrashBreadcrumbs();
        YNativeCrashManager.init(app, frozen, breadcrumbs.getBuffer(), context.getBuffer());
        YCrashReportSender sender = new YCrashReportSender(app, frozen,
                new YCrashReportBuilder(app, frozen, context, breadcrumbs));
        YCrashExceptionHandler.init(sender);
        sender.start();
        mBreadcrumbs = breadcrumbs;
    }

    /** Records a breadcrumb for the next crash report; does nothing before initialisation. */
    public void trackBreadcrumb(String message) {
        YCrashBreadcrumbs breadcrumbs = mBreadcrumbs;
        if (breadcrumbs != null) {
            breadcrumbs.addBreadcrumb(message);
        }
    }
}
