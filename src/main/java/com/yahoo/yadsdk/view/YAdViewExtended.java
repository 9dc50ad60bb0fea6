package com.yahoo.yadsdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * This class can be used to show a banner ad fetched from a publisher-defined URL.
 * To use this in the apps, use this to replace YAdView.
 * The adCallParameters should have an entry for adURL.
 */
public class YAdViewExtended extends YAdView {
    public YAdViewExtended(Context context) {
        super(context);
    }

    public YAdViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Method to validate the ad call parameters.
     * Overriding the method to just verify if the Ad URL is available
     */
    @Override
    boolean validateAdCallParams(HashMap<String, String> adCallParameters, String format) {
        // Valid only when mAdCallParameters holds a non-empty "adURL". The format is not checked.
        boolean isAdCallURLAvailable = false;
        if ((mAdCallParameters != null) && (mAdCallParameters.get("adURL") != null) && (!(mAdCallParameters.get("adURL").length() == 0))) {
            isAdCallURLAvailable = true;
            YAdLog.i("yadsdk_log", "YAdViewExtended: Got an Ad URL:" + mAdCallParameters.get("adURL"), Constants.LogSensitivity.WHOLE_WORLD);
        }
        return isAdCallURLAvailable;
    }

    /**
     * Method to fetch the Ad into this widget.
     */
    @Override
    public void getAd() {
        YAdLog.i("yadsdk_log", "YAdViewExtended: Inside getAd()", Constants.LogSensitivity.YAHOO_SENSITIVE);
        if ((mAdCallParameters != null) && (mAdCallParameters.get("adURL") != null)) {
            URI uri = null;
            // If the URL does not parse, uri stays null and FetchAd.run reports
            // onAdReady(false, null) to the callback.
            try {
                uri = new URI(mAdCallParameters.get("adURL"));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            AdRequestCallback adCallback = new AdRequestCallback(true);
            YAdLog.d("yadsdk_log", "YAdViewExtended: Requesting for the Ad...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // The fetch runs on its own thread, away from the UI thread. Every call to getAd
            // starts a new thread.
            Thread t = new Thread(new FetchAd(adCallback, uri));
            t.start();

        }
    }

    /**
     * Class to fetch the Ad from the ad URL
     */
    public class FetchAd implements Runnable {
        AdRequestCallback adCallback;
        URI adUri;

        FetchAd(AdRequestCallback adCallback, URI adUri) {
            this.adCallback = adCallback;
            this.adUri = adUri;
        }

        @Override
        public void run() {
            // A null URI or callback means no request is made; a null URI is reported as
            // onAdReady(false, null).
            if (adUri != null && adCallback != null) {
                YAdSDKHTTPHandler httpHandler = new YAdSDKHTTPHandler();
                YAdLog.d("yadsdk_log", "YAdViewExtended: Got Ad URL:" + adUri.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

                String adResponseTxt = httpHandler.fetchResponseFromURL(adUri, MiscUtils.getUserAgentString(), null, null, getContext());
                // A null or empty response is treated as a failure and reported as
                // onAdReady(false, null).
                if (adResponseTxt != null && !adResponseTxt.equalsIgnoreCase("")) {
                    YAd cBannerAd = new YCustomBannerAd(adResponseTxt);
                    cBannerAd.mFormat = "banner";
                    cBannerAd.mActualAdType = "custom_banner";
                    // The callback is invoked on this worker thread, not on the UI thread.
                    adCallback.onAdReady(true, cBannerAd);
                } else {
                    adCallback.onAdReady(false, null);
                }
            } else if (adCallback != null) {
                adCallback.onAdReady(false, null);
            }
        }
    }
}
