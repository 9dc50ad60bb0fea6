/*
 * Singleton that sends ad requests to a YQL or an RMX fetcher and runs them on a fixed thread
 * pool. fetchAd picks the fetcher type from the call parameters, reads the ad server from manifest
 * metadata once, starts geo updates on the main thread for YQL when the manifest enables them,
 * syncs cookies, then submits a task. That task calls getAd and hands the result to
 * YAdService.adReadyHandler. Server, geo manager, cookie managers and the current fetcher are
 * cached on the instance across calls. shutdown stops the pool, the geo updates and the current
 * fetcher, then clears the singleton so the next getInstance builds a fresh instance.
 */
package com.yahoo.yadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * YAdFetcher as its name says, is reponsible to fetch the ads from ad source (YQL or RMX).
 */
public class YAdFetcher {

    /**
     * Cleared by shutdown, so a later getInstance creates and initializes a new fetcher with a new
     * pool.
     */
    private static YAdFetcher sInstance = null;
    protected ExecutorService mExecutor = null;
    protected RMXAdFetcher mRMXAdFetcher = null;
    protected YAdService mYAdService = null;
    /**
     * Set inside the pool task to the fetcher last used; shutdown calls shutDown on whichever one
     * this holds.
     */
    protected AdFetcher adFetcher = null;
    /**
     * Null until the first fetchAd with a context, then the manifest value or "" when none is set;
     * after that it is kept for both fetcher types.
     */
    private String adServer = null;
    protected String mUserAgentString = null;
    private YGeoServiceManager geoServiceManager = null;
    private CookieSyncManager cookieSyncManager = null;
    private CookieManager cookieManager = null;

    /**
     * Default protected constructor of {@link YAdFetcher}.
     */
    protected YAdFetcher() {
    }

