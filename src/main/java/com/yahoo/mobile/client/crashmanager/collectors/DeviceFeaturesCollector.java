/*
 * Builds a newline-separated, alphabetically sorted list of the device's system features from
 * PackageManager, and returns an empty string if the lookup throws.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.util.Arrays;

public final class DeviceFeaturesCollector {
    public static String getFeatures(Context ctx) {
        StringBuilder result = new StringBuilder();

        try {
            PackageManager pm = ctx.getPackageManager();
            FeatureInfo[] features = pm.getSystemAvailableFeatures();

            // collate and sort for display:
            String[] names = new String[features.length];
            int nextName = 0;
            for (FeatureInfo feature : features) {
                // Every entry fills one slot, so names has no null gaps and Arrays.sort cannot hit
                // a null. A nameless entry reporting GL ES 3.0 becomes "glEsVersion=3.0".
                if (feature.name != null) {
                    names[nextName++] = feature.name;
                } else {
                    // a feature without a name describes the GL ES version
                    names[nextName++] = "glEsVersion="+feature.getGlEsVersion();
                }
            }
            Arrays.sort(names);

            for (String name : names) {
                result.append(name).append("\n");
            }

        } catch (RuntimeException e) {
            // Any runtime failure, including a null manager or feature array, is logged instead of
            // thrown. Nothing is appended before the sort, so the result is then empty.
            Log.exception(e, "in DeviceFeaturesCollector.getFeatures");
        }
        return result.toString();
    }
}
