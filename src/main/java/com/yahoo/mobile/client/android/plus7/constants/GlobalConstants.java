package com.yahoo.mobile.client.android.plus7.constants;

public class GlobalConstants {
    /**
     * Request code of the video player started for a result.
     */
    public static final int VIDEO_PLAY_ATTEMPT_FAILURE = 1;
}
