/*
 * Shows interstitial ad creatives in a web view and routes taps on them to the right target. Both
 * constructors run setupWebView, which applies base initialization, then the display settings,
 * then installs an InterstitialWebViewClient that carries the separate-window flag. When a page
 * finishes, the client cancels the pending ad-loaded runnable and calls handlePageFinished. That
 * method acts once per pending flag: a preloaded ad only fires the callback, while any other ad is
 * made visible and schedules a drawn notification. Taps go through shouldOverrideUrlLoading, which
 * uses parentAdView, set by setYAdView or found from the direct parent at tap time.
 */
package com.yahoo.yadsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;

/**
 * This class represents the web view with default views of web client.
 * <p>
 * This can be used in the case of interstitials.
 */
public class YInterstitialWebView extends YWebView {
    //ad
    private YAd ad;

    //yadview
    private YAdView parentAdView;

    public YInterstitialWebView(Context context, boolean openInSeparateWindow) {
        super(context);
        setupWebView(openInSeparateWindow);
    }

    /**
     * mIsGettingPreLoaded must be assigned before setupWebView runs, because setupWebView reads it
     * to choose the preload settings; the other constructor leaves the field as the base class set
     * it.
     */
    public YInterstitialWebView(Context context, AttributeSet attrs, YAd ad, boolean isGettingPreLoaded, boolean openInSeparateWindow) {
        super(context, attrs);
        this.ad = ad;
        mIsGettingPreLoaded = isGettingPreLoaded;
        setupWebView(openInSeparateWindow);
    }

