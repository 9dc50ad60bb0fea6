/*
 * Uploads events to the beacon server. sendToYQL raises a shared flush flag around the upload and
 * deletes the buffered rows only when the server answers with a 2xx code. A failed or skipped
 * upload leaves the rows in the buffer. Batch parameters are kept in one static map that is shared
 * by every send. The B cookie is minted and stored on first use, and logDirectEvent sends a
 * sampled share of single events straight away, without going through the buffer.
 */
package com.yahoo.uda.yi13n;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads events to the beacon server: a POST of {"bp": batch params, "q": [events]} as JSON to
 * http(s)://&lt;server&gt;/yi13n/batch, with the B, AO and app cookies. The server is the config
 * value YI13N.OVERRIDABLE_YQL_SERVER (host[:port]); YI13N.USE_HTTPS picks the scheme.
 */
public class YQLProxy {

    private static final String PATH = "/yi13n/batch";
    /**
     * Applies to the connect and the read separately, so one upload can wait up to about 40 s in
     * all.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    private static final YQLProxy instance = new YQLProxy();
    /**
     * Volatile so other threads see the flag at once; it is true only while sendToYQL runs.
     */
    private static volatile boolean flushOngoing = false;
    /**
     * A ConcurrentHashMap accepts no null values, so setBatchParamInternal removes the key instead
     * of storing null.
     */
    private static final Map<String, String> batchParams = new ConcurrentHashMap<String, String>();

    /**
     * Used only for the sampling draw in logDirectEvent.
     */
    private final Random random = new Random();

    public static YQLProxy getInstance() {
        return instance;
    }

    public static boolean getFlushOngoingFlag() {
        return flushOngoing;
    }

    public static void setFlushOngoingFlag(boolean ongoing) {
        flushOngoing = ongoing;
    }

    public static void setBatchParam(String key, String value) {
        // An empty key or one starting with '_' is dropped without any message.
        if (ULTUtils.isValidULTKey(key)) {
            setBatchParamInternal(key, value);
        }
    }

    public static void setBatchParam(String key, Integer value) {
        // A null Integer becomes a null string, which removes the key.
        setBatchParam(key, value == null ? null : value.toString());
    }

    /** Also takes the library's own '_' keys; a null value removes the key. */
    public static void setBatchParamInternal(String key, String value) {
        if (key != null) {
            if (value == null) {
                batchParams.remove(key);
            } else {
                batchParams.put(key, value);
            }
        }
    }

    /** Sends rows taken from the buffer and deletes them there once the server has them. */
    public void sendToYQL(JSONArray rows, ArrayList<Integer> rowIds) {
        YI13N yi13n = YI13N.getInstance();
        // Raised before the send and lowered in the finally block, so the flag is cleared even
        // when the send throws.
        setFlushOngoingFlag(true);
        try {
            // On failure, commitDelete is not called, so the rows stay buffered for a later flush.
            // Compression is off unless COMPRESS_DATA is set.
            if (doSend(rows, yi13n.getConfigValueBoolean(YI13N.COMPRESS_DATA, false))) {
                yi13n.getBuffer().commitDelete(rowIds);
            }
        } finally {
            setFlushOngoingFlag(false);
        }
    }

    public boolean doSend(JSONArray events, boolean compress) {
        return send(YI13N.getInstance().getConfigValue(YI13N.OVERRIDABLE_YQL_SERVER), events, compress,
                YI13NMetaData.getCachedBcookie());
    }

    /** Sends one event at once, to host if given, to samplingPercent of the calls. */
    public void logDirectEvent(long spaceId, ULTContext context, int samplingPercent, String bcookie, String host) {
        // nextInt(100) yields 0 to 99. With samplingPercent 25 the event is sent when the draw is
        // 0 to 24, about one call in four. A value of 0 never sends and a value of 100 or more
        // always does.
        if (random.nextInt(100) < samplingPercent) {
            Event event = new Event(Event.EventType.EVENT, spaceId, YI13N.EventPriority.INFO, context);
            String server = host != null ? host : YI13N.getInstance().getConfigValue(YI13N.OVERRIDABLE_YQL_SERVER);
            // Sent as a one-element array, uncompressed. The result is ignored, so a failed direct
            // event is lost.
            send(server, new JSONArray().put(event.toJSONObject()), false, bcookie);
        }
    }

