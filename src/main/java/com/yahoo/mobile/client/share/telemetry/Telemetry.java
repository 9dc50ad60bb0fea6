package com.yahoo.mobile.client.share.telemetry;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>Helper class to collect performance metrics during runtime and report via
 * Snoopy.
 */
public class Telemetry {

    public static final String LOG_TAG = "Telemetry";

    public static final String KEY_VERSION = "ver";
    /**
     * Written as "ver" into every payload built here, so changing it relabels all event kinds at
     * once.
     */
    public static final String VERSION = "0.3";

    public static final String KEY_DURATION = "dur";
    public static final String KEY_START_TIME_MS = "stms";
    public static final String KEY_RETRIES = "retries";

    public static final String KEY_URL = "url";
    public static final String KEY_BYTES_SENT = "bytes_sent";
    public static final String KEY_BYTES_RECEIVED = "bytes_recv";
    public static final String KEY_DNS = "dns";
    public static final String KEY_CON = "con";
    public static final String KEY_FB = "fb";
    public static final String KEY_UP = "up";
    public static final String KEY_SERVER_IP = "sip";

    public static final String KEY_NAME = "name";
    public static final String KEY_NETWORK = "nwt";
    public static final String KEY_SSL_TIME_MS = "ssl";
    /**
     * Sent exactly as the caller passes it, as a string. No code check is done here.
     */
    public static final String KEY_HTTP_STATUS = "httpstatus";
    public static final String KEY_DCACHEHIT = "dcachehit";
    public static final String KEY_SESSION_ID = "sid";
    public static final String KEY_REQUEST_ID = "rid";
    public static final String KEY_MEMORY = "memory";
    public static final String KEY_STATUS = "status";

    public static final String COLD_START_EVENT_NAME = "cold_start";
    public static final String COLD_START_FRESH_CONTENT_EVENT_NAME = "cold_start_fresh_content";
    public static final String COLD_START_STALE_CONTENT_EVENT_NAME = "cold_start_stale_content";
    public static final String COLD_START_NO_CONTENT_EVENT_NAME = "cold_start_no_content";

    /**
     * These are the fixed names networkTypeName can return. Cellular networks return the platform
     * subtype name instead.
     */
    public static final String WIFI = "wifi";
    public static final String WWAN = "wwan";
    public static final String ETHERNET = "ethernet";
    public static final String BLUETOOTH = "bluetooth";
    public static final String UNKNOWN = "unknown";
    /**
     * Used only as the local log message when encoding fails. It never appears in a payload.
     */
    public static final String ERROR = "Error encoding Telemetry";

    /**
     * Warning text for logMemoryPss when it has no context to query.
     */
    private static final String NULL_CONTEXT_MSG = "Context is null - skipping memory logging";

    // Prefix for the keys of custom event properties
    public static final String PROPERTY_PREFIX = "c-";

    /**
     * Extracts the network type information from {@link android.content.Context} to be passed to
     * the Telemetry logger
     *
     * @param context the context needed to get the network information, you should pass the current Application context
     *
     * @return String representing the network type
     */
    public static String getNetworkType(final Context context) {
        String networkType = UNKNOWN;

        // A null context yields "unknown" and logs nothing.
        if (context != null) {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no active network. networkTypeName
            // turns that into "unknown".
            final NetworkInfo netInfo = cm.getActiveNetworkInfo();
            networkType = networkTypeName(netInfo);
        }

        return networkType;
    }

    /**
     * Log the time spent to complete a network communication.
     *
     * @param name              Name of the network communication
     * @param startTimeMilliSec Start timestamp when the network communication was initiated
     * @param duration          Duration in milliseconds of the network communication
     * @param url                   the full path (i.e. http://host.example/path and query param) being requested
     * @param bytesReceived     Bytes received during the network communication
     * @param status            http status code returned by server
     * @param retries           attempts made to reach the server
     * @param networkType       Name of the network used (e.g. "3G", "WiFi", etc.)
     *
     */
    public static void logNetworkCommunicationTime(final String name, final long startTimeMilliSec, final long duration,
                                                   final String url, final long bytesReceived,
                                                   final String status, final int retries,
                                                   final String networkType) {
        // Null session and request ids mean this overload never emits "sid" or "rid".
        logNetworkCommunicationTime(null, null, name, startTimeMilliSec, duration, url, bytesReceived, status,
                retries, networkType);
    }

