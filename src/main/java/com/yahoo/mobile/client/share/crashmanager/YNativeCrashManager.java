package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;

import com.yahoo.mobile.client.crashmanager.utils.LibraryLoader;
import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.nio.Buffer;

/**
 * Manages native crash handling.
 */
class YNativeCrashManager {
    // the default native library names
    private static final String []DEFAULT_NATIVE_LIBRARIES = { "yahoo_crashmanager" };

    /**
     * The status leaves UNINITIALIZED exactly once. ENABLED and DISABLED are both final.
     */
    private enum NativeStatus {UNINITIALIZED, DISABLED, ENABLED}
    private static String[] sNativeLibraries = DEFAULT_NATIVE_LIBRARIES;
    private static NativeStatus sNativeStatus = NativeStatus.UNINITIALIZED;

    /**
     * Initializes the native crash manager
     * @param config YCrashManagerConfig.FrozenConfig configuration.
     * @return Return true if initialized correctly, false otherwise.
     */
    protected static synchronized boolean init(Application application, YCrashManagerConfig.FrozenConfig config, Buffer breadcrumbBuffer, Buffer contextBuffer) {
        // Only the first call does any work. A failed load or setup is not retried; later calls
        // just return the stored outcome.
        if (sNativeStatus == NativeStatus.UNINITIALIZED) {
            boolean libraryLoaded = false;
            try {
                LibraryLoader.loadLibraries(application, false, sNativeLibraries);
                libraryLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                Log.exception(e, "in YNativeCrashManager.init while loading native library");
                // leave libraryLoaded == false
            }

            // The && skips the native call when the library didn't load. Calling a native method
            // without its library throws UnsatisfiedLinkError.
            if (libraryLoaded && native_setUpBreakpad(config.reportDir.getAbsolutePath(), breadcrumbBuffer, contextBuffer)) {
                sNativeStatus = NativeStatus.ENABLED;
            } else {
                sNativeStatus = NativeStatus.DISABLED;
            }
        }
        return sNativeStatus == NativeStatus.ENABLED;
    }

    /**
     * Check if we are successfully initialized.
     * @return Returns true if we initialized successfully, false otherwise.
     */
    public static boolean isNativeEnabled() {
        return sNativeStatus == NativeStatus.ENABLED;
    }

    /**
     * Induces a native code crash, for testing.
     */
    public static void induceNativeCrashForTesting() {
        // Guarded for the same reason: native_induceCrash can only be called once the library is
        // loaded.
        if (isNativeEnabled()) {
            native_induceCrash();
        }
    }

    /*native functions*/
    private static native void native_induceCrash();
    private static native boolean native_setUpBreakpad(String reportPath, Buffer breadcrumbBuffer, Buffer contextBuffer);
}
