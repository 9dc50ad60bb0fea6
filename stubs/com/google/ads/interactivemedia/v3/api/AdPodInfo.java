/*
 * Stand-in for the Google IMA SDK's AdPodInfo (an ad service, not
 * rebuilt; the README says why the served SDK can't run here): where an ad stands in its break.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {

    private final int podIndex;
    private final int adPosition;
    private final int totalAds;
    private final boolean bumper;

    public AdPodInfo(int podIndex, int adPosition, int totalAds, boolean bumper) {
        this.podIndex = podIndex;
        this.adPosition = adPosition;
        this.totalAds = totalAds;
        this.bumper = bumper;
    }

    public int getPodIndex() {
        return podIndex;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public int getTotalAds() {
        return totalAds;
    }

    public boolean isBumper() {
        return bumper;
    }
}
