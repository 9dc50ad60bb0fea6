/*
 * Stand-in for the Google Cast SDK's MediaStatus (the Cast framework is not served here): the
 * status a receiver reports: its media and the receiver application's custom data.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaStatus {

    private final MediaInfo mediaInfo;
    private final JSONObject customData;

    public MediaStatus(MediaInfo mediaInfo, JSONObject customData) {
        this.mediaInfo = mediaInfo;
        this.customData = customData;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public JSONObject getCustomData() {
        return customData;
    }
}
