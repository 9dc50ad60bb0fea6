package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Collectors that use context.getPackageManager(). */
public final class PackageManagerCollector {

    public static PackageManager getPackageManager(Context context) {
        // A null manager is logged, not thrown. Every caller in this class checks for null.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Log.warn("Context.getPackageManager returned null");
        }
        return pm;
    }

    /**
     * Return the info for the named package, or null if it is not installed or the lookup fails.
     */
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName) {
        try {
            // Flags 0 request only basic info, which still includes versionName and versionCode.
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If package is not installed, this is the usual case.
            Log.debug("PackageManagerCollector.getPackageInfo: no such package: %s", packageName);
        } catch (RuntimeException e) {
            // Unexpected failures are logged at exception level and also return null.
            Log.exception(e, "in PackageManagerCollector.getPackageInfo");
        }
        return null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager pm = getPackageManager(context);
        // A null manager short-circuits to null, so no lookup is attempted.
        return pm != null ? getPackageInfo(pm, packageName) : null;
    }

    /**
     * Return the info for the current package, or null if needed.
     */
    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, context.getPackageName());
    }

    /** Return the installer package name, or null if needed. */
    public static String getInstallerPackageName(Context context) {
        PackageManager pm = getPackageManager(context);
        if (pm != null) {
            try {
                // Runtime failures from the lookup, such as an unknown package name, are logged
                // and reported as null.
                return pm.getInstallerPackageName(context.getPackageName());
            } catch (RuntimeException e) {
                Log.exception(e, "in PackageManagerCollector.getInstallerPackageName");
                return null;
            }
        }
        return null;
    }

    /**
     * List of extra packages of interest as strings.
     */
    public static final String[] EXTRA_PACKAGES = {
            /** Chrome */
            "com.android.chrome",
            /** Google Play Services */
            "com.google.android.gms",
            /** Android System WebView */
            "com.google.android.webview",
    };

    /**
     * Return a JSONArray describing key packages.
     */
    public static JSONArray getExtraPackageJson(Context context) throws JSONException {
        // Packages that are not installed are left out. If the package manager is null, an empty
        // array is returned.
        JSONArray rv = new JSONArray();
        PackageManager pm = getPackageManager(context);
        if (pm != null) {
            for (String packageName : EXTRA_PACKAGES) {
                PackageInfo pi = getPackageInfo(pm, packageName);
                if (pi != null) {
                    JSONObject jo = new JSONObject();
                    jo.put("packageName", packageName);
                    jo.put("versionName", pi.versionName);
                    jo.put("versionCode", pi.versionCode);
                    rv.put(jo);
                }
            }
        }
        return rv;
    }
}
