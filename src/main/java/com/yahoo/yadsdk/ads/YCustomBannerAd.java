/*
 * Turns a custom script into a banner by loading it into an MRAID-capable web view, with the
 * ymraid.js and ysmart.js helper scripts placed before the ad's own markup. constructView checks
 * connectivity first and registers the finished-loading callback before starting the load. It
 * reports the view right away through callAdViewReadySafely, and reports null when there is no
 * network or any step throws.
 */
package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YMRAIDWebView;
import com.yahoo.yadsdk.view.YWebView;

public class YCustomBannerAd extends YCustomAd {
    private static final long serialVersionUID = 103;

    public YCustomBannerAd(String script) {
        super(script);
    }

    public YCustomBannerAd(String creative, String click) {
        super(creative, click);
    }

    public void constructView(final Context context, AttributeSet attrs, final YAdView.YAdViewReadyCallback adViewReadyCallback, boolean isSecure) {
        final YWebView webView;
        try {
            if (this.mNotificationReceiver == null) {
                this.mNotificationReceiver = new YNotificationReceiver("YCustomAdReceiver", context, null);
            }
            if (this.mNotificationReceiver.isNetworkConnectionAvailableNow(context.getApplicationContext())) {
                webView = new YMRAIDWebView(context, attrs, this, isSecure);
                // The chrome client is set both as the WebView's chrome client and through
                // setVideoCapableWebChromeClient; its third argument is false here, while
                // YInterstitialAd passes !isSecure.
                VideoCapableWebChromeClient webChromeClient = new VideoCapableWebChromeClient(webView, null, false);
                webView.setWebChromeClient(webChromeClient);
                webView.setVideoCapableWebChromeClient(webChromeClient);
                String adScript = getAdScript();
                String ymraidScript = MiscUtils.readFileAsString(context, "ymraid.js");
                String ysmartScript = MiscUtils.readFileAsString(context, "ysmart.js");
                StringBuilder scriptBuilder = new StringBuilder();
                // Each helper script is inlined only when it is non-blank after trimming, so a
                // missing or empty file adds nothing; ymraid.js always comes before ysmart.js, and
                // both come before the ad.
                if (!(ymraidScript == null || "".equalsIgnoreCase(ymraidScript.trim()))) {
                    scriptBuilder.append("<script>").append(ymraidScript.trim()).append("</script>");
                }
                if (!(ysmartScript == null || "".equalsIgnoreCase(ysmartScript.trim()))) {
                    scriptBuilder.append("<script>").append(ysmartScript.trim()).append("</script>");
                }
                scriptBuilder.append(MiscUtils.addNecessaryTags(adScript));
                YAdLog.d("yadsdk_log", "YCustomBannerAd: Original Ad Script Received: " + adScript, Constants.LogSensitivity.YAHOO_SENSITIVE);
                YAdLog.d("yadsdk_log", "YCustomBannerAd: Final Ad Script to be embedded: " + scriptBuilder, Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Set before the load starts; once the page finishes, it passes the same web view
                // to onViewFinishedLoading, after the immediate onViewReady call below.
                webView.setAdFinishedLoadingCallback(new YAdView.YAdViewFinishedLoading() {
                    public void onPageFinishedLoading() {
                        adViewReadyCallback.onViewFinishedLoading(webView, YCustomBannerAd.this);
                    }
                });
                webView.loadDataWithBaseURL(null, scriptBuilder.toString(), "text/html", "utf-8", null);
                // onViewReady gets the view as soon as loading has started, not when the page is
                // done.
                callAdViewReadySafely(adViewReadyCallback, webView, this);
            } else {
                YAdLog.d("yadsdk_log", "YCustomBannerAd: No internet connection. Can't load the Ad now!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                callAdViewReadySafely(adViewReadyCallback, null, this);
            }
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YCustomBannerAd: Problem constructing WebView: " + e.getCause(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            callAdViewReadySafely(adViewReadyCallback, null, this);
        }
    }

    /**
     * Wraps the script in a full HTML document with a centred, margin-free body; constructView
     * then applies MiscUtils.addNecessaryTags to this result.
     */
    public String getAdScript() {
        return "<!DOCTYPE html> <html><body style=\"text-align:center;margin:0px;\">" + this.mScript + "</body></html>";
    }
}
