/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (the SDK is not served by the registries
 * here): holds the session settings and the events of the session in memory and sends nothing.
 * Only the members the tree calls.
 */
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the settings and each logged event as a string in static fields guarded by the class lock.
 * Events logged before init, or after init with a null key, return FAILED and are dropped. A timed
 * event is recorded only when endTimedEvent finds its start, with the elapsed milliseconds
 * appended.
 */
public final class FlurryAgent {

    private static String apiKey;
    private static String versionName;
    private static String userId;
    private static long continueSessionMillis = 10000;
    private static Criteria locationCriteria;
    private static float latitude;
    private static float longitude;
    private static final List<String> events = new ArrayList<String>();
    private static final Map<String, Long> timedEventStarts = new HashMap<String, Long>();

    private FlurryAgent() {
    }

    /** Starts the session; events are taken from then on. */
    public static synchronized void init(Context context, String key) {
        // The session counts as active while the key is non-null and never times out; the value
        // set by setContinueSessionMillis is only stored.
        apiKey = key;
    }

    public static synchronized boolean isSessionActive() {
        return apiKey != null;
    }

    public static synchronized FlurryEventRecordStatus logEvent(String name, Map<String, String> params) {
        return record(name + " " + params);
    }

    public static synchronized FlurryEventRecordStatus logEvent(String name, Map<String, String> params, boolean timed) {
        if (timed && isSessionActive()) {
            timedEventStarts.put(name, System.currentTimeMillis());
        }
        return logEvent(name, params);
    }

    public static synchronized FlurryEventRecordStatus logEvent(FlurrySyndicationEventName event, String syndicationId,
                                                                Map<String, String> params) {
        return record(event + " " + syndicationId + " " + params);
    }

    public static synchronized void endTimedEvent(String name, Map<String, String> params) {
        Long start = timedEventStarts.remove(name);
        if (start != null) {
            record(name + " " + params + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static synchronized void setVersionName(String name) {
        versionName = name;
    }

    public static synchronized void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setLocationCriteria(Criteria criteria) {
        locationCriteria = criteria;
    }

    public static synchronized void setLocation(float lat, float lon) {
        latitude = lat;
        longitude = lon;
    }

    private static FlurryEventRecordStatus record(String event) {
        if (!isSessionActive()) {
            return FlurryEventRecordStatus.FAILED;
        }
        events.add(event);
        return FlurryEventRecordStatus.RECORDED;
    }
}
