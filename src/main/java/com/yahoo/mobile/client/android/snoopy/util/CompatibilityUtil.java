/*
 * Compares the running platform's SDK_INT with API levels 11 and 14 and returns true at or above
 * each level.
 */
package com.yahoo.mobile.client.android.snoopy.util;

import android.os.Build;

/**
 * Checks of the platform version.
 */
public class CompatibilityUtil {

    public static boolean isVersionGreaterThanOrEqualTo11() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isVersionGreaterThanOrEqual14() {
        return Build.VERSION.SDK_INT >= 14;
    }
}
