/*
 * Stand-in for the Nielsen App SDK's AppSdk (not served here; a measurement service is not
 * rebuilt): takes the app's config and its metadata, measures and sends nothing. It is valid when
 * the config names an appId; it has no opt-out page (userOptOutURLString gives null).
 */
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class AppSdk {

    private final boolean valid;
    private final String nielsenId = UUID.randomUUID().toString();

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
        return null;
    }

    public void userOptOut(String optOutChoice) {
    }

    public void loadMetadata(JSONObject metadata) {
    }
}