    /**
     * Log the time spent to complete a network communication.
     *
     * @param sessionId         User session to which the request belongs.
     * @param requestId         Unique ID assigned to a network communication request.
     * @param name              Name of the network communication
     * @param startTimeMilliSec Start timestamp when the network communication was initiated
     * @param duration          Duration in milliseconds of the network communication
     * @param url                   the full path (i.e. http://host.example/path and query param) being requested
     * @param bytesReceived     Bytes received during the network communication
     * @param status            http status code returned by server
     * @param retries           attempts made to reach the server
     * @param networkType       Name of the network used (e.g. "3G", "WiFi", etc.)
     *
     */
    public static void logNetworkCommunicationTime(final String sessionId, final String requestId,
                                                   final String name, final long startTimeMilliSec,
                                                   final long duration, final String url,
                                                   final long bytesReceived, final String status,
                                                   final int retries, final String networkType) {

        JSONObject logParamsJson = new JSONObject();
        try {
            // Session and request ids are optional. A null omits the key instead of writing an
            // empty value.
            if (sessionId != null) logParamsJson.put(KEY_SESSION_ID, sessionId);
            if (requestId != null) logParamsJson.put(KEY_REQUEST_ID, requestId);
            logParamsJson.put(KEY_VERSION, VERSION);
            // name, url, status and networkType are put without a null check. With org.json,
            // putting a null value removes the mapping, so a null leaves that key out of the
            // payload instead of failing.
            logParamsJson.put(KEY_NAME, name);
            // Numbers are written as JSON strings, so a start time of 1500 appears as "1500", not
            // 1500. Keep the same form in every overload so that the payload shape does not depend
            // on which overload was called.
            logParamsJson.put(KEY_START_TIME_MS, String.valueOf(startTimeMilliSec));
            logParamsJson.put(KEY_DURATION, String.valueOf(duration));
            logParamsJson.put(KEY_URL, url);
            logParamsJson.put(KEY_BYTES_RECEIVED, String.valueOf(bytesReceived));
            logParamsJson.put(KEY_HTTP_STATUS, status);
            logParamsJson.put(KEY_RETRIES, String.valueOf(retries));
            logParamsJson.put(KEY_NETWORK, networkType);
        } catch (JSONException ex) {
            // put declares the checked JSONException. If any field fails, the event is dropped,
            // because nothing is sent for a partly built object.
            Log.e(LOG_TAG, ERROR, ex);
            return;
        }

        // Network timings go out as the NetworkComm event type. Duration, memory and generic
        // events use the Timeable type.
        YSNSnoopy.getInstance().logTelemetry(
                YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm,
                logParamsJson.toString());

        // Only the local debug echo is gated by the log level. The Snoopy report above is sent
        // whatever the level.
        if (Log.sLogLevel <= android.util.Log.WARN) {
            Log.d(LOG_TAG, logParamsJson.toString());
        }
    }


