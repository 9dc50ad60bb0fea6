/*
 * Stand-in for the Moat SDK's IMA tracker (not served here): given each new ads manager with the
 * view showing its ads; measures nothing.
 */
package com.ixdenor.analytics.mobile.yau;

import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdsManager;

public class IMATrackerManager {

    public void onNewAdsManager(AdsManager adsManager, View view) {
    }
}