    private void setupWebView(boolean openInSeparateWindow) {
        // Base initialization runs first, so the interstitial settings below are applied after it.
        super.initialize();
        if (mIsGettingPreLoaded) {
            // A preloaded ad renders at high priority and uses cached resources when they exist,
            // falling back to the network only when they don't.
            this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        this.getSettings().setSupportZoom(true);
        this.setHorizontalScrollBarEnabled(true);
        this.setVerticalScrollBarEnabled(true);
        this.setBackgroundColor(Color.TRANSPARENT);

        // WRAP_CONTENT with CENTER gravity keeps the creative at its own size, centred in a
        // FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.setLayoutParams(layoutParams);

        this.setWebViewClient(new InterstitialWebViewClient(openInSeparateWindow));
    }

    /**
     * Method to handle once the page finished loading
     */
    @Override
    protected synchronized void handlePageFinished(WebView view) {
        // The flag is cleared atomically, so only the first caller that finds it true does the
        // work; a later page finish, such as a click loaded into this view, only logs the warning
        // below.
        if (mIsAdLoadedNotificationPending.compareAndSet(true, false)) {
            super.handlePageFinished(view);

            if (!mIsGettingPreLoaded) {
                changeStateAndMakeVisible();
                mIsAdDrawnNotificationPending = true;
                // The drawn runnable is created and posted only once; if it already exists, only
                // the pending flag is set again and nothing new is posted.
                if (mAdDrawnNotificationRunnable == null) {
                    mAdDrawnNotificationRunnable = new AdDrawnNotificationRunnable();
                    postDelayed(mAdDrawnNotificationRunnable, Constants.Defaults.PAGE_FINISHED_LOADING_POST_DELAYED_MILLIS);
                }
            } else {
                //a preloaded ad only notifies the callback
                invokeCallback();
            }
        } else {
            YAdLog.w("yadsdk_log", "YInterstitialWebView: Ad loaded already!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

    }

    class InterstitialWebViewClient extends WebViewClient {

        /*
         * This notification receiver is used to get the network status.
		 */
        private YNotificationReceiver notificationReceiver = null;
        /**
         * Decides whether an ordinary link opens in a separate activity or loads in this web view.
         */
        boolean openInSeparateWindow = false;

        public InterstitialWebViewClient(boolean openInSeparateWindow) {
            super();
            this.openInSeparateWindow = openInSeparateWindow;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Cancels any pending post of the ad-loaded runnable, so it does not also fire after
            // the page has finished.
            removeCallbacks(mAdLoadedNotificationRunnable);
            YAdLog.i("yadsdk_log", "YInterstitialWebView: onPageFinished called.", Constants.LogSensitivity.YAHOO_SENSITIVE);
            handlePageFinished(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            String clickUrl = url;

            YAdLog.i("yadsdk_log", "YInterstitialWebView: Received Click URL: " + url, Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YInterstitialWebView: Received Click URL: " + url);
            // The receiver is created lazily on the first tap and reused for later taps.
            if (notificationReceiver == null) {
                notificationReceiver = new YNotificationReceiver("YInterstitialWebView", view.getContext().getApplicationContext(), null);
            }
            try {
                // With no connection the tap is only logged, and the method still returns true, so
                // the web view does not navigate.
                if (notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                    boolean mraidOpen = false;
                    // strip the mraid open prefix
                    if (url.contains("iab://open?url=")) {
                        mraidOpen = true;
                        clickUrl = url.substring(url.indexOf("iab://open?url=") + "iab://open?url=".length());
                    }

                    // Checks run in a fixed order: video links first, then market links, then tel,
                    // sms and mailto links, and finally every other URL.
                    if (MiscUtils.isUrlAVideoFileLink(clickUrl)) {
                        MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                        YAdLog.i("yadsdk_log", "YInterstitialWebView: Playing video which is part of the Ad Creative...", Constants.LogSensitivity.WHOLE_WORLD);
                        MiscUtils.startActivity(clickUrl, "video/*", mContext);
                    } else {


                        //honour app install
                        String app_id = MiscUtils.getAppIdIfMarketURL(clickUrl);

                        // A market link sends both the landing and the app-download events, then
                        // opens the store page.
                        if (app_id != null) {
                            MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                            MiscUtils.sendEventBasedOnType(mContext.getApplicationContext(), "apd", ad, app_id);
                            MiscUtils.startActivity(MiscUtils.updateURLToMarketURL(clickUrl), null, mContext);

                        } else if (!clickUrl.contains("tel:") && !clickUrl.contains("sms:") && !clickUrl.contains("mailto:")) {
                            //create an instance of parent ad view holding on to this webview if not available
                            if (getParent() instanceof YAdView) {
                                // parentAdView changes only when the direct parent is a YAdView;
                                // otherwise it keeps the value from setYAdView or an earlier tap,
                                // and the listener stays null if neither set it.
                                parentAdView = (YAdView) getParent();
                            }

                            YAdViewListener listener = null;
                            if (parentAdView != null) {

                                listener = parentAdView.getListener();
                            }
                            if (mraidOpen) {

                                YAdLog.i("yadsdk_log", "YInterstitialWebView: MRAID Open Call(Need to open in a seperate window):" + clickUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
                                YAdLog.log_share(getContext().getApplicationContext(), "YInterstitialWebView: MRAID Open Call:" + clickUrl);
                                // The MRAID open path skips the landing event for store redirects;
                                // the separate-window path below sends no landing event here.
                                if (!MiscUtils.isURLRedirectToMarketStore(clickUrl)) {
                                    MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                                }
                                MiscUtils.startYAdActivity(clickUrl, ad, getContext(), parentAdView, listener);


                            } else {
                                // Without a separate window the click is loaded into this same
                                // view, which is the only route by which a tapped URL is shown in
                                // place.
                                if (openInSeparateWindow) {
                                    YAdLog.i("yadsdk_log", "YInterstitialWebView: Need to open in a seperate window:" + clickUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
                                    MiscUtils.startYAdActivity(clickUrl, ad, getContext(), parentAdView, listener);
                                } else {
                                    //the below is to honour a click.
                                    view.loadUrl(clickUrl);
                                    //FYI:**** Be careful when you comment the above. ****
                                }
                            }
                        } else {
                            // Because contains is used, any URL with one of these schemes anywhere
                            // in it, even in a query string, goes to a scheme-based intent.
                            MiscUtils.raiseSchemeBasedIntent(clickUrl, mContext);
                        }
                    }
                } else {
                    YAdLog.w("yadsdk_log", "YInterstitialWebView: the network is not connected. Not honouring the tap!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } catch (Exception e) {
                YAdLog.e("yadsdk_log", "YInterstitialWebView: Following exception occured while honouring the tap...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }

            // Always returning true keeps the web view from loading the URL on its own, including
            // when the tap failed or was ignored.
            return true;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            YAdLog.e("yadsdk_log", "YInterstitialWebView: onReceivedError Called... errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    /**
     * Method to be called by YAdViewCore to set the parent YAdView.
     * This would be required to attach the expanded dialog to work as expected.
     */
    protected void setYAdView(YAdView adView) {
        // A value set here can be replaced at tap time if the view's direct parent is a YAdView.
        parentAdView = adView;
    }

}
