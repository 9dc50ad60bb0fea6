/*
 * Stand-in for the Google IMA SDK's AdEvent (an ad service, not
 * rebuilt; the README says why the served SDK can't run here): what an AdsManager tells its
 * listeners.
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public class AdEvent {

    public enum AdEventType {
        CONTENT_PAUSE_REQUESTED, STARTED, AD_PROGRESS, PAUSED, RESUMED, COMPLETED, CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED, LOG
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;
    private final Ad ad;
    private final Map<String, String> adData;

    public AdEvent(AdEventType type, Ad ad, Map<String, String> adData) {
        this.type = type;
        this.ad = ad;
        this.adData = adData;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    public Map<String, String> getAdData() {
        return adData;
    }

    @Override
    public String toString() {
        return "AdEvent{" + type + (ad == null ? "" : ", ad " + ad.getAdId()) + "}";
    }
}
