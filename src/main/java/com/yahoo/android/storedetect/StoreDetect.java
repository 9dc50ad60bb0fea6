package com.yahoo.android.storedetect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

/**
 * Utility class.
 * 
 * <p>
 * Detects which app store installed the app, based on the installer package name reported by the package manager.</p>
 * 
 * <p>
 * Note that this class caches its data for the lifetime of the app. Use {@link #refreshCache(Context)} to run the detection again.</p>
 */
public class StoreDetect {

    /**
     * Simple tag printed with log entries.
     */
    private static final String TAG = "StoreDetect";

    /**
     * Installer ID indicating no installer. Examples include accessing this class on the emulator or a device that has uninstalled the App Store client.
     */
    public static final int INSTALLER_NONE = 0;

    /**
     * Installer ID indicating unknown installer.
     */
    public static final int INSTALLER_UNKNOWN = 1000;

    /**
     * Installer ID for Google Play.
     */
    public static final int INSTALLER_GOOGLE = 10;

    /**
     * Installer ID for Amazon Store.
     */
    public static final int INSTALLER_AMAZON = 20;

    /**
     * Indicates a low level of confidence that the package installer reported by the device is actually the source of this app's APK.
     */
    public static final int CONFIDENCE_LOW = 10;

    /**
     * Indicates a medium level of confidence that the package installer reported by the device is actually the source of this app's APK.
     */
    public static final int CONFIDENCE_MEDIUM = 20;

    /**
     * Indicates a high level of confidence that the package installer reported by the device is actually the source of this app's APK.
     */
    public static final int CONFIDENCE_HIGH = 30;

    /**
     * Google Play package name.
     */
    public static final String PACKAGE_GOOGLE = "com.android.vending";

    /**
     * Alternate package name that also indicates Google Play.
     */
    public static final String PACKAGE_GOOGLE_ALT = "com.google.android.feedback";

    /**
     * Amazon Store package name.
     */
    public static final String PACKAGE_AMAZON = "com.amazon.venezia";

    /**
     * Lock object for the cached detection data.
     */
    private static Object sLock = new Object();

    /**
     * Cached installer package name, or null if no installer was reported.
     */
    private static String sCachedInstallerPackageName;

    /**
     * Cached installer ID.
     */
    private static int sCachedInstallerId;

    /**
     * One of the CONFIDENCE_* constants. It is HIGH only when the installer prefix matched a known
     * store.
     */
    private static int sCachedConfidence;

    /**
     * True if the cache contains valid detection data.
     */
    private static boolean sCacheValid = false;

    /**
     * Get the app store ID of the app store that installed this app.
     * 
     * @param context The context to use. Usually this is the Application.
     * 
     * @return The <code>INSTALLER_*</code> constant for the app store that installed this app, <code>INSTALLER_UNKNOWN</code> if no known installer, or <code>INSTALLER_NONE</code> if running on the
     *         emulator or installing from some other way.
     */
    public static int getInstallerId(final Context context) {

        // This initial value is always overwritten inside the lock. The first call to any getter
        // runs the detection.
        int installer = StoreDetect.INSTALLER_NONE;
        synchronized (StoreDetect.sLock) {
            // USE_CACHE is a compile-time constant. When it is false, every call queries the
            // package manager again.
            if (!Config.USE_CACHE || !StoreDetect.sCacheValid) {

                // force a re-detect
                StoreDetect.detectInstallerPackage(context);

            }

            // This is read inside the lock, so the ID, confidence and package name always come
            // from the same detection run.
            installer = StoreDetect.sCachedInstallerId;
        }

        return installer;

    }

    /**
     * Get the confidence of the detected installer.
     * 
     * @param context The context to use. Usually this is the Application.
     * @return One of the <code>CONFIDENCE_*</code> constants.
     */
    public static int getDetectionConfidence(final Context context) {
        int confidence = StoreDetect.CONFIDENCE_LOW;
        synchronized (StoreDetect.sLock) {
            if (!Config.USE_CACHE || !StoreDetect.sCacheValid) {

                StoreDetect.detectInstallerPackage(context);

            }
            confidence = StoreDetect.sCachedConfidence;
        }

        return confidence;

    }

    /**
     * Return installer package name.
     * 
     * @param context The context to use. Usually this is the Application.
     * @return the installer package name reported by the package manager, or null if none was reported.
     */
    public static String getInstallerPackageName(final Context context) {

        // This placeholder is always overwritten. The method returns null, not "", when no
        // installer was reported.
        String pn = "";
        synchronized (StoreDetect.sLock) {
            if (!Config.USE_CACHE || !StoreDetect.sCacheValid) {

                // force a re-detect
                StoreDetect.detectInstallerPackage(context);
            }
            pn = StoreDetect.sCachedInstallerPackageName;
        }

        return pn;

    }

