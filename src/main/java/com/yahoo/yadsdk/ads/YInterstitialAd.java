/*
 * Presents a custom script as a full interstitial web view. getAdScript wraps the script in an
 * HTML page that first redirects window.open to mraid.open. constructView loads that page with
 * ymraid.js in front of it, and wires up a video-capable chrome client, a download listener and a
 * finished-loading callback. The view goes to callAdViewReadySafely as soon as loading starts, or
 * null goes there when there is no network.
 */
package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.WebViewUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YInterstitialWebView;
import com.yahoo.yadsdk.view.YWebView;

public class YInterstitialAd extends YCustomAd {
    private static final long serialVersionUID = 105;

    public YInterstitialAd(String script) {
        super(script);
    }

    public String getAdScript() {
        // The window.open override is placed before the ad script, so later calls from the ad go
        // to mraid.open, with the first argument as the URL.
        return "<!DOCTYPE html> <html><body style=\"text-align:center;margin:0px;\">" + "<script type='text/javascript'>" + "window.open = function() { if (arguments.length > 0) { var url = arguments[0]; return mraid.open(url); } return nil; } " + "</script>" + this.mScript + "</body></html>";
    }

    public void constructView(final Context context, AttributeSet attrs, final YAdView.YAdViewReadyCallback adViewReadyCallback, boolean isSecure) {
        final YWebView webView;
        // Created outside the try block, so an exception here propagates to the caller instead of
        // being logged.
        if (this.mNotificationReceiver == null) {
            this.mNotificationReceiver = new YNotificationReceiver("YInterstitialAdReceiver", context, null);
        }
        try {
            if (this.mNotificationReceiver.isNetworkConnectionAvailableNow(context.getApplicationContext())) {
                webView = new YInterstitialWebView(context, attrs, this, isSecure, false);
                // The third argument is !isSecure, while the banner passes false.
                VideoCapableWebChromeClient chromeClient = new VideoCapableWebChromeClient(webView, null, !isSecure);
                webView.setWebChromeClient(chromeClient);
                webView.setVideoCapableWebChromeClient(chromeClient);
                WebViewUtils.setDownloadListener(webView, context);
                webView.setAdFinishedLoadingCallback(new YAdView.YAdViewFinishedLoading() {
                    public void onPageFinishedLoading() {
                        adViewReadyCallback.onViewFinishedLoading(webView, YInterstitialAd.this);
                    }
                });
                String adScript = getAdScript();
                String ymraidScript = MiscUtils.readFileAsString(context, "ymraid.js");
                String adScriptWrappedWithTags = MiscUtils.addNecessaryTags(adScript);
                // ymraid.js is prepended untrimmed and only when non-blank; ysmart.js is not used
                // here.
                if (!(ymraidScript == null || ymraidScript.trim().equalsIgnoreCase(""))) {
                    adScriptWrappedWithTags = "<script>" + ymraidScript + "</script>" + adScriptWrappedWithTags;
                }
                YAdLog.d("yadsdk_log", "YInterstitialAd: Original Ad Script Received: " + adScript, Constants.LogSensitivity.YAHOO_SENSITIVE);
                YAdLog.d("yadsdk_log", "YInterstitialAd: Final Ad Script to be embedded: " + adScriptWrappedWithTags, Constants.LogSensitivity.YAHOO_SENSITIVE);
                webView.loadDataWithBaseURL(null, adScriptWrappedWithTags, "text/html", "utf-8", null);
                // Reported right after the load starts; onViewFinishedLoading follows later
                // through the callback registered above.
                callAdViewReadySafely(adViewReadyCallback, webView, this);
                return;
            }
            YAdLog.d("yadsdk_log", "YInterstitialAd: No internet connection. Can't load the Ad now!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            callAdViewReadySafely(adViewReadyCallback, null, this);
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YInterstitialAd: Following exception occured while loading the Ad: ", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
}
