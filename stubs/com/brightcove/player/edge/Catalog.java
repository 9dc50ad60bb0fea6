/*
 * Stand-in for the Brightcove Player SDK's Catalog (the SDK is not served here). It looks a video
 * up by reference id on the Playback API at baseUrl ("accounts/{account}/videos/ref:{id}", the
 * policy key in the BCOV-Policy header, the extra parameters in the query), on a worker thread, and
 * hands the listener, on the main thread, a Video built from the reply (sources by delivery type,
 * cue points, custom fields, thumbnail) or the server's error message. The start and the tests point
 * baseUrl at the stub server, which serves stubs/data/brightcove/videos.json.
 */
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Catalog {

    /** The Playback API's base URL, ending in "/". */
    public static String baseUrl = "https://edge.api.brightcove.com/playback/v1/";

    private final String accountId;
    private final String policyKey;

    /**
     * The event emitter is ignored in this stub, which reports only to the listener; Brightcove's
     * Catalog uses the emitter it is given for its events.
     */
    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByReferenceID(String referenceId, VideoListener listener) {
        findVideoByReferenceID(referenceId, Collections.<String, String>emptyMap(), listener);
    }

    public void findVideoByReferenceID(final String referenceId, final Map<String, String> parameters, final VideoListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = null;
                String error;
                try {
                    StringBuilder url = new StringBuilder(baseUrl).append("accounts/").append(encode(accountId))
                            .append("/videos/ref:").append(encode(referenceId));
                    char separator = '?';
                    for (Map.Entry<String, String> p : parameters.entrySet()) {
                        url.append(separator).append(encode(p.getKey())).append('=').append(encode(p.getValue()));
                        separator = '&';
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("BCOV-Policy", policyKey);
                    int status = connection.getResponseCode();
                    String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    if (status == 200) {
                        video = toVideo(new JSONObject(body));
                        error = null;
                    } else {
                        error = errorMessage(status, body);
                    }
                } catch (IOException | JSONException | RuntimeException e) {
                    error = e.toString();
                }
                final Video found = video;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            listener.onVideo(found);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
            }
        }, "Catalog").start();
    }

    private static Video toVideo(JSONObject json) throws JSONException {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("id", json.getString("id"));
        properties.put("referenceId", json.optString("reference_id"));
        properties.put("name", json.optString("name"));
        properties.put("duration", json.optInt("duration"));
        if (json.has("thumbnail")) {
            properties.put("thumbnail", json.getString("thumbnail"));
        }
        HashMap<String, String> customFields = new HashMap<String, String>();
        JSONObject fields = json.optJSONObject("custom_fields");
        if (fields != null) {
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                customFields.put(key, fields.getString(key));
            }
        }
        properties.put("customFields", customFields);

        List<Source> sources = new ArrayList<Source>();
        JSONArray sourceArray = json.optJSONArray("sources");
        for (int i = 0; sourceArray != null && i < sourceArray.length(); i++) {
            JSONObject s = sourceArray.getJSONObject(i);
            DeliveryType type = DeliveryType.of(s.has("type") ? s.getString("type") : s.optString("container"));
            if (type != null && s.has("src")) {
                sources.add(new Source(s.getString("src"), type, toMap(s)));
            }
        }
        List<CuePoint> cuePoints = new ArrayList<CuePoint>();
        JSONArray cueArray = json.optJSONArray("cue_points");
        for (int i = 0; cueArray != null && i < cueArray.length(); i++) {
            JSONObject c = cueArray.getJSONObject(i);
            cuePoints.add(new CuePoint((int) Math.round(c.getDouble("time") * 1000), c.getString("type"), toMap(c)));
        }
        return new Video(properties, sources, cuePoints);
    }

    private static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** The Playback API answers an error with [{"error_code": ..., "message": ...}]. */
    private static String errorMessage(int status, String body) {
        try {
            JSONObject first = new JSONArray(body).getJSONObject(0);
            return first.optString("error_code") + ": " + first.optString("message");
        } catch (JSONException e) {
            return "HTTP " + status;
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