    public void getBcookie(Handler handler) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(YI13N.BCOOKIE_HANDLER_FIELD, bcookie());
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    public void getBcookie(YI13N.GetBcookieCallback callback) {
        String bcookie = bcookie();
        if (callback != null) {
            // When YI13N has no context, bcookie() cannot store the minted cookie and returns "",
            // so the callback gets ERR_BC_NOT_AVAILABLE.
            callback.onCompleted(bcookie, ULTUtils.isEmpty(bcookie) ? YI13NError.ERR_BC_NOT_AVAILABLE : null);
        }
    }

    public static String toSHA1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte is written as two lowercase hex digits, so a SHA-1 gives 40
            // characters. An unsupported "UTF-8" would raise an IOException subclass.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        }
    }

    /** The stored B cookie; the first call mints one for this installation. */
    private String bcookie() {
        if (ULTUtils.isEmpty(YI13NMetaData.getCachedBcookie())) {
            // A random UUID without dashes, 32 hex characters. It is stored only when preferences
            // exist, which is why the cookie is read back rather than returned directly.
            YI13NMetaData.getInstance().setPromotedv4Bcookie(UUID.randomUUID().toString().replace("-", ""), null);
        }
        return YI13NMetaData.getCachedBcookie();
    }

    private boolean send(String server, JSONArray events, boolean compress, String bcookie) {
        YI13N yi13n = YI13N.getInstance();
        // Returning false keeps the rows buffered until a server is configured.
        if (ULTUtils.isEmpty(server)) {
            InternalLogger.log("YI13N Error: no beacon server set (" + YI13N.OVERRIDABLE_YQL_SERVER + "), events kept");
            return false;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject bp = new JSONObject(batchParams);
            // Put after the batch params, so these two values win over any batch param with the
            // same key.
            bp.put(YI13N.APP_NAME, yi13n.getConfigValue(YI13N.APP_NAME));
            bp.put(YI13N.YWA_PROJECT_ID, yi13n.getConfigValue(YI13N.YWA_PROJECT_ID));
            byte[] body = new JSONObject().put("bp", bp).put("q", events).toString().getBytes("UTF-8");

            // The USE_HTTPS config value, when set, overrides the default from getUseHTTPS().
            boolean https = yi13n.getConfigValueBoolean(YI13N.USE_HTTPS, yi13n.getUseHTTPS());
            conn = (HttpURLConnection) new URL((https ? "https://" : "http://") + server + PATH).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Cookie", cookies(bcookie));
            if (compress) {
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            // close() must come before getResponseCode(). For gzip it also writes the compressed
            // trailer, without which the body would be incomplete.
            OutputStream out = compress ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            if (yi13n.getConsoleLoggingEnabled()) {
                InternalLogger.log("YI13N: sent " + events.length() + " events, HTTP " + code);
            }
            // Only 2xx codes count as success. A redirect or an error code returns false, and the
            // events stay buffered.
            return code >= 200 && code < 300;
        } catch (IOException | JSONException e) {
            if (yi13n.getConsoleLoggingEnabled()) {
                InternalLogger.log("YI13N Error: upload failed, events kept: " + e);
            }
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds e.g. "B=abc; AO=def; k=v". "; " is added only when something comes before, and the
     * result is empty when there is no cookie at all.
     */
    private static String cookies(String bcookie) {
        StringBuilder sb = new StringBuilder();
        if (!ULTUtils.isEmpty(bcookie)) {
            sb.append("B=").append(bcookie);
        }
        String ao = YI13NMetaData.getInstance().getEffectiveAOCookie();
        if (!ULTUtils.isEmpty(ao)) {
            sb.append(sb.length() > 0 ? "; " : "").append("AO=").append(ao);
        }
        for (Map.Entry<String, String> e : YI13N.getInstance().getCookieJar().entrySet()) {
            sb.append(sb.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
