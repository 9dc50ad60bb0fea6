/*
 * Stand-in for the Google IMA SDK's Ad (an ad service, not
 * rebuilt; the README says why the served SDK can't run here): one linear ad.
 */
package com.google.ads.interactivemedia.v3.api;

public class Ad {

    private final String adId;
    private final String creativeAdId;
    private final String title;
    private final String adSystem;
    private final double duration;
    private final AdPodInfo adPodInfo;

    public Ad(String adId, String creativeAdId, String title, String adSystem, double duration, AdPodInfo adPodInfo) {
        this.adId = adId;
        this.creativeAdId = creativeAdId;
        this.title = title;
        this.adSystem = adSystem;
        this.duration = duration;
        this.adPodInfo = adPodInfo;
    }

    public String getAdId() {
        return adId;
    }

    public String getCreativeAdId() {
        return creativeAdId;
    }

    public String getTitle() {
        return title;
    }

    public String getAdSystem() {
        return adSystem;
    }

    /** In seconds. */
    public double getDuration() {
        return duration;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }

    /** The ids of the wrappers that led to this ad, outermost first; none here. */
    public String[] getAdWrapperIds() {
        return new String[0];
    }

    public String[] getAdWrapperSystems() {
        return new String[0];
    }

    public String[] getAdWrapperCreativeIds() {
        return new String[0];
    }
}
