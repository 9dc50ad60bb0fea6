/*
 * Fixed build and app settings live in one public static map keyed by setting name, filled once
 * when the class loads; values are of mixed types, so callers must cast each by key.
 */
package com.yahoo.mobile.client;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationConfig {
    /**
     * Configuration values.
     */
    public static final HashMap<String, Object> sAppConfig =
        new HashMap<String, Object>();

    static {
        sAppConfig.put("APP_ID", "PLUS7");
        sAppConfig.put("APP_PATCH", "");
        sAppConfig.put("BUILD_ID", "171211020445905");
        sAppConfig.put("PACKAGE_NAME_BASE", "com.yahoo.mobile.client.android.");
        sAppConfig.put("IS_RELEASE", true);
        sAppConfig.put("DEBUG_LEVEL", 5);
        // The template has seven %s slots, so a String.format call with it needs seven arguments.
        sAppConfig.put("UA_TEMPLATE", "YahooMobileApp/%s (Android App; %s) (%s; %s; %s; %s/%s)");
        sAppConfig.put("APP_DATA_DIR", "default");
        sAppConfig.put("YEAR_BUILT", 2017);
        sAppConfig.put("TARGET", "release");
        sAppConfig.put("SCREWDRIVER_BUILD_NUMBER", 5580);

        // Each entry pairs a repository label with a hash-and-branch string; 5 is only the
        // starting capacity.
        ArrayList<String[]> gitHashes = new ArrayList<String[]>(5);
        gitHashes.add(new String[] {"app_root", "9afe329c17a46b0c9cdf5585e9a1bb7da2f6adb0 12/11/17 1:57 AM master"});
        sAppConfig.put("GIT_HASHES", gitHashes);
    }
}