    /**
     * Log the time spent to complete a network communication. Performance metrics in micro granularity.
     *
     * @param name                   name of the network communication
     * @param startTimeMilliSec      start timestamp when the network communication was initiated
     * @param duration               duration in milliseconds of the network communication
     * @param url                    the full path (i.e. http://host.example/path and query param) being requested
     * @param bytesReceived          bytes received during the network communication
     * @param bytesSent              bytes in upload during the network communication
     * @param sslTimeMilliSec        ssl handshake time in milliseconds
     * @param status                 http status code returned by server
     * @param retries                attempts made to reach the server
     * @param networkType            name of the network used (e.g. "3G", "WiFi", etc.)
     * @param dnsResolutionMilliSec  time spent in dns resolution (both A and AAAA domain record queries)
     * @param connectMilliSec        time spent in establishing a TCP connection to server
     * @param firstByteMilliSec      time spent in receiving first byte of server's response (TTFB)
     * @param uploadMilliSec         time spent in uploading data to server
     * @param serverIp               IP address of the server, may be null
     */
    public static void logNetworkCommunicationTime(final String name, final long startTimeMilliSec, final long duration,
                                                   final String url, final long bytesReceived, final long bytesSent,
                                                   final long sslTimeMilliSec, final String status,
                                                   final int retries, final String networkType,
                                                   final long dnsResolutionMilliSec, final long connectMilliSec,
                                                   final long firstByteMilliSec, final long uploadMilliSec,
                                                   final String serverIp) {
        // Delegates with null ids, so only the timing fields and an optional "sip" are emitted.
        logNetworkCommunicationTime(null, null, name, startTimeMilliSec, duration, url, bytesReceived, bytesSent,
                sslTimeMilliSec, status, retries, networkType, dnsResolutionMilliSec, connectMilliSec,
                firstByteMilliSec, uploadMilliSec, serverIp);
    }

    /**
     * Log the time spent to complete a network communication. Performance metrics in micro granularity.
     *
     * @param sessionId              User session to which the request belongs.
     * @param requestId              Unique ID assigned to a network communication request.
     * @param name                   name of the network communication
     * @param startTimeMilliSec      start timestamp when the network communication was initiated
     * @param duration               duration in milliseconds of the network communication
     * @param url                    the full path (i.e. http://host.example/path and query param) being requested
     * @param bytesReceived          bytes received during the network communication
     * @param bytesSent              bytes in upload during the network communication
     * @param sslTimeMilliSec        ssl handshake time in milliseconds
     * @param status                 http status code returned by server
     * @param retries                attempts made to reach the server
     * @param networkType            name of the network used (e.g. "3G", "WiFi", etc.)
     * @param dnsResolutionMilliSec  time spent in dns resolution (both A and AAAA domain record queries)
     * @param connectMilliSec        time spent in establishing a TCP connection to server
     * @param firstByteMilliSec      time spent in receiving first byte of server's response (TTFB)
     * @param uploadMilliSec         time spent in uploading data to server
     * @param serverIp               IP address of the server, may be null
     */
    public static void logNetworkCommunicationTime(final String sessionId, final String requestId,
                                                   final String name, final long startTimeMilliSec,
                                                   final long duration, final String url,
                                                   final long bytesReceived, final long bytesSent,
                                                   final long sslTimeMilliSec, final String status,
                                                   final int retries, final String networkType,
                                                   final long dnsResolutionMilliSec, final long connectMilliSec,
                                                   final long firstByteMilliSec,
                                                   final long uploadMilliSec, final String serverIp) {
        JSONObject logParamsJson = new JSONObject();
        try {
            if (sessionId != null) logParamsJson.put(KEY_SESSION_ID, sessionId);
            if (requestId != null) logParamsJson.put(KEY_REQUEST_ID, requestId);
            logParamsJson.put(KEY_VERSION, VERSION);
            logParamsJson.put(KEY_NAME, name);
            logParamsJson.put(KEY_START_TIME_MS, String.valueOf(startTimeMilliSec));
            logParamsJson.put(KEY_DURATION, String.valueOf(duration));
            logParamsJson.put(KEY_URL, url);
            logParamsJson.put(KEY_BYTES_RECEIVED, String.valueOf(bytesReceived));
            // Fields are added in the same order as the basic overload, plus the detailed timings.
            // Only the key set matters to the JSON, not this order.
            logParamsJson.put(KEY_BYTES_SENT, String.valueOf(bytesSent));
            logParamsJson.put(KEY_SSL_TIME_MS, String.valueOf(sslTimeMilliSec));
            logParamsJson.put(KEY_HTTP_STATUS, status);
            logParamsJson.put(KEY_RETRIES, String.valueOf(retries));
            logParamsJson.put(KEY_NETWORK, networkType);
            logParamsJson.put(KEY_DNS, String.valueOf(dnsResolutionMilliSec));
            logParamsJson.put(KEY_CON, String.valueOf(connectMilliSec));
            logParamsJson.put(KEY_FB, String.valueOf(firstByteMilliSec));
            logParamsJson.put(KEY_UP, String.valueOf(uploadMilliSec));
            // The server IP is the only timing field that is optional. When it is null, the "sip"
            // key is absent instead of empty.
            if (serverIp != null) logParamsJson.put(KEY_SERVER_IP, serverIp);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, ERROR, ex);
            return;
        }