    /**
     * Gets a singleton instance of this class.
     *
     * @return <code>{@link YAdFetcher}</code> an instance of YAdFetcher singleton.
     */
    public static YAdFetcher getInstance() {
        synchronized (YAdFetcher.class) {
            if (sInstance == null) {
                YAdLog.i("yadsdk_log", "No instance of YAdFetcher found. Creating one...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                sInstance = new YAdFetcher();
                sInstance.initExecutor();
                YAdLog.i("yadsdk_log", "YAdFetcher: An instance has been created & initialized...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        return sInstance;
    }

    /**
     * Initialize the executor.
     */
    private synchronized void initExecutor() {
        mExecutor = Executors.newFixedThreadPool(
                Constants.ConfigurationParams.YADFETCHER_THREADPOOL_SIZE,
                new YAdSDKThreadFactory("YAdFetcherThreadPool"));
    }

    /**
     * Shuts down the executor, the geo updates and the current ad fetcher.
     */
    public synchronized void shutdown() {
        YAdLog.i("yadsdk_log", "YAdFetcher: Shutting down YAdFetcher...",
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        // Once the pool is shut down, submit in fetchAd throws and the exception is caught and
        // logged there, so requests on this instance are dropped.
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        if (geoServiceManager != null) {
            geoServiceManager.stopUpdates();
        }
        if (adFetcher != null) {
            adFetcher.shutDown();
        }
        geoServiceManager = null;
        sInstance = null;
    }

    /**
     * Trigger ad fetch.
     *
     * @param   adCallParams   <code>HashMap<String, String></code> Ad call params
     *
     * @param       context    <code>{@link Context}</code> The context in which this method is being called.
     *
     */
    public synchronized void fetchAd(final HashMap<String, String> adCallParams,
            final Context context) {
        final Constants.AdFetcherType adFetcherType;
        // Fetched once and cached; the context is only checked for null here, not passed in.
        if (mUserAgentString == null && context != null) {
            mUserAgentString = MiscUtils.getUserAgentString();
        }
        adFetcherType = getAdFetcherType(adCallParams);

        YAdLog.v("yadsdk_log", "YAdFetcher: Placing a request to fetch an Ad!",
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_YQL)) {
            if (geoServiceManager == null) {
                Object geoTracking = MiscUtils.getStringFromManifestMetadata(context,
                        "YAdSdkGeoTrackingEnabled");
                if (geoTracking != null
                        && ("true".equalsIgnoreCase(geoTracking.toString().trim()))) {
                    // YGeoServiceManager is built on the main looper thread. Because the post runs
                    // later, the first YQL fetch can run before the manager exists and then gets
                    // null.
                    Handler uiThreadHandler = new Handler(Looper.getMainLooper());
                    uiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The lock and shutdown check stop a manager from being created after
                            // shutdown already ran, which would leave updates running with nothing
                            // to stop them.
                            synchronized (YAdFetcher.this) {
                                if (mExecutor != null && !mExecutor.isShutdown()) {
                                    geoServiceManager = new YGeoServiceManager(context);
                                }
                            }
                        }
                    });
                }
            }

            if (adServer == null && context != null) {
                Object adServerObj = MiscUtils.getStringFromManifestMetadata(
                        context, "YAdSdkAdServer");
                if (adServerObj != null) {
                    adServer = adServerObj.toString();
                    YAdLog.v("yadsdk_log", "YAdFetcher: Using the Ad server " + adServer,
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                } else {
                    // An empty string marks the lookup as done so the manifest is not read again;
                    // RMXAdFetcher treats an empty server as "use its default host".
                    adServer = "";
                }
            }
        } else if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_RMX)) {
            // RMX requests get no geo manager; getAd receives null for it.
            geoServiceManager = null;
            if (adServer == null && context != null) {
                Object adServerObj = MiscUtils.getStringFromManifestMetadata(
                        context, "RMXAdServer");
                if (adServerObj != null) {
                    adServer = adServerObj.toString();
                    YAdLog.i("yadsdk_log", "YAdFetcher: Using the RMX Ad server " + adServer,
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                } else {
                    adServer = "";
                }
            }
        } else if (adFetcherType.equals(Constants.AdFetcherType.UNKNOWN)) {
            YAdLog.w("yadsdk_log", "YAdFetcher: Not able to fetch ad: Unknown Ad Type!!!",
                    Constants.LogSensitivity.WHOLE_WORLD);
            // Nothing is submitted, so no ad is delivered to YAdService for this request.
            return;
        }

        // CookieSyncManager.getInstance throws when createInstance was never called, so the catch
        // creates it with this context.
        if (cookieSyncManager == null || cookieManager == null) {
            try {
                cookieSyncManager = CookieSyncManager.getInstance();
            } catch (Exception e) {
                YAdLog.w("yadsdk_log", "YAdFetcher: No existing instance of cookie sync manager " +
                        "exists. creating one!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                cookieSyncManager = CookieSyncManager.createInstance(context);
            }
            cookieManager = CookieManager.getInstance();
        }

        if (cookieSyncManager != null) {
            // Syncs cookies between RAM and storage before the request is made.
            cookieSyncManager.sync();
        }

        final Runnable adFetchingTask = new Runnable() {

            @Override
            public void run() {
                // The fetcher, adServer and geoServiceManager are read when the task runs on a
                // pool thread, not when it is submitted.
                if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_YQL)) {
                    adFetcher = YqlAdFetcher.getInstance();
                } else if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_RMX)) {
                    adFetcher = RMXAdFetcher.getInstance();
                }
                if (adFetcher != null) {
                    YAd ad = adFetcher.getAd(context, adCallParams, mUserAgentString,
                            adServer, cookieManager, geoServiceManager);
                    YAdService.getInstance().adReadyHandler(adCallParams, ad);
                }
            }
        };

        YAdLog.i("yadsdk_log",
                "YAdFetcher: Initiating a request to fetch an Ad from ad server...",
                Constants.LogSensitivity.YAHOO_SENSITIVE);

        // On failure the request is only logged; the caller gets no callback.
        try {
            mExecutor.submit(adFetchingTask);
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YAdFetcher: Not able to submit a request to fetch an ad from " +
                    "Ad Server!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }

    /**
     * Tells what type of ad fetcher to be used for ad fetching.
     *
     * @param   adcallParams   <code>HashMap<String, String></code> Ad call params
     *
     * @return <code>{@link com.yahoo.yadsdk.Constants.AdFetcherType}</code> tells what type of ad fetcher to use
     */
    public static Constants.AdFetcherType getAdFetcherType(HashMap<String, String> adcallParams) {
        // SpaceId wins over the RMX keys: {SpaceId:"12", SectionId:"9"} gives THROUGH_YQL.
        // SectionId alone gives RMX, but SectionCode needs a non-blank SiteId too, so
        // {SectionCode:"x"} gives UNKNOWN. Values that are only whitespace count as missing.
        if (adcallParams.get("SpaceId") != null
                && !adcallParams.get("SpaceId").trim().equalsIgnoreCase("")) {
            return Constants.AdFetcherType.THROUGH_YQL;
        } else if ((adcallParams.get("SectionId") != null && !adcallParams.get(
                "SectionId").trim().equalsIgnoreCase(""))
                || ((adcallParams.get("SectionCode") != null && !adcallParams
                        .get("SectionCode").trim().equalsIgnoreCase(""))
                        && adcallParams.get("SiteId") != null && !adcallParams.get(
                        "SiteId").trim().equalsIgnoreCase(""))) {
            return Constants.AdFetcherType.THROUGH_RMX;
        } else {
            return Constants.AdFetcherType.UNKNOWN;
        }
    }
}
