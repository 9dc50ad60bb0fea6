/*
 * Stand-in for the Google Cast SDK's MediaStatus (the Cast framework is not served here): the
 * status a receiver reports, with the receiver application's custom data.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaStatus {

    private final JSONObject customData;

    public MediaStatus(JSONObject customData) {
        this.customData = customData;
    }

    public JSONObject getCustomData() {
        return customData;
    }
}
