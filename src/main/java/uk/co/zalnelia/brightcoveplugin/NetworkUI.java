/*
 * Sends playback analytics to a stats backend as POST requests that carry all their data in the
 * query string. One shared instance is created lazily by getInstance and holds four things: a
 * Volley request queue, a device description sent as the agent parameter, a live flag, and an
 * optional-parameter string saved from the last media metadata event. Setting up the instance also
 * starts a background lookup of the advertising ID, so requests built before that lookup finishes
 * send an empty advertisingId. Each API method builds its URL, percent-encodes parentheses,
 * appends the saved extras and queues the request under its own tag.
 */
package uk.co.zalnelia.brightcoveplugin;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class NetworkUI {

    /**
     * Base endpoints for the three kinds of request; each API method parses one of these and
     * appends its query parameters.
     */
    public static  String kURLPLAYEREVENT = "https://stats.tracker.example/api/playerevent/";
    public static  String kURLPLAYER = "https://stats.tracker.example/api/player/";
    public static  String kURLAdvertisement = "https://stats.tracker.example/api/advertisement/";
    public static  String PARTNER_ID = "brightcove";
    /**
     * Event names sent as the event parameter; MEDIA_METADATA is the one that makes PlayerEventAPI
     * keep its extra parameters for later requests.
     */
    public static  String MEDIA_START = "player_start";
    public static  String PLAYER_PLAYER_COMPLETED = "player_play_completed";
    public static  String COMPLETION = "completion";
    public static  String MEDIA_METADATA = "media_metadata";
    private static  NetworkUI instance = null;
    /**
     * Set by initInstance before the constructor runs, because the constructor and getRequestQueue
     * both read it.
     */
    private static Context mCtx;
    /**
     * Written by the background lookup and read when requests are built, hence volatile; it stays
     * empty if the lookup fails or has not finished.
     */
    private static volatile String _AAID = "";
    RequestQueue mRequestQueue;
    private  String _userAgent;
    private Boolean _isLive = false;
    /**
     * Extra query string saved from the last media_metadata event. Until then it is empty; once
     * set, it is appended to every later request of all three kinds, with key_number and duration
     * renamed to opt1 and opt2.
     */
    private  String _optionalParameters;
    public  static  final String TAG = NetworkUI.class.getSimpleName();

    private NetworkUI() {
        // The constructor depends on mCtx already being assigned, because getRequestQueue builds
        // the queue from it.
        _userAgent = userAgent(mCtx);
        _optionalParameters = "";
        mRequestQueue = getRequestQueue();
    }

    /**
     * Initialising the `NetworkUI` class (singleton) instance
     * @param context This context will be referenced across the different requests sent to the back end,
     *                so the Application context is a good choice to avoid a memory leak.
     */
    static void initInstance (Context context) {
        mCtx = context;
        instance = new NetworkUI();
        // Runs the advertising ID lookup on a background thread because getAdvertisingIdInfo
        // blocks and cannot be called on the main thread; the listed exceptions end in the empty
        // catch and leave _AAID unchanged.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = null;
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        Log.d(TAG, "AdvertisingIdClient.Info isLimitAdTrackingEnabled-> " + adInfo.isLimitAdTrackingEnabled());
                        Log.d(TAG, "AdvertisingIdClient.Info getId -> " + adInfo.getId());
                        _AAID = adInfo.getId();
                    }
                } catch (IOException | GooglePlayServicesRepairableException
                        | GooglePlayServicesNotAvailableException exception) {
                }
            }
        });
    }

    /**
     * Builds the string only from Build fields and does not read ctx, giving for example "Android;
     * Brand: x; Product: y; OS: 13".
     */
    public static String userAgent (Context ctx) {
        return "Android" + "; " + "Brand: " + Build.BRAND + "; " + "Product: " + Build.PRODUCT + "; " + "OS: " + Build.VERSION.RELEASE;
    }

    /**
     * Created lazily from the application context, so the queue does not hold on to whatever
     * context was passed in.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing before the queue exists, and cancels only the requests whose tag equals the
     * given object.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static NetworkUI getInstance(Context con) {
        if (instance == null) {
            initInstance(con);
        }
        return instance;
    }

    /**
     * Returns 40 characters, each picked from the 62-character alphabet; Math.random() is below 1,
     * so the index is at most 61 and charAt stays in range.
     */
    public static String generateRandomBase62() {
        String base62 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        String randomStr = "";
        while (randomStr.length()<40) {
            int rand = (int) (Math.random() * 62.0);
            char mychar = base62.charAt(rand);
            randomStr += mychar;
        }
        return randomStr;
    }

    /**
     * Sending view across to the API using this method - this will be usually be the first call sent to the backend.
     */
    public void PlayerAPI(String strSessionID, String strRandomSession, String playerID, String publicID, int startTime, boolean isFull, String analyticsId) {

        // The start time is sent as raw minutes here instead of through getStartTimeForParam, so
        // 120 seconds becomes "2.0" here but "2" in the other two request kinds.
        String uri = Uri.parse(kURLPLAYER)
                .buildUpon()
                .appendQueryParameter("publicId", publicID)
                .appendQueryParameter("sessionId", strSessionID)
                .appendQueryParameter("randomSessionKey", strRandomSession)
            .appendQueryParameter("startTime", String.valueOf(startTime / 60f))
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("partnerId", PARTNER_ID)
                .appendQueryParameter("agent", _userAgent)
                .appendQueryParameter("playerId", playerID)
                .appendQueryParameter("analyticsId", analyticsId)
                .appendQueryParameter("advertisingId", _AAID)
                .appendQueryParameter("isLive", String.valueOf(getIsLive()))
                .build().toString();

        // The Uri builder leaves parentheses unencoded, so they are replaced afterwards; anything
        // appended after this line is not touched by it.
        uri = uri.replace("(", "%28").replace(")", "%29");
        // The renaming is written back into the field, so it persists, and it replaces substrings
        // anywhere in the string; for example "duration=300" becomes "opt2=300".
        if (_optionalParameters.length() > 0) {
            _optionalParameters = _optionalParameters.replace("key_number", "opt1");
            _optionalParameters = _optionalParameters.replace("duration", "opt2");
            uri += "&" + _optionalParameters;
        }
        Log.d(TAG, "uri -> " + uri);
        // Sent as a POST with no body; success and failure are only logged.
        StringRequest strReq = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        //Adding request to request queue
        addToRequestQueue(strReq, "Player");
    }


    public void PlayerEventAPI(String strSessionID, String strRandomSession, String playerID, String publicID, int startTime, boolean isFull, String analyticsId, String event, String extraParam) {

        String st = getStartTimeForParam(startTime);

        String uri = Uri.parse(kURLPLAYEREVENT)
                .buildUpon()
                .appendQueryParameter("publicId", publicID)
                .appendQueryParameter("sessionId", strSessionID)
                .appendQueryParameter("randomSessionKey", strRandomSession)
                .appendQueryParameter("startTime", st)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("partnerId", PARTNER_ID)
                .appendQueryParameter("agent", _userAgent)
                .appendQueryParameter("playerId", playerID)
                .appendQueryParameter("event", event)
                .appendQueryParameter("analyticsId", analyticsId)
                .appendQueryParameter("advertisingId", _AAID)
                .appendQueryParameter("isLive", String.valueOf(getIsLive()))
                .build().toString();

        // For a media_metadata event the extra parameters are also stored, and then appended again
        // below, so that request carries the pairs twice: first with their original names, then
        // with renamed keys.
        if (extraParam != null && extraParam.length() > 0) {
            uri += "&" + extraParam;
            if (event.equals(MEDIA_METADATA)) {
                _optionalParameters = extraParam;
            }
        }
        // The parenthesis encoding happens after extraParam is appended, so it covers extraParam
        // too, but not the saved optional parameters added next.
        uri = uri.replace("(", "%28").replace(")", "%29");
        if (_optionalParameters.length() > 0) {
            _optionalParameters = _optionalParameters.replace("key_number", "opt1");
            _optionalParameters = _optionalParameters.replace("duration", "opt2");
            uri += "&" + _optionalParameters;
        }
        Log.d(TAG, "uri -> " + uri);
        StringRequest strReq = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        //Adding request to request queue
        addToRequestQueue(strReq, "PlayerEvent");
        

    }

    /**
     * Passes an empty extra string, so nothing is appended besides any saved optional parameters.
     */
    public void PlayerEventAPI(String sessionID, String randomSessionKey, String playerID,String publicID, int startTime, boolean isFull, String analyticsId, String event) {
    	PlayerEventAPI(sessionID, randomSessionKey, playerID, publicID,startTime, isFull, analyticsId, event, "");
    }
    
    /**
     * Builds an ad request with the ad's id as publicId and the content's id as parentPublicId;
     * unlike the other two kinds, it has a percentile parameter and no isLive parameter.
     */
    public void PlayerAdAPI(String strSessionID, String strRandomSession, String playerID, String publicID, String parentPublicID, int percentile, int startTime, String analyticsId, String eventName) {

        String st = getStartTimeForParam(startTime);
        String uri = Uri.parse(kURLAdvertisement)
                .buildUpon()
                .appendQueryParameter("publicId", publicID)
                .appendQueryParameter("parentPublicId", parentPublicID)
                .appendQueryParameter("sessionId", strSessionID)
                .appendQueryParameter("randomSessionKey", strRandomSession)
                .appendQueryParameter("startTime", st)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("partnerId", PARTNER_ID)
                .appendQueryParameter("agent", _userAgent)
                .appendQueryParameter("playerId", playerID)
                .appendQueryParameter("event", eventName)
                .appendQueryParameter("analyticsId", analyticsId)
                .appendQueryParameter("advertisingId", _AAID)
                .appendQueryParameter("percentile", String.valueOf(percentile))
                .build().toString();

        uri = uri.replace("(", "%28").replace(")", "%29");

        if (_optionalParameters.length() > 0) {
            _optionalParameters = _optionalParameters.replace("key_number", "opt1");
            _optionalParameters = _optionalParameters.replace("duration", "opt2");
            uri += "&" + _optionalParameters;
        }
        Log.d(TAG, "uri -> " + uri);
        StringRequest strReq = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        //Adding request to request queue
        addToRequestQueue(strReq, "PlayerAd");


    }

    /**
     * Below 60 seconds the start time is sent as fractional minutes, and from 60 up as whole
     * minutes rounded down. For example, 30 gives "0.5" and 90 gives 1.5, sent as "1". The float
     * quotient is widened to double, so 20 gives "0.3333333432674408".
     */
    private String getStartTimeForParam(int startTime) {
        double st = startTime / 60f;
        Log.v(TAG, "st = " + st);
        String res = startTime < 60 ? String.valueOf(st) : String.valueOf((int)st);
        return res;
    }

    /**
     * Reads the flag shared by every caller of the singleton; it is sent as isLive on player and
     * player-event requests.
     */
    public Boolean getIsLive() {
        return _isLive;
    }

    /**
     * Every ZalneliaAnalytics using this singleton shares this flag, so the last value set
     * applies to all of them.
     */
    public void setIsLive(Boolean _isLive) {
        this._isLive = _isLive;
    }

    public String get_userAgent() {
        return _userAgent;
    }

    /**
     * Replaces the device string for all later requests from the shared instance.
     */
    public void set_userAgent(String ua) {
        _userAgent = ua;
    }
}