    /**
     * Run the store detection again and refresh the cache.
     * 
     * @param context The context to use. Usually this is the Application.
     */
    public static void refreshCache(final Context context) {

        // This re-detects even when the cache is valid. Holding the lock keeps getters from
        // reading fields halfway through an update.
        synchronized (StoreDetect.sLock) {
            StoreDetect.detectInstallerPackage(context);
        }

    }

    /**
     * Perform the detection regardless of the existing cache and store the results. Callers hold the lock.
     * 
     * @param context The context to use. Usually this is the Application.
     */
    protected static void detectInstallerPackage(final Context context) {

        // The context must not be null. The installer is looked up for this app's own package
        // name.
        final Context appContext = context.getApplicationContext();

        final PackageManager pm = appContext.getPackageManager();
        // The platform reports null when no installer was recorded, for example on the emulator.
        StoreDetect.sCachedInstallerPackageName = pm.getInstallerPackageName(appContext.getPackageName());

        if (StoreDetect.sCachedInstallerPackageName == null) {

            StoreDetect.sCachedInstallerId = StoreDetect.INSTALLER_NONE;
            StoreDetect.sCachedConfidence = StoreDetect.CONFIDENCE_LOW;

        } else if (StoreDetect.sCachedInstallerPackageName.startsWith(StoreDetect.PACKAGE_AMAZON)) {

            // Matching is by prefix, so any installer name that begins with a store package name
            // counts as that store.
            StoreDetect.sCachedInstallerId = StoreDetect.INSTALLER_AMAZON;
            StoreDetect.sCachedConfidence = StoreDetect.CONFIDENCE_HIGH;

        } else if (StoreDetect.sCachedInstallerPackageName.startsWith(StoreDetect.PACKAGE_GOOGLE) || StoreDetect.sCachedInstallerPackageName.startsWith(StoreDetect.PACKAGE_GOOGLE_ALT)) {

            StoreDetect.sCachedInstallerId = StoreDetect.INSTALLER_GOOGLE;
            StoreDetect.sCachedConfidence = StoreDetect.CONFIDENCE_HIGH;

        } else {
            // Installer package names other than Google Play and Amazon Store are not known

            Log.i(StoreDetect.TAG, "Unknown installer " + StoreDetect.sCachedInstallerPackageName);
            // Any other installer name is kept as the cached package name, but it maps to no
            // AppStore value.
            StoreDetect.sCachedInstallerId = StoreDetect.INSTALLER_UNKNOWN;
            StoreDetect.sCachedConfidence = StoreDetect.CONFIDENCE_LOW;

        }

        // This is set only after every cached field has been assigned.
        StoreDetect.sCacheValid = true;

    }

    /**
     * Attempts to detect which store the app was originally installed from. If the installer is unknown or missing, it returns the first available app store.
     * 
     * @param context The context to use.
     * @return One of the <code>INSTALLER_*</code> constants; <code>INSTALLER_UNKNOWN</code> if no app store is available.
     */
    public static int detectInstallerOrAvailableAppStore(final Context context) {
        // The fallback runs only for NONE or UNKNOWN. Installed store packages are probed in a
        // fixed order, and the first one found wins, so a device with both stores reports Google.
        // The fallback result is not cached.
        int sp = StoreDetect.getInstallerId(context);
        if ((sp == StoreDetect.INSTALLER_UNKNOWN) || (sp == StoreDetect.INSTALLER_NONE)) {

            PackageManager pm = context.getPackageManager();

            try {
                String requiredGAID = StoreDetect.PACKAGE_GOOGLE;

                // The return value is ignored. The call only tests whether the package is
                // installed and throws NameNotFoundException if it is not.
                pm.getApplicationInfo(requiredGAID, 0);
                sp = StoreDetect.INSTALLER_GOOGLE;
            } catch (final NameNotFoundException e) {
                try {
                    String requiredGAID = StoreDetect.PACKAGE_GOOGLE_ALT;

                    pm.getApplicationInfo(requiredGAID, 0);
                    sp = StoreDetect.INSTALLER_GOOGLE;
                } catch (final NameNotFoundException e1) {
                    try {
                        String requiredAmazon = StoreDetect.PACKAGE_AMAZON;
                        pm.getApplicationInfo(requiredAmazon, 0);
                        sp = StoreDetect.INSTALLER_AMAZON;
                    } catch (final NameNotFoundException e2) {
                        // no known app store is installed
                        sp = StoreDetect.INSTALLER_UNKNOWN;
                    }
                }
            }

        }
        // This method never returns INSTALLER_NONE; NONE becomes GOOGLE, AMAZON or UNKNOWN.
        return sp;
    }
}
