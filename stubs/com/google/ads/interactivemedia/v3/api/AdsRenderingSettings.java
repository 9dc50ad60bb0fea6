/*
 * Stand-in for the Google IMA SDK's AdsRenderingSettings (an ad service, not
 * rebuilt; the README says why the served SDK can't run here). An ad break
 * scheduled before playAdsAfterTime (seconds) is skipped.
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public class AdsRenderingSettings {

    private double playAdsAfterTime = -1;
    private int bitrateKbps = -1;
    private List<String> mimeTypes;

    public double getPlayAdsAfterTime() {
        return playAdsAfterTime;
    }

    public void setPlayAdsAfterTime(double seconds) {
        playAdsAfterTime = seconds;
    }

    public int getBitrateKbps() {
        return bitrateKbps;
    }

    public void setBitrateKbps(int bitrateKbps) {
        this.bitrateKbps = bitrateKbps;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }
}
