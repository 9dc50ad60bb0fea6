package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;

import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes the events of the SDK (ad call, impression, landing page, errors, beacons; see
 * {@link YEventSchema}). A "beacon" event, one for each pixel-track or beacon URL of an ad, is
 * delivered with an HTTP GET of its "url" on a background thread. The other event types have no
 * receiver here: they are only logged. The "internal" event with usage "rel" (the last ad
 * container has been released) shuts the manager down.
 */
public class YEventManager {

    private static YEventManager sInstance = null;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new YAdSDKThreadFactory("YEventManagerThreadPool"));

    private final YAdSDKHTTPHandler mHttpHandler = new YAdSDKHTTPHandler();

    protected YEventManager() {
    }

    public static YEventManager getInstance() {
        synchronized (YEventManager.class) {
            if (sInstance == null) {
                sInstance = new YEventManager();
            }
        }
        return sInstance;
    }

    /**
     * Never throws: a failure is only logged.
     *
     * @param context   the application context
     * @param source    unused (every caller passes null)
     * @param eventType one of the types of {@link YEventSchema}
     * @param eventData the fields of the event
     */
    public void sendEvent(final Context context, Object source, String eventType, HashMap<String, String> eventData) {
        try {
            YAdLog.v("yadsdk_log", "YEventManager: Event " + eventType + " " + eventData, Constants.LogSensitivity.YAHOO_SENSITIVE);
            if ("beacon".equals(eventType)) {
                final URI beaconURI = URI.create(eventData.get("url").trim());
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        String userAgent = MiscUtils.getUserAgentString();
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", userAgent);
                        if (mHttpHandler.fetchResponseFromURL(beaconURI, userAgent, headers, null, context) == null) {
                            YAdLog.w("yadsdk_log", "YEventManager: The beacon " + beaconURI + " could not be delivered", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        }
                    }
                });
            } else if ("internal".equals(eventType) && "rel".equals(eventData.get("usage"))) {
                synchronized (YEventManager.class) {
                    // Beacons already queued are still delivered.
                    mExecutor.shutdown();
                    if (sInstance == this) {
                        sInstance = null;
                    }
                }
            }
        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YEventManager: Unable to send the event " + eventType, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
}
