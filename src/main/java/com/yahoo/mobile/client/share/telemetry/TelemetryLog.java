package com.yahoo.mobile.client.share.telemetry;

import android.content.Context;
import android.os.SystemClock;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Samples telemetry events and forwards them to {@link Telemetry} on a background thread.
 */
public class TelemetryLog {

    /**
     * Telemetry instance.
     */
    private static class TelemetryLogHolder {

        /**
         * The holder class is initialized on the first getInstance call, and class initialization
         * runs only once, so every caller gets this same instance.
         */
        public static final TelemetryLog mInstance = new TelemetryLog();
    }

    private final static String EVENT_NAME_MISSING_MSG = "logDurationStop event name not found: ";
    private final static float MAX_PERCENTAGE = 1.0f;
    private boolean mTrack = false;
    /**
     * Only stored and returned here; the logging methods take the network type as a parameter
     * instead of reading this field.
     */
    private String mNetworkType = "unknown";
    private Map<Object, Float> mSamplingTable = null;
    /**
     * Snapshot read only by sample on the executor thread; it is reused across calls rather than
     * allocated for each event.
     */
    private HashMap<Object, Float> mCopySamplingTable = null;
    private boolean mSamplingUseRegEx = false;
    private float mSampleAllRequests = 1.0f;
    private Map<String, Long> mDurationTable = null;
    private boolean mSkipNetworkTracking = false;
    private Random mRandom = null;
    private Executor mExecutor = null;

    // prevent multiple instances.
    private TelemetryLog() {
        // A single worker thread runs tasks in the order they were queued. It is the only thread
        // that calls sample, so mRandom and mCopySamplingTable are used by one thread only.
        mExecutor = Executors.newSingleThreadExecutor();
        // Seeded from the wall clock, so the sampling sequence differs from one run to the next.
        mRandom = new Random(System.currentTimeMillis());
        mCopySamplingTable = new HashMap<Object, Float>();
        mDurationTable = new HashMap<String, Long>();
    }

    public static TelemetryLog getInstance() {
        return TelemetryLogHolder.mInstance;
    }

