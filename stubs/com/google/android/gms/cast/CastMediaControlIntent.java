/*
 * Stand-in for the Google Cast SDK's CastMediaControlIntent (the Cast framework is not served
 * here): the media route category of a receiver application.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
