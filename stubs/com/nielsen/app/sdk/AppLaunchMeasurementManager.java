/*
 * Stand-in for the Nielsen App SDK's AppLaunchMeasurementManager (not served here): told when the
 * app comes to the foreground and goes to the background; measures nothing.
 */
package com.nielsen.app.sdk;

import android.content.Context;

public final class AppLaunchMeasurementManager {

    private AppLaunchMeasurementManager() {
    }

    public static void appInForeground(Context context) {
    }

    public static void appInBackground(Context context) {
    }
}