    /**
     * Sets the current network type. The host application should call this method whenever the network type changes.
     * @param p_networkType the network type, i.e. wifi, 3g, etc.
     */
    public void setNetworkType(String p_networkType) {
        mNetworkType = p_networkType;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    /**
     * The map is kept by reference, so later edits by the caller apply to the next sampled event.
     * Keys must be Pattern when regex sampling is on and String otherwise. Passing null turns
     * table lookup off, and the default percentage then applies to every event.
     */
    public void setSamplingTable(Map<Object, Float> p_samplingTable) {
        // We should let the value passed in to be as it is.
        mSamplingTable = p_samplingTable;
    }

    public Map<Object, Float> getSamplingTable() { return mSamplingTable; }

    /**
     * Takes effect on the next sampled event and must agree with the key type of the current
     * sampling table.
     */
    public void useRegExSampling(boolean p_samplingUseRegEx){
        mSamplingUseRegEx = p_samplingUseRegEx;
    }

    public boolean useRegExSampling() {
        return mSamplingUseRegEx;
    }

    /**
     * Clamps into [0, 1]: 1.5 is stored as 1.0 and -0.2 as 0.0.
     */
    public void setDefaultSamplingPercentage(float p_sampleAllRequests) {
        if (p_sampleAllRequests < 0.0) {
            mSampleAllRequests = 0.0f;
        }
        else if (p_sampleAllRequests > MAX_PERCENTAGE) {
            mSampleAllRequests = MAX_PERCENTAGE;
        }
        else {
            mSampleAllRequests = p_sampleAllRequests;
        }
    }

    public float getDefaultSamplingPercentage() {
        return mSampleAllRequests;
    }

    /**
     * Enable tracking. Start tracking after this method is called.
     * @param p_tracking true if should track; false otherwise.
     */
    public void enableTracking(boolean p_tracking, Context pContext) {
        // Telemetry events can only be logged if the ENABLE_TELEMETRY
        // resource says so.
        mTrack = pContext.getResources().getBoolean(R.bool.ENABLE_TELEMETRY) && p_tracking;
    }

    public boolean isTracking() {
        return mTrack;
    }

    /**
     * Skip network tracking.
     * @param p_skipNetworkTracking - do not track event for network.
     */
    public void skipNetworkTracking(boolean p_skipNetworkTracking) {
        mSkipNetworkTracking = p_skipNetworkTracking;
    }

    public boolean skipNetworkTracking() {
        return mSkipNetworkTracking;
    }

    /**
     * Log how long it takes to establish a network connection.
     * @param name the name of the network request.
     * @param startTimeMilliseconds the start time of the request in milliseconds.
     * @param durationMilliseconds the transaction time of the request in milliseconds.
     * @param url the url of the resource requested.
     * @param bytesReceived the number of bytes received from the network for this request.
     * @param httpStatus the http status code returned from the server.
     * @param retries the number of retries for this request.
     * @param networkType the network type for this request.
     */
    public void logNetworkTime(final String name, final long startTimeMilliseconds,
            final long durationMilliseconds, final String url, final long bytesReceived, final String httpStatus,
            final int retries, final String networkType) {
        // Both flags are read when the call is made. A task already queued still runs even if
        // tracking is switched off afterwards.
        if (mTrack && !mSkipNetworkTracking) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Network events are sampled by their URL, not by their name, so
                    // sampling-table keys must match URLs for these calls. The roll happens on the
                    // executor thread after logNetworkTime has returned.
                    if (sample(url)) {
                        Telemetry.logNetworkCommunicationTime(name,
                                                              startTimeMilliseconds,
                                                              durationMilliseconds,
                                                              url,
                                                              bytesReceived,
                                                              httpStatus,
                                                              retries,
                                                              networkType);
                    }
                }
            });
        }
    }

    /**
     * Log how long it takes to establish a network connection.
     * @param sessionId -- session id
     * @param requestId -- id associated with this request for this user.
     * @param name -- the name of the network request.
     * @param startTimeMilliseconds -- the start time of the request in milliseconds.
     * @param durationMilliseconds -- the transaction time of the request in milliseconds.
     * @param url -- the url of the resource requested.
     * @param bytesReceived -- the number of bytes received from the network for this request.
     * @param httpStatus -- the http status code returned from the server.
     * @param retries -- the number of retries for this request.
     * @param networkType -- the network type for this request.
     */
    public void logNetworkTime(final String sessionId, final String requestId,
            final String name, final long startTimeMilliseconds, final long durationMilliseconds,
            final String url, final long bytesReceived, final String httpStatus, final int retries,
            final String networkType) {
        if (mTrack && !mSkipNetworkTracking) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (sample(url)) {
                        Telemetry.logNetworkCommunicationTime(sessionId, requestId,
                                                              name,
                                                              startTimeMilliseconds,
                                                              durationMilliseconds,
                                                              url,
                                                              bytesReceived,
                                                              httpStatus,
                                                              retries,
                                                              networkType);
                    }
                }
            });
        }
    }

    /**
     * Log how long it takes to establish a network connection.
     * @param name -- the name of the network request.
     * @param startTimeMilliseconds -- the start time of the request in milliseconds.
     * @param durationMilliseconds -- the transaction time of the request in milliseconds.
     * @param url -- the url of the resource requested.
     * @param bytesReceived -- the number of bytes received from the network for this request.
     * @param bytesSent -- the number of bytes sent.
     * @param sslTimeMilliseconds -- the time taken to establish an SSL connection, in milliseconds.
     * @param httpStatus -- the http status code returned from the server.
     * @param retries -- the number of retries for this request.
     * @param networkTypeName -- the name of the network type for this request.
     * @param dnsResolutionMilliseconds -- the time taken to resolve the DNS, in milliseconds.
     * @param connectMilliseconds -- the time taken to connect, in milliseconds
     * @param firstByteMilliseconds -- the time taken to first byte, in milliseconds
     * @param uploadMilliseconds -- the time taken to upload, in milliseconds
     */
    public void logNetworkTime(final String name, final long startTimeMilliseconds,
                               final long durationMilliseconds, final String url,
                               final long bytesReceived, final long bytesSent,
                               final long sslTimeMilliseconds, final String httpStatus,
                               final int retries, final String networkTypeName,
                               final long dnsResolutionMilliseconds, final long connectMilliseconds,
                               final long firstByteMilliseconds, final long uploadMilliseconds) {
        if (mTrack && !mSkipNetworkTracking) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (sample(url)) {
                        Telemetry.logNetworkCommunicationTime(name,
                                                              startTimeMilliseconds,
                                                              durationMilliseconds,
                                                              url,
                                                              bytesReceived,
                                                              bytesSent,
                                                              sslTimeMilliseconds,
                                                              httpStatus,
                                                              retries,
                                                              networkTypeName,
                                                              dnsResolutionMilliseconds,
                                                              connectMilliseconds,
                                                              firstByteMilliseconds,
                                                              uploadMilliseconds);
                    }
                }
            });
        }
    }

    /**
     * Log how long it takes to establish a network connection.
     * @param sessionId -- session id
     * @param requestId -- id associated with this request for this user.
     * @param name -- the name of the network request.
     * @param startTimeMilliseconds -- the start time of the request in milliseconds.
     * @param durationMilliseconds -- the transaction time of the request in milliseconds.
     * @param url -- the url of the resource requested.
     * @param bytesReceived -- the number of bytes received from the network for this request.
     * @param bytesSent -- the number of bytes sent.
     * @param sslTimeMilliseconds -- the time taken to establish an SSL connection, in milliseconds.
     * @param httpStatus -- the http status code returned from the server.
     * @param retries -- the number of retries for this request.
     * @param networkTypeName -- the name of the network type for this request.
     * @param dnsResolutionMilliseconds -- the time taken to resolve the DNS, in milliseconds.
     * @param connectMilliseconds -- the time taken to connect, in milliseconds
     * @param firstByteMilliseconds -- the time taken to first byte, in milliseconds
     * @param uploadMilliseconds -- the time taken to upload, in milliseconds
     */
    public void logNetworkTime(final String sessionId, final String requestId,
                               final String name, final long startTimeMilliseconds,
                               final long durationMilliseconds, final String url,
                               final long bytesReceived, final long bytesSent,
                               final long sslTimeMilliseconds, final String httpStatus,
                               final int retries, final String networkTypeName,
                               final long dnsResolutionMilliseconds, final long connectMilliseconds,
                               final long firstByteMilliseconds, final long uploadMilliseconds) {
        if (mTrack && !mSkipNetworkTracking) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (sample(url)) {
                        Telemetry.logNetworkCommunicationTime(sessionId, requestId,
                                                              name,
                                                              startTimeMilliseconds,
                                                              durationMilliseconds,
                                                              url,
                                                              bytesReceived,
                                                              bytesSent,
                                                              sslTimeMilliseconds,
                                                              httpStatus,
                                                              retries,
                                                              networkTypeName,
                                                              dnsResolutionMilliseconds,
                                                              connectMilliseconds,
                                                              firstByteMilliseconds,
                                                              uploadMilliseconds);
                    }
                }
            });
        }
    }

    /**
     * Make a copy of the sampling table.
     */
    private void makeCopySamplingTable(Map<Object, Float> samplingTable)
    {
        // Clearing first keeps keys that were removed from the live table out of the snapshot.
        // Only the executor thread reaches this method, so the copy map is never filled by two
        // threads at once.
        mCopySamplingTable.clear();

        for (Map.Entry<Object, Float> i : samplingTable.entrySet()) {
            mCopySamplingTable.put(i.getKey(), i.getValue());
        }
    }

    /**
     * Method to check if we need to log the event or not
     * This method assumes that the sampling specified in sampling
     * table does not validate ranges for the sampling data
     * @param p_name  name of the event we have to log
     * @return        true to log the event, false otherwise
     */
    private boolean sample (String p_name) {

        // we need to log unless stated otherwise
        boolean shouldLog = true;

        // set the mSampleAllRequests value as default
        float samplePercentage = mSampleAllRequests;

        // check if we have a sampling table
        // if yes then use it
        Map<Object, Float> samplingTable = mSamplingTable;
        if (samplingTable != null) {
            // sync object while copying
            synchronized (samplingTable){
                // The lock only gives a consistent snapshot if every piece of code that edits the
                // map passed to setSamplingTable also synchronizes on that same map object.
                // Matching then reads the copy without holding the lock, so edits made meanwhile
                // do not affect this event.
                makeCopySamplingTable(samplingTable);
            }

            // check if we have to use regular expressions
            if (mSamplingUseRegEx) {
                // if regular expressions are used for key
                // then perform match ()
                Iterator<Map.Entry<Object, Float>> it = mCopySamplingTable.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<Object, Float> samplingInfo = it.next();
                    // In regex mode every key must be a Pattern, and matches() must cover the
                    // whole name, not just part of it. A String key fails this cast on the
                    // executor thread, not in the caller. HashMap order is unspecified, so when
                    // several patterns match, which value is used is not fixed.
                    Pattern pattern = (Pattern) samplingInfo.getKey();

                    // check if the key matches the event
                    if (pattern.matcher(p_name).matches()) {
                        // A null value in the table fails here when it is unboxed to float.
                        samplePercentage = samplingInfo.getValue();
                        break;
                    }
                }
            } else {
                // iterate over key set
                for (Map.Entry<Object, Float> samplingInfo : mCopySamplingTable.entrySet()) {
                    // In plain mode every key must be a String, and it matches anywhere inside the
                    // name: key "news" matches "/api/news/list". As in regex mode, the first match
                    // in HashMap order wins, so overlapping keys have no defined priority.
                    String key = (String) samplingInfo.getKey();
                    // if key matches, retrieve the sampling value
                    if (p_name.indexOf(key) != -1) {
                        samplePercentage = samplingInfo.getValue();
                        break;
                    }
                }
            }

            // validate the sampling percentage
            if (samplePercentage > 1.0f) {
                // values above 1.0f always log
                return true;
            } else if (samplePercentage < 0.0f) {
                // negative values never log
                samplePercentage = 0.0f;
            }
        }

        // A value of exactly 1.0 skips the dice roll and always logs. For 0.25, nextFloat() is
        // uniform in [0, 1) and the event is kept when the roll is at most 0.25, so about one
        // event in four is sent. With no table, or with a table where no key matches, the default
        // applies, and its setter has already clamped it into [0, 1].
        if (shouldLog && samplePercentage != 1.0f) {
            float val = mRandom.nextFloat();
            if (val > samplePercentage) {
                shouldLog = false;
                if(Log.sLogLevel <= android.util.Log.WARN) {
                    Log.d("Telemetry", "Skipping event - dice roll: " + val);
                    Log.d("Telemetry", "Name: " + p_name);
                }
            }
        }
        return shouldLog;
    }

    /**
     * This method is used to log Memory PSS usage
     */
    public void logMemoryPss(final String eventName, final Context context) {
        // check if we can track
        if (mTrack) {
            // The context is held by the queued task until the task runs.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // check if we can sample this event
                    if (sample(eventName)) {
                        Telemetry.logMemoryPss(eventName, context);
                    }
                }
            });
        }
    }

    /**
     * Log a standard event, no timing.
     * @param eventName the name of the event.
     * @param properties additional properties to include when sending to analytics.
     */
    public void logEvent(final String eventName, final Map<String, String> properties) {
        if (mTrack) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // check if we can sample this event
                    if (sample(eventName)) {
                        @SuppressWarnings ("unchecked")
                        Map<String, String> mapCopy = null;
                        try {
                            // The properties are copied when the task runs, not when logEvent is
                            // called, so edits the caller makes in between are included. If the
                            // copy throws, the event is still sent, with null properties.
                            mapCopy = (Map<String, String>)shallowCopy(properties);
                        } catch (Exception e) {
                            // ignore.
                        }
                        Telemetry.logEvent(eventName, mapCopy);
                    }
                }
            });
        }
    }

    /**
     * Log how long the operation took from inception to completion in milliseconds.
     * @param eventName the event name associated with the operation.
     * @param elapsedMilliseconds the transaction time of the operation in milliseconds.
     * @param networkType the network type for this request.
     * @param properties additional properties to include when sending to analytics.
     */
    public void logDurationEvent(final String eventName, final long elapsedMilliseconds,
                                 final String networkType, final Map<String, String> properties) {
        if (mTrack) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // check if we can sample this event
                    if (sample(eventName)) {
                        @SuppressWarnings ("unchecked")
                        Map<String, String> mapCopy = null;
                        try {
                            // Same copy rule as logEvent: the copy is made on the executor thread,
                            // and the properties are null when the copy throws.
                            mapCopy = (Map<String, String>)shallowCopy(properties);
                        } catch (Exception e) {
                            // ignore.
                        }
                        Telemetry.logDurationEvent(eventName, elapsedMilliseconds, networkType, mapCopy);
                    }
                }
            });
        }
    }

    /**
     * Log how long the operation took from inception to completion in milliseconds.
     * @param p_eventName the event name associated with the operation.
     * @param p_elapsedMilliseconds the transaction time of the operation in milliseconds.
     * @param p_networkType the network type for this request.
     */
    public void logDurationEvent(String p_eventName, long p_elapsedMilliseconds, String p_networkType) {
        logDurationEvent(p_eventName, p_elapsedMilliseconds, p_networkType, null);
    }

    /**
     * Log how long the operation took from inception to completion in milliseconds.
     * @param p_eventName the event name associated with the operation.
     * @param p_elapsedMilliseconds the transaction time of the operation in milliseconds.
     */
    public void logDurationEvent(String p_eventName, long p_elapsedMilliseconds) {
        logDurationEvent(p_eventName, p_elapsedMilliseconds, null, null);
    }

    /**
     * Start the duration event. The event will eventually be sent when {@link #logDurationStop(String, String)} or
     * {@link #logDurationStop(String)} is called.
     * @param p_eventName the event name associated with the operation.
     */
    public void logDurationStart(String p_eventName) {
        if (mTrack) {
            // A second start for the same name replaces the earlier start time. uptimeMillis does
            // not advance during deep sleep, so that time is left out of the measured duration.
            mDurationTable.put(p_eventName, SystemClock.uptimeMillis());
        }
    }

    /**
     * Stop the duration event. The caller must first call {@link #logDurationStart(String)}, otherwise,
     * this method will result in no operation, as the matching duration start event will not be found.
     * @param p_eventName the event name associated with the operation.
     * @param p_networkType the network type for this request.
     * @param p_properties additional properties to include when sending to analytics.
     */
    public void logDurationStop(String p_eventName, String p_networkType, Map<String, String> p_properties) {
        // With tracking off, nothing is removed. A start made before tracking was switched off
        // stays in the table until a later start, a stop with tracking on, or logDurationCancel.
        if (mTrack) {
            // Starts and stops run on the caller's thread against a plain HashMap, not on the
            // executor.
            Long startTime = mDurationTable.get(p_eventName);
            if (startTime != null) {
                // Example: a start at uptime 10000 and a stop at 10450 send 450 ms. The event then
                // still passes through tracking and sampling checks like any other duration event.
                logDurationEvent(p_eventName, SystemClock.uptimeMillis() - startTime, p_networkType, p_properties);
                // Removed only after the event is queued, so a repeated stop for the same name
                // finds no start and only warns.
                mDurationTable.remove(p_eventName);
            }
            else if(Log.sLogLevel <= android.util.Log.WARN) {
                Log.w("Telemetry", EVENT_NAME_MISSING_MSG + p_eventName);
            }
        }
    }

    /**
     * Stop the duration event. The caller must first call {@link #logDurationStart(String)}, otherwise,
     * this method will result in no operation, as the matching duration start event will not be found.
     * @param p_eventName the event name associated with the operation.
     * @param p_networkType the network type for this request.
     */
    public void logDurationStop(String p_eventName, String p_networkType) {
        logDurationStop(p_eventName, p_networkType, null);
    }

    /**
     * Stop the duration event. The caller must first call {@link #logDurationStart(String)}, otherwise,
     * this method will result in no operation, as the matching duration start event will not be found.
     * @param p_eventName the event name associated with the operation.
     */
    public void logDurationStop(String p_eventName) {
        logDurationStop(p_eventName, null, null);
    }

    /**
     * Cancel a duration event started with {@link #logDurationStart(String)}, so that no event is logged for it.
     * @param p_eventName the event name to cancel.
     */
    public void logDurationCancel(String p_eventName) {
        // Works whether or not tracking is on, so it also clears entries left from starts made
        // before tracking was switched off.
        mDurationTable.remove(p_eventName);
    }

    /**
     * Logs cold start time.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @param p_networkType the network type for this cold start transaction.
     * @param p_properties additional properties to include when sending to analytics, such as content_status.
     * @deprecated use {@link #logColdStartFreshContentTime(long, String, Map)}, {@link #logColdStartStaleContentTime(long, String, Map)}
     * or {@link #logColdStartNoContentTime(long, String, Map)} instead.
     */
    @Deprecated
    public void logColdStartTime(long p_elapsedMilliseconds, String p_networkType, Map<String, String> p_properties) {
        // The cold-start methods all go through the sampled duration path under a fixed name, so
        // sampling-table keys must match these names to change their rate.
        logDurationEvent("cold_start", p_elapsedMilliseconds, p_networkType, p_properties);
    }

    /**
     * Logs cold start time.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @param p_networkType the network type for this cold start transaction.
     * @deprecated use {@link #logColdStartFreshContentTime(long, String)}, {@link #logColdStartStaleContentTime(long, String)}
     * or {@link #logColdStartNoContentTime(long, String)} instead.
     */
    @Deprecated
    public void logColdStartTime(long p_elapsedMilliseconds, String p_networkType) {
        logDurationEvent("cold_start", p_elapsedMilliseconds, p_networkType, null);
    }

    /**
     * Logs cold start time.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @deprecated use {@link #logColdStartFreshContentTime(long)}, {@link #logColdStartStaleContentTime(long)}
     * or {@link #logColdStartNoContentTime(long)} instead.
     */
    @Deprecated
    public void logColdStartTime(long p_elapsedMilliseconds) {
        logDurationEvent("cold_start", p_elapsedMilliseconds, null, null);
    }

    /**
     * Logs cold start time with fresh content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @param p_networkType the network type for this cold start transaction.
     * @param p_properties additional properties to include when sending to analytics, such as content_status.
     */
    public void logColdStartFreshContentTime(long p_elapsedMilliseconds, String p_networkType, Map<String, String> p_properties) {
        // Sampled under the name "cold_start_fresh_content".
        logDurationEvent("cold_start_fresh_content", p_elapsedMilliseconds, p_networkType, p_properties);
    }

    /**
     * Logs cold start time with fresh content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @param p_networkType the network type for this cold start transaction.
     */
    public void logColdStartFreshContentTime(long p_elapsedMilliseconds, String p_networkType) {
        logDurationEvent("cold_start_fresh_content", p_elapsedMilliseconds, p_networkType, null);
    }

    /**
     * Logs cold start time with fresh content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     */
    public void logColdStartFreshContentTime(long p_elapsedMilliseconds) {
        logDurationEvent("cold_start_fresh_content", p_elapsedMilliseconds, null, null);
    }

    /**
     * Logs cold start time with stale content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @param p_networkType the network type for this cold start transaction.
     * @param p_properties additional properties to include when sending to analytics, such as content_status.
     */
    public void logColdStartStaleContentTime(long p_elapsedMilliseconds, String p_networkType,
            Map<String, String> p_properties) {
        // Sampled under the name "cold_start_stale_content".
        logDurationEvent("cold_start_stale_content", p_elapsedMilliseconds, p_networkType, p_properties);
    }

    /**
     * Logs cold start time with stale content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @param p_networkType the network type for this cold start transaction.
     */
    public void logColdStartStaleContentTime(long p_elapsedMilliseconds, String p_networkType) {
        logDurationEvent("cold_start_stale_content", p_elapsedMilliseconds, p_networkType, null);
    }

    /**
     * Logs cold start time with stale content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     */
    public void logColdStartStaleContentTime(long p_elapsedMilliseconds) {
        logDurationEvent("cold_start_stale_content", p_elapsedMilliseconds, null, null);
    }

    /**
     * Logs cold start time with no content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @param p_networkType the network type for this cold start transaction.
     * @param p_properties additional properties to include when sending to analytics, such as content_status.
     */
    public void logColdStartNoContentTime(long p_elapsedMilliseconds, String p_networkType, Map<String, String> p_properties) {
        // Sampled under the name "cold_start_no_content".
        logDurationEvent("cold_start_no_content", p_elapsedMilliseconds, p_networkType, p_properties);
    }

    /**
     * Logs cold start time with no content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     * @param p_networkType the network type for this cold start transaction.
     */
    public void logColdStartNoContentTime(long p_elapsedMilliseconds, String p_networkType) {
        logDurationEvent("cold_start_no_content", p_elapsedMilliseconds, p_networkType, null);
    }

    /**
     * Logs cold start time with no content.
     * @param p_elapsedMilliseconds the transaction time of the cold start in milliseconds.
     */
    public void logColdStartNoContentTime(long p_elapsedMilliseconds) {
        logDurationEvent("cold_start_no_content", p_elapsedMilliseconds, null, null);
    }

    /**
     * Raw Map types: callers cast the result themselves, and the checked exceptions from the copy
     * are passed on to them.
     */
    public static final Map shallowCopy(Map source) throws IllegalAccessException, InstantiationException {
        return Util.shallowCopy(source);
    }
}
