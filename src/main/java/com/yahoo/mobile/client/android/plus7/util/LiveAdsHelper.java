/*
 * Stores the time the last ad completed and an interval in milliseconds, while shouldShowAd
 * returns true on every call.
 */
package com.yahoo.mobile.client.android.plus7.util;

public class LiveAdsHelper {

    long lastAdCompleteTime;
    long interval = 0x493E0; // 5 minutes

    public LiveAdsHelper() {
    }

    public LiveAdsHelper(long interval) {
        this.interval = interval;
    }

    public void adCompleted() {
        lastAdCompleteTime = System.currentTimeMillis();
    }

    public boolean shouldShowAd() {
        return true;
    }
}