        YSNSnoopy.getInstance().logTelemetry(
                YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm,
                logParamsJson.toString());

        if (Log.sLogLevel <= android.util.Log.WARN) {
            Log.d(LOG_TAG, logParamsJson.toString());
        }
    }

    /**
     * Log the time spent to complete a network communication. Performance metrics in micro granularity.
     *
     * @param name                   name of the network communication
     * @param startTimeMilliSec      start timestamp when the network communication was initiated
     * @param duration               duration in milliseconds of the network communication
     * @param url                    the full path (i.e. http://host.example/path and query param) being requested
     * @param bytesReceived          bytes received during the network communication
     * @param bytesSent              bytes in upload during the network communication
     * @param sslTimeMilliSec        ssl handshake time in milliseconds
     * @param status                 http status code returned by server
     * @param retries                attempts made to reach the server
     * @param networkType            name of the network used (e.g. "3G", "WiFi", etc.)
     * @param dnsResolutionMilliSec  time spent in dns resolution (both A and AAAA domain record queries)
     * @param connectMilliSec        time spent in establishing a TCP connection to server
     * @param firstByteMilliSec      time spent in receiving first byte of server's response (TTFB)
     * @param uploadMilliSec         time spent in uploading data to server
     */
    public static void logNetworkCommunicationTime(final String name, final long startTimeMilliSec, final long duration,
                                                   final String url, final long bytesReceived, final long bytesSent,
                                                   final long sslTimeMilliSec, final String status,
                                                   final int retries, final String networkType,
                                                   final long dnsResolutionMilliSec, final long connectMilliSec,
                                                   final long firstByteMilliSec, final long uploadMilliSec) {
        // Passes a null server IP, so payloads from this overload never carry "sip".
        logNetworkCommunicationTime(name, startTimeMilliSec, duration, url, bytesReceived, bytesSent,
                sslTimeMilliSec, status, retries, networkType, dnsResolutionMilliSec, connectMilliSec,
                firstByteMilliSec, uploadMilliSec, null);
    }

    /**
     * Log the time spent to complete a network communication. Performance metrics in micro granularity.
     *
     * @param sessionId              User session to which the request belongs.
     * @param requestId              Unique ID assigned to a network communication request.
     * @param name                   name of the network communication
     * @param startTimeMilliSec      start timestamp when the network communication was initiated
     * @param duration               duration in milliseconds of the network communication
     * @param url                    the full path (i.e. http://host.example/path and query param) being requested
     * @param bytesReceived          bytes received during the network communication
     * @param bytesSent              bytes in upload during the network communication
     * @param sslTimeMilliSec        ssl handshake time in milliseconds
     * @param status                 http status code returned by server
     * @param retries                attempts made to reach the server
     * @param networkType            name of the network used (e.g. "3G", "WiFi", etc.)
     * @param dnsResolutionMilliSec  time spent in dns resolution (both A and AAAA domain record queries)
     * @param connectMilliSec        time spent in establishing a TCP connection to server
     * @param firstByteMilliSec      time spent in receiving first byte of server's response (TTFB)
     * @param uploadMilliSec         time spent in uploading data to server
     */
    public static void logNetworkCommunicationTime(final String sessionId, final String requestId,
                                                   final String name, final long startTimeMilliSec,
                                                   final long duration, final String url,
                                                   final long bytesReceived, final long bytesSent,
                                                   final long sslTimeMilliSec, final String status,
                                                   final int retries, final String networkType,
                                                   final long dnsResolutionMilliSec, final long connectMilliSec,
                                                   final long firstByteMilliSec, final long uploadMilliSec) {
        // Same as the overload above, with ids. The null server IP leaves "sip" out.
        logNetworkCommunicationTime(sessionId, requestId, name, startTimeMilliSec, duration, url, bytesReceived,
                bytesSent, sslTimeMilliSec, status, retries, networkType, dnsResolutionMilliSec,
                connectMilliSec, firstByteMilliSec, uploadMilliSec, null);
    }

    /**
     * Convert a NetworkInfo into a human-readable name.
     *
     * @param netInfo containing Android metadata about the active network
     * @return a human-readable interpretation of the network
     */
    public static String networkTypeName(final NetworkInfo netInfo) {

        String networkTypeName = UNKNOWN;
        // A NetworkInfo that is present but neither connected nor connecting still reports
        // "unknown".
        boolean connected = (netInfo != null && netInfo.isConnectedOrConnecting());
        if (connected) {
            int netType = netInfo.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    // For cellular networks the name comes from the platform's subtype name (for
                    // example "LTE"), not from the constants in this class. Consumers should
                    // therefore expect values beyond wifi/wwan/ethernet/bluetooth/unknown.
                    networkTypeName = netInfo.getSubtypeName();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkTypeName = WIFI;
                    break;
                // Only WiMAX maps to "wwan". Cellular networks use their subtype name instead.
                case ConnectivityManager.TYPE_WIMAX:
                    networkTypeName = WWAN;
                    break;
                // Any type not listed here, including newer platform types, is reported as
                // "unknown".
                default:
                    // TYPE_BLUETOOTH and TYPE_ETHERNET were added in API 13. On older releases
                    // these types fall through and stay "unknown".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                        if (netType == ConnectivityManager.TYPE_BLUETOOTH) {
                            networkTypeName = BLUETOOTH;
                        } else if (netType == ConnectivityManager.TYPE_ETHERNET) {
                            networkTypeName = ETHERNET;
                        }
                    }
            }
        }

        return networkTypeName;
    }

    /**
     * Get the memory usage of the app.
     *
     * @param context       Context to get ActivityManger service
     * @param eventName     Name of event to aggregate on
     */
    public static void logMemoryPss(final String eventName, final Context context) {

        // A missing context skips the event entirely. The warning is printed only when the log
        // level allows it.
        if (context == null) {
            if (Log.sLogLevel <= android.util.Log.WARN) {
                Log.w(LOG_TAG, NULL_CONTEXT_MSG);
            }
            return;
        }

        // The measurement runs on a fresh single-thread executor, so this method returns before
        // anything is measured or sent. The context is held by the task until it runs, which is
        // one reason to pass the Application context.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);

                // Only the first process named after the app's package is measured
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
                        .getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    // A process counts only if its name equals the package name exactly. Extra
                    // processes of the same app, whose names carry a suffix after the package
                    // name, are never measured.
                    if (processInfo.processName.equals(context.getPackageName())) {
                        int[] pids = new int[]{processInfo.pid};
                        // The returned array lines up with the pids array, which holds exactly one
                        // pid.
                        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);

                        JSONObject logParamsJson = new JSONObject();
                        try {
                            logParamsJson.put(KEY_VERSION, VERSION);
                            logParamsJson.put(KEY_NAME, eventName);
                            // Only one pid was requested, so index 0 is the only entry. Total PSS
                            // is in kilobytes and is written as a JSON number, unlike the other
                            // numeric fields in this class, which are written as strings.
                            logParamsJson.put(KEY_MEMORY, memoryInfos[0].getTotalPss());
                        } catch (JSONException ex) {
                            Log.e(LOG_TAG, ERROR, ex);
                            // This return leaves the whole task, not just this iteration, so a
                            // failed encode means no memory event for this call.
                            return;
                        }

                        YSNSnoopy.getInstance().logTelemetry(
                                YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable,
                                logParamsJson.toString());

                        if (Log.sLogLevel <= android.util.Log.WARN) {
                            Log.d(LOG_TAG, logParamsJson.toString());
                        }
                        // Only the first matching process is reported. If no process matches, the
                        // loop ends without logging anything at all.
                        break;
                    }
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Generic method to log any duration event.
     *
     * @param name     name of the duration event
     * @param duration value of the duration event in milliseconds
     * @param nwType   if the event is network event, then this value indicates the info on network type used (e.g. "3G", "WiFi", etc.)
     * @param properties   additional properties specific to each event mapped in a HashMap of K/V pairs
     */
    public static void logDurationEvent(final String name, long duration, String nwType, Map<String, String> properties) {
        // Every duration event carries "ver", "name" and "dur". "nwt" and custom "c-" keys are
        // added only when supplied.
        JSONObject logParamsJson = new JSONObject();
        try {
            logParamsJson.put(KEY_VERSION, VERSION);
            logParamsJson.put(KEY_NAME, name);
            logParamsJson.put(KEY_DURATION, String.valueOf(duration));
            // A null network type omits "nwt". That is how the shorter overloads produce events
            // without network info.
            if (nwType != null) logParamsJson.put(KEY_NETWORK, nwType);
            // A null map adds no custom keys. An empty map has the same result.
            if (properties != null) {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    // The prefix keeps custom keys apart from the reserved ones. For example, a
                    // property "name" becomes "c-name" and cannot overwrite the event name. A key
                    // that already starts with "c-" gets a second prefix, giving "c-c-...". A null
                    // map key becomes "c-null" through string concatenation.
                    logParamsJson.put(PROPERTY_PREFIX + entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException ex) {
            Log.e(LOG_TAG, ERROR, ex);
            return;
        }

        YSNSnoopy.getInstance().logTelemetry(
                YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable,
                logParamsJson.toString());

        if (Log.sLogLevel <= android.util.Log.WARN) {
            Log.d(LOG_TAG, logParamsJson.toString());
        }
    }

    /**
     * Generic method to log an event.
     *
     * @param name event name
     * @param properties additional properties specific to each event mapped in a HashMap of K/V pairs
     */
    public static void logEvent(final String name, Map<String, String> properties) {
        // Same payload as a duration event but without "dur" or "nwt". It is still sent as the
        // Timeable type.
        JSONObject logParamsJson = new JSONObject();
        try {
            logParamsJson.put(KEY_VERSION, VERSION);
            logParamsJson.put(KEY_NAME, name);
            if (properties != null) {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    logParamsJson.put(PROPERTY_PREFIX + entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException ex) {
            Log.e(LOG_TAG, ERROR, ex);
            return;
        }

        YSNSnoopy.getInstance().logTelemetry(
                YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable,
                logParamsJson.toString());

        if (Log.sLogLevel <= android.util.Log.WARN) {
            Log.d(LOG_TAG, logParamsJson.toString());
        }
    }

    /**
     * Generic method to log any duration event.
     *
     * @param name     name of the duration event
     * @param duration value of the duration event in milliseconds
     * @param nwType   if the event is network event, then this value indicates the info on network type used (e.g. "3G", "WiFi", etc.)
     */
    public static void logDurationEvent(final String name, long duration, String nwType) {
        // No custom properties are attached.
        logDurationEvent(name, duration, nwType, null);
    }


    /**
     * Generic method to log any duration event.
     *
     * @param name     name of the duration event
     * @param duration value of the duration event in milliseconds
     */
    public static void logDurationEvent(final String name, long duration) {
        // Neither "nwt" nor custom keys appear in the payload.
        logDurationEvent(name, duration, null, null);
    }

    /**
     * Log the Milliseconds taken to boot the app
     *
     * @param duration Milliseconds since app was created.
     * @param nwType current network type
     * @param properties App specific additional properties
     * @deprecated Please do not use
     */
    @Deprecated
    public static void logColdStartTime(final long duration, String nwType, Map<String, String> properties) {
        // Still emits under the "cold_start" name, so existing reports keep receiving data from
        // callers that have not moved to the fresh, stale or no-content variants.
        logDurationEvent(COLD_START_EVENT_NAME, duration, nwType, properties);
    }

    /**
     * Log the Milliseconds taken to boot the app
     *
     * @param duration Milliseconds since app was created.
     * @param nwType current network type
     * @deprecated Please do not use
     */
    @Deprecated
    public static void logColdStartTime(final long duration, String nwType) {
        logDurationEvent(COLD_START_EVENT_NAME, duration, nwType);
    }

    /**
     * Log the Milliseconds taken to boot the app
     *
     * @param duration Milliseconds since app was created.
     * @deprecated Please do not use
     */
    @Deprecated
    public static void logColdStartTime(final long duration) {
        logDurationEvent(COLD_START_EVENT_NAME, duration);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing fresh content.
     *
     * @param duration Milliseconds since app was created.
     * @param nwType current network type
     * @param properties App specific additional properties
     */
    public static void logColdStartFreshContentTime(final long duration, String nwType, Map<String, String> properties) {
        // Each cold-start variant is only a named duration event. The event name alone
        // distinguishes fresh, stale and empty starts.
        logDurationEvent(COLD_START_FRESH_CONTENT_EVENT_NAME, duration, nwType, properties);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing fresh content.
     *
     * @param duration Milliseconds since app was created.
     * @param nwType current network type
     */
    public static void logColdStartFreshContentTime(final long duration, String nwType) {
        logDurationEvent(COLD_START_FRESH_CONTENT_EVENT_NAME, duration, nwType);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing fresh content.
     *
     * @param duration Milliseconds since app was created.
     */
    public static void logColdStartFreshContentTime(final long duration) {
        logDurationEvent(COLD_START_FRESH_CONTENT_EVENT_NAME, duration);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing stale content.
     *
     * @param duration Milliseconds since app was created.
     * @param nwType current network type
     * @param properties App specific additional properties
     */
    public static void logColdStartStaleContentTime(final long duration, String nwType, Map<String, String> properties) {
        // The event name marks this as stale content. The payload fields are the same as for the
        // fresh-content event.
        logDurationEvent(COLD_START_STALE_CONTENT_EVENT_NAME, duration, nwType, properties);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing stale content.
     *
     * @param duration Milliseconds since app was created.
     * @param nwType current network type
     */
    public static void logColdStartStaleContentTime(final long duration, String nwType) {
        logDurationEvent(COLD_START_STALE_CONTENT_EVENT_NAME, duration, nwType);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing stale content.
     *
     * @param duration Milliseconds since app was created.
     */
    public static void logColdStartStaleContentTime(final long duration) {
        logDurationEvent(COLD_START_STALE_CONTENT_EVENT_NAME, duration);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing no content, or empty view.
     *
     * @param duration Milliseconds since app was created.
     * @param nwType current network type
     * @param properties App specific additional properties
     */
    public static void logColdStartNoContentTime(final long duration, String nwType, Map<String, String> properties) {
        // The event name marks this as an empty view. The payload fields are the same as for the
        // other cold-start events.
        logDurationEvent(COLD_START_NO_CONTENT_EVENT_NAME, duration, nwType, properties);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing no content, or empty view.
     *
     * @param duration Milliseconds since app was created.
     * @param nwType current network type
     */
    public static void logColdStartNoContentTime(final long duration, String nwType) {
        logDurationEvent(COLD_START_NO_CONTENT_EVENT_NAME, duration, nwType);
    }

    /**
     * Log Milliseconds taken to boot the app to the point where the primary content
     *     within the primary screen is showing no content, or empty view.
     *
     * @param duration Milliseconds since app was created.
     */
    public static void logColdStartNoContentTime(final long duration) {
        logDurationEvent(COLD_START_NO_CONTENT_EVENT_NAME, duration);
    }

}
