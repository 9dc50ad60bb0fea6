/*
 * Stand-in for the Google IMA SDK's ImaSdkSettings (an ad service, not
 * rebuilt; the README says why the served SDK can't run here).
 */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private int maxRedirects = 4;

    public int getMaxRedirects() {
        return maxRedirects;
    }

    public void setMaxRedirects(int maxRedirects) {
        this.maxRedirects = maxRedirects;
    }
}
