/*
 * Stand-in for the Nielsen App SDK's AppSdk (not served here; a measurement service is not
 * rebuilt): takes the app's config and its metadata, measures and sends nothing. It is valid when
 * the config names an appId. Its opt-out page is the setting "nielsen.opt_out_url" (a system
 * property read when asked; none when unset), whose links report the user's choice as a
 * nielsenappsdk:// URL; userOptOut keeps the choice it is given (getOptOutChoice).
 */
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class AppSdk {

    private final boolean valid;
    private final String nielsenId = UUID.randomUUID().toString();
    private String optOutChoice;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        valid = config != null && config.optString("appId").length() > 0;
    }

    public static String getMeterVersion() {
        return "stand-in";
    }

    public boolean isValid() {
        return valid;
    }

    public String getNielsenId() {
        return nielsenId;
    }

    /** The advertising id the SDK reports; none here. */
    public String getDeviceId() {
        return null;
    }

    public String userOptOutURLString() {
        return System.getProperty("nielsen.opt_out_url");
    }

    public void userOptOut(String optOutChoice) {
        this.optOutChoice = optOutChoice;
    }

    /** The choice last given to userOptOut; null when none. */
    public String getOptOutChoice() {
        return optOutChoice;
    }

    public void loadMetadata(JSONObject metadata) {
    }
}
