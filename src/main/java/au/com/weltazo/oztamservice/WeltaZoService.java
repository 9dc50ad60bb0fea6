package au.com.weltazo.oztamservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeltaZo Video meter service implementation
 */
public class WeltaZoService {

    private static final String protocolVersion = "1.3.1";

    private static final String userAgent = "AndroidSDK";
    private static final String plugin = "native";

    /* Internal state */
    private Timer progressInterval;
    private Boolean _debugMode = false;
    private String currentState = STATE_CLEAR;
    private String serverTargetStaging = "://sdeliver.weltazo.com.au/api/meter";
    private String serverTargetProduction = "://deliver.weltazo.com.au/api/meter";
    /** The meter URL, when set (such as to a local server): it takes the place of the endpoint the constructor picks. */
    public static String meterUrl;

    /* Initialisation variables */
    private String vendorVersion = "unknown";	// Set from the constructor

    /* Control object variables */
    private String publisherId;		// Publisher ID received from the constructor or beginPlayback
    private String mediaType;		// Set from start/beginPlayback
    private String sessionId;			// Set from startSession
    private String mediaId;			// Set from start/beginPlayback
    private String url;				// Set from start/beginPlayback
    private float mediaDuration;				// Set from start/beginPlayback
    private JSONObject properties;	// Set from beginPlayback. Nulled when playback complete.

    private WeltaZoCallback callback;	// Set from beginPlayback. Nulled when playback complete.
    private Boolean beginFlag;		// Set when beginPlayback called, cleared when a session is started
    private double lastPosition;		// Set whenever an event is fired - read and written to for diffing, reset to 0 when playback complete.
    /**
     * Milliseconds between PROGRESS ticks while playing.
     */
    private long progressDelay = 60 * 1000; // Progress delay
    private String deviceType;		// Optional device type

    private String internalDeviceId;

    /**< Keys and values of custom properties added by the user */
    public static final String PROP_EPISODE_ID = "episodeId";
    public static final String PROP_SERIES_ID = "seriesId";
    public static final String PROP_ALT_MEDIA_ID = "altMediaId";
    public static final String PROP_SERIES_NAME = "seriesName";
    public static final String PROP_EPISODE_NAME = "episodeName";
    public static final String PROP_CHANNEL = "channel";
    public static final String PROP_CLASSIFICATION = "classification";
    public static final String PROP_DVB_TRIPLET = "dvbTriplet";
    public static final String PROP_POST_CODE = "postCode";
    public static final String PROP_PROGRAM_ID = "programId";
    public static final String PROP_PROGRAM_NAME = "programName";
    public static final String PROP_GENRE = "genre";
    public static final String PROP_DEMO1 = "demo1";
    public static final String PROP_DEMO2 = "demo2";
    public static final String PROP_DEMO3 = "demo3";
    public static final String PROP_DEVICE_ID = "deviceId";
    public static final String PROP_ORIGIN_MEDIA_ID = "originMediaId";
    public static final String PROP_CONNECTION_TYPE = "connectionType";
    public static final String PROP_STREAMING_TYPE = "streamingType";
    public static final String PROP_LATITUDE = "latitude";
    public static final String PROP_LONGITUDE = "longitude";
    public static final String PROP_ORIGINAL_SESSION_ID = "originalSessionId";
    public static final String PROP_USER1 = "usr1";
    public static final String PROP_USER2 = "usr2";
    public static final String PROP_USER3 = "usr3";

    /**
     * Whitelist for beginPlayback. Keys not listed here are logged and dropped.
     */
    private static final String[] VALID_PROPS = {
            PROP_ALT_MEDIA_ID, PROP_SERIES_ID, PROP_EPISODE_ID, PROP_SERIES_NAME,
            PROP_EPISODE_NAME, PROP_CHANNEL, PROP_CLASSIFICATION, PROP_DVB_TRIPLET,
            PROP_POST_CODE, PROP_PROGRAM_ID, PROP_PROGRAM_NAME, PROP_GENRE, PROP_DEMO1,
            PROP_DEMO2, PROP_DEMO3, PROP_DEVICE_ID, PROP_CONNECTION_TYPE, PROP_STREAMING_TYPE,
            PROP_LATITUDE, PROP_LONGITUDE, PROP_ORIGIN_MEDIA_ID,
            PROP_ORIGINAL_SESSION_ID, PROP_USER1, PROP_USER2, PROP_USER3
    };

    private static final String STATE_END = "END";
    private static final String STATE_LOADING = "LOADING";
    private static final String STATE_PLAYING = "PLAYING";
    private static final String STATE_PAUSED = "PAUSED";
    private static final String STATE_SEEKING = "SEEKING";
    private static final String STATE_ADVERTISEMENT = "PLAYING_AD";
    private static final String STATE_CLEAR = "CLEAR";
    private static final String STATE_AD_COMPLETE = "AD_COMPLETE";

    private static final String EVENT_TYPE_AD_BEGIN = "AD_BEGIN";
    private static final String EVENT_TYPE_AD_COMPLETE = "AD_COMPLETE";
    private static final String EVENT_TYPE_PROGRESS = "PROGRESS";
    private static final String EVENT_TYPE_BEGIN = "BEGIN";
    private static final String EVENT_TYPE_LOAD = "LOAD";
    private static final String EVENT_TYPE_COMPLETE = "COMPLETE";

    private RequestQueue _requestQueue;

    private String serverTarget;

    /**
     * Public Constructor to create the WeltaZo Service
     *
     * @param ctx               The current ApplicationContext
     * @param publisherId       The Publisher ID
     * @param vendorVersion     The vendor version
     * @param productionService Specifies whether we are using the production endpoint
     * @param verboseLogging    Enables verbose logging
     * @param useHTTPS          Controls whether we use HTTPS instead of HTTP
     * @param deviceType        Optional device type
     */
    public WeltaZoService(Context ctx, String publisherId, String vendorVersion, boolean productionService, boolean verboseLogging, boolean useHTTPS, String deviceType) {
        this.publisherId = publisherId;
        // set all our video details to null
        this.mediaType = null;
        this.sessionId = null;
        this.mediaId = null;
        this.url = null;
        this.mediaDuration = 0;
        this.properties = null;
        this.callback = null;
        this.beginFlag = false;
        this.lastPosition = 0;
        // Default progress delay
        this.progressDelay = 60 * 1000; // 60,000 = 1 minute

        this.vendorVersion = vendorVersion;
        this.deviceType = deviceType;

        // Persistent device ID, generated once and stored in the preferences
        SharedPreferences weltazoPreferences = ctx.getSharedPreferences("weltazo", Context.MODE_PRIVATE);
        // An empty default means no ID has been stored yet. The ID then survives restarts until
        // the app's preferences are cleared.
        this.internalDeviceId = weltazoPreferences.getString("a27e2eb13f36d845d35f06eff5781c66", "");
        if (this.internalDeviceId == "") {
            this.internalDeviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor savePreferences = weltazoPreferences.edit();
            savePreferences.putString("a27e2eb13f36d845d35f06eff5781c66", this.internalDeviceId);
            // commit() writes synchronously on the constructing thread.
            savePreferences.commit();
        }

        //Instantiate new queue
        this._requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());

        // The scheme is joined to a host string that already starts with "://".
        this.serverTarget = meterUrl != null ? meterUrl : (useHTTPS ? "https" : "http") + (productionService ? this.serverTargetProduction : this.serverTargetStaging);
        this._debugMode = verboseLogging;
    }

    /**
     * Constructor to create the WeltaZo Service with no deviceType and HTTPS set to true
     *
     * @param ctx               The current ApplicationContext
     * @param publisherId       The Publisher ID
     * @param vendorVersion     The vendor version
     * @param productionService Specifies whether we are using the production endpoint
     * @param verboseLogging    Enables verbose logging
     */
    public WeltaZoService(Context ctx, String publisherId, String vendorVersion, boolean productionService, boolean verboseLogging) {

        // Call the alternate constructor
        this(ctx, publisherId, vendorVersion, productionService, verboseLogging, true);
    }

    /**
     * Constructor to create the WeltaZo Service with no deviceType
     *
     * @param ctx               The current ApplicationContext
     * @param publisherId       The Publisher ID
     * @param vendorVersion     The vendor version
     * @param productionService Specifies whether we are using the production endpoint
     * @param verboseLogging    Enables verbose logging
     * @param useHTTPS          Controls whether we use HTTPS instead of HTTP
     */
    public WeltaZoService(Context ctx, String publisherId, String vendorVersion, boolean productionService, boolean verboseLogging, boolean useHTTPS) {

        // Call the alternate constructor
        this(ctx, publisherId, vendorVersion, productionService, verboseLogging, useHTTPS, "");
    }

    /*
     * Callback class to handle progress event.
     */

    public interface WeltaZoCallback {

        public double getMediaPosition();

    }

    /**
     * Progress event handler
     */
    public synchronized void onProgressFunction() {
        // This is called from the Timer thread, once per progressDelay.
        logMessage("Firing onProgress function");
        dispatchMeterEvents(EVENT_TYPE_PROGRESS);
    }


    /**
     * Get the protocol version.
     *
     * @return protocolVersion The hardcoded protocol version
     */
    public String getVersion() {
        return protocolVersion;
    }

    /* Video specific public functions ------------------------------------------------------------------ */

    /**
     * Generates a 4-char hex string.
     *
     * @return Random symbol string.
     */
    private String randomHexGroup() {

        // Adding 1 before multiplying by 0x10000 always yields 5 hex digits; the leading one is dropped.
        return Integer.toHexString((int) Math.floor((1 + Math.random()) * 0x10000)).substring(1);
    }

    /**
     * Produces the 8-4-4-4-12 hex layout, 32 hex digits in total, e.g.
     * 8d088ccc-1a2b-3c4d-5e6f-0123456789ab.
     */
    public String newSessionID() {

        // Note the dashes are outside the hexgroups. eg 8d08-8ccc
        return this.randomHexGroup() + this.randomHexGroup() + "-" + this.randomHexGroup() + "-" + this.randomHexGroup() + "-" + this.randomHexGroup() + "-" + this.randomHexGroup() + this.randomHexGroup() + this.randomHexGroup();
    }

    /**
     * Null until startSession has run.
     */
    public String getSessionID() {
        return this.sessionId;
    }

    /**
     * Utility function used to see what index of the property exists in `haystack`
     *
     * @param needle   The item to look for
     * @param haystack The array to look in
     * @return Item index of the needle
     */

    private static <T> int getIndexOfItem(T needle, T[] haystack) {
        // Matches by equals(). A null needle matches a null entry, and -1 means not found.
        for (int i = 0; i < haystack.length; i++) {
            if (haystack[i] != null && haystack[i].equals(needle)
                    || needle == null && haystack[i] == null) return i;
        }

        return -1;
    }

    /**
     * Calculates timezone offset in minutes.
     *
     * @returns int
     */
    private int getTimezoneOffset() {

        Date date = new Date();

        TimeZone timeZone = TimeZone.getDefault();
        // The offset is in milliseconds, divided to minutes and positive east of UTC, e.g. UTC+10
        // gives 600. It reflects daylight saving at the current instant.
        int timezoneintminutes = timeZone.getOffset(date.getTime()) / 60000;

        return timezoneintminutes;
    }

    /**
     * Starts a new session and sends the load event.
     *
     * @param mediaId       Unique ID for attached media.
     * @param url           Source URL.
     * @param mediaDuration Media duration.
     * @param mediaType     Media type value, "vod" or "live"
     */
    public synchronized void startSession(String mediaId, String url, float mediaDuration, String mediaType) {
        logMessage("startSession called");

        // A null media type is sent as "vod".
        this.mediaType = mediaType == null ? "vod" : mediaType;
        this.mediaId = mediaId;
        this.url = url;
        this.mediaDuration = mediaDuration;
        TimeZone.getDefault();
        // Every call gets a fresh session ID. beginFlag is cleared, so seek and resume are ignored
        // until beginPlayback runs.
        this.sessionId = this.newSessionID();
        this.beginFlag = false;

        // Set state and dispatch the load event - we will not be doing any pings after this, so no need to set a timer
        this.currentState = STATE_LOADING;
        // No callback is needed here, since LOAD is one of the events dispatchMeterEvents allows
        // without one.
        this.dispatchMeterEvents(EVENT_TYPE_LOAD);
    }

    /**
     * Inform the meter that playback of the video has started.
     *
     * @param publisherId   ID that identifies the publisher for meter metadata.
     * @param mediaId       Unique ID for attached media.
     * @param url           Source URL.
     * @param mediaDuration Media duration.
     * @param positionCallback  Callback function that can be called by the meter to check
     * the current media position.
     * @param properties  List of optional property name and value pairs to be added to the
     * meter post.
     * @param mediaType Media type value, "vod" or "live"
     */
    public synchronized void beginPlayback(String publisherId, String mediaId, String url, float mediaDuration, WeltaZoCallback positionCallback,
                              HashMap<String, String> properties, String mediaType) {
        logMessage("beginPlayback called");

        // Set this as our publisher ID
        this.publisherId = publisherId;

        // The PROGRESS dispatched here still uses the previous media's callback, IDs and URL,
        // because they are only replaced below. It closes out the old media's watched span. On a
        // fresh service the callback is null, so the CLEAR case sends nothing.
        switch (currentState) {

            case STATE_CLEAR:
                // Send a progress event.
                dispatchMeterEvents(EVENT_TYPE_PROGRESS);
                break;

            case STATE_PLAYING:
                // beginPlayback called while already playing - send a progress event.
                currentState = STATE_PLAYING;
                dispatchMeterEvents(EVENT_TYPE_PROGRESS);
                break;

            default:
                // Nothing to see here, move along
        }

        this.mediaType = mediaType == null ? "vod" : mediaType;
        this.mediaId = mediaId;
        this.url = url;
        this.mediaDuration = mediaDuration;
        // The wrapper floors to two decimals, e.g. 12.3456 becomes 12.34 and -1.234 becomes -1.24.
        // positionCallback must not be null, because it is called at the end of this method.
        this.callback = new WeltaZoCallback() {
            @Override
            public double getMediaPosition() {
                // Round the media position down to two decimal places
                return Math.floor(positionCallback.getMediaPosition() * 100) / 100;
            }
        };
        this.lastPosition = 0;

        // Set up standard properties that are handed in with this request.
        this.properties = new JSONObject();
        try {
            // deviceId goes in first. PROP_DEVICE_ID is in VALID_PROPS, so a caller-supplied
            // deviceId overwrites this generated one.
            this.properties.put(PROP_DEVICE_ID, this.internalDeviceId);
        } catch (JSONException e) {
            logMessage("Failed to set device ID.");
        }

        if (properties != null) {
            // Loop through any parameters we have been handed
            for (String key : properties.keySet()) {
                // Make sure that we only add KnownAPI parameters.
                if (getIndexOfItem(key, VALID_PROPS) > -1) {
                    try {
                        // Place in this.properties.
                        this.properties.put(key, properties.get(key));
                        logMessage("Property " + key + " value " + properties.get(key) + " has been stored");
                    } catch (JSONException e) {
                        logMessage("Property " + key + " value " + properties.get(key) + " failed with a JSON Exception");
                    }
                } else {
                    // Add a debug message we are ignoring it.
                    logMessage("Property " + key + " value " + properties.get(key) + " is not known, ignoring");
                }
            }
        }

        // Change state to playing, send a begin event, set begin flags, start progress timer.
        currentState = STATE_PLAYING;
        dispatchMeterEvents(EVENT_TYPE_BEGIN);
        beginFlag = true;
        // This is read after the BEGIN dispatch, which always reports 0 to 0. The first PROGRESS
        // then measures from the position where playback actually began, not from zero.
        this.lastPosition = callback.getMediaPosition();
        startProgressTimers();
    }

    /**
     * Informs the meter that playback of the video has stopped.
     */
    public synchronized void haltProgress() {
        logMessage("haltProgress called");

        // Only a PLAYING session can be halted. The PROGRESS below is skipped if the position has
        // not moved.
        if (currentState != STATE_PLAYING) {
            logMessage("haltProgress called when state was " + currentState + ", ignoring");
            return;
        }
        // Set state to Paused, fire a progress event and cancel the timers
        currentState = STATE_PAUSED;
        // The state is changed before dispatching so the event is built in the PAUSED state.
        dispatchMeterEvents(EVENT_TYPE_PROGRESS);
        stopProgressTimers();
    }

    /**
     * Informs the meter that playback of the video has resumed.
     */
    public synchronized void resumeProgress() {
        logMessage("resumeProgress called");

        // No event is sent on resume. lastPosition still holds the position from the pause or ad,
        // so the next PROGRESS covers from there. A resume while SEEKING is ignored until
        // seekComplete runs.
        if (beginFlag && (currentState == STATE_AD_COMPLETE || currentState == STATE_PAUSED)) {
            // Resumption from a paused state. set the state to playing and start the timers
            currentState = STATE_PLAYING;
            startProgressTimers();
        } else {
            // Add a debug message that we're ignoring the call.
            logMessage("resumeProgress called at invalid state " + currentState + " and beginFlag " + beginFlag + ", ignoring");
        }

    }

    /**
     * Informs the meter that the playback position has moved.
     * Note that there may be more than one seekBegin before a seekComplete is called.
     */
    public synchronized void seekBegin() {
        logMessage("seekBegin called");
        // Disregard if begin has not been called, or if we're playing an advert, seeking or in a non-playback state
        if (!beginFlag || currentState == STATE_ADVERTISEMENT || currentState == STATE_SEEKING || currentState == STATE_CLEAR ||  currentState == STATE_LOADING || currentState == STATE_AD_COMPLETE || currentState == STATE_END) {
            logMessage("Ignoring seekBegin call - state is " + currentState + " and begin flag is " + beginFlag);
        } else {
            // Set state as seeking, fire a progress event, stop the timers
            currentState = STATE_SEEKING;
            dispatchMeterEvents(EVENT_TYPE_PROGRESS);
            stopProgressTimers();
        }
    }

    /**
     * Informs the meter that the seek position has finished.
     */
    public synchronized void seekComplete() {
        logMessage("seekComplete called");
        // Expect state seeking. If we arent in this, just exit the function
        if (currentState != STATE_SEEKING) {
            logMessage("Ignoring seekComplete call - state is not seeking or paused, but rather " + currentState);
        } else {
            // Set the state as paused.
            currentState = STATE_PAUSED;
            // The seek target is recorded without sending an event, so the jump is not counted as
            // viewing. The state becomes PAUSED, so resumeProgress must be called to restart the
            // timer.
            if (this.callback != null) {
                // Note the position so the next event reports it as its 'from' position
                this.lastPosition = callback.getMediaPosition();
            } else {
                logMessage("Error on seek complete: No media position function defined!");
            }
        }
    }

    /**
     * Informs the meter that an advertisement break has begun.
     */
    public synchronized void adBegin() {
        logMessage("adBegin called");

        // Accepted from LOADING, PLAYING, PAUSED, AD_COMPLETE and END. The preceding PROGRESS is
        // sent only once playback has begun and not ended.
        if (currentState == STATE_ADVERTISEMENT || currentState == STATE_SEEKING || currentState == STATE_CLEAR) {
            logMessage("Ignoring adBegin - state is " + currentState);
        } else {
            // Fire a progress event if playback has begun and not ended
            if (beginFlag && currentState != STATE_END) {
                dispatchMeterEvents(EVENT_TYPE_PROGRESS);
            }
            // Set the advertisement state, stop the progress timers, fire the ad begin event
            currentState = STATE_ADVERTISEMENT;
            stopProgressTimers();
            // AD_BEGIN is sent even without a callback. With a callback it also moves lastPosition
            // to the current position.
            dispatchMeterEvents(EVENT_TYPE_AD_BEGIN);
        }
    }

    /**
     * Informs the meter that an advertisement break has ended.
     */
    public synchronized void adComplete() {
        logMessage("adComplete called");

        if (currentState != STATE_ADVERTISEMENT) {
            logMessage("Ignoring adComplete - state is " + currentState);
        } else {
            // Fire the ad complete event and set the state to AD complete
            dispatchMeterEvents(EVENT_TYPE_AD_COMPLETE);
            // The timer is not restarted here. Playback only counts again after resumeProgress,
            // which accepts AD_COMPLETE.
            currentState = STATE_AD_COMPLETE;
        }
    }

    /**
     * Stops metering of the current video.
     */
    public synchronized void stop() {
        logMessage("stop called");

        // If we are already ended or in the clear, do not send an event
        if (currentState == STATE_END || currentState == STATE_CLEAR) {
            logMessage("stop call ignored - state is " + currentState);
            // don't go any further
        } else {
            // If we are playing. do a progress event.
            if (currentState == STATE_PLAYING) {
                // Only PLAYING needs a closing PROGRESS, since pause, seek and ad transitions
                // already sent one. stop keeps the callback, properties and beginFlag. Because the
                // state becomes END, a later complete() is ignored and no COMPLETE event is sent.
                dispatchMeterEvents(EVENT_TYPE_PROGRESS);
            }
            // Stop all timers, set state to end
            stopProgressTimers();
            currentState = STATE_END;
        }
    }


    /**
     * Resets all metering variables for new video.
     */
    public synchronized void complete() {
        logMessage("complete called");

        // If we are already ended or in the clear, do not send an event
        if (currentState == STATE_END || currentState == STATE_CLEAR) {
            logMessage("complete call ignored - state is " + currentState);
            // don't go any further
        } else {
            // If we are playing. do a progress event.
            if (currentState == STATE_PLAYING) {
                dispatchMeterEvents(EVENT_TYPE_PROGRESS);
            }
            // Stop all timers, set state to end, fire a complete event, set the last position to zero and reset the callback and the properties
            stopProgressTimers();
            currentState = STATE_END;
            // COMPLETE has to be dispatched before the callback is nulled below. Without a
            // callback, dispatchMeterEvents drops every event except LOAD, AD_BEGIN and
            // AD_COMPLETE, so reversing the order would silently lose the COMPLETE event.
            dispatchMeterEvents(EVENT_TYPE_COMPLETE);
            this.lastPosition = 0;
            this.callback = null;
            this.properties = null;
        }
    }


    /**< Starts up the progress timer when playing, restarting it if already running. */
    void startProgressTimers() {
        logMessage("startProgressTimers called");
        // Timers only run in PLAYING, so callers must set the state before calling this.
        if (currentState == STATE_PLAYING) {
            // Cancelling first keeps two timers from firing PROGRESS in parallel when start is
            // called twice.
            if (progressInterval != null) {
                progressInterval.cancel();
            }
            progressInterval = new Timer();
            // The first tick fires after one full progressDelay, not immediately. Ticks run on the
            // Timer's own background thread, not the caller's.
            progressInterval.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onProgressFunction();
                }
            }, progressDelay, progressDelay);
        }
    }

    /**< Stops the progress timer if it is running. */
    void stopProgressTimers() {
        logMessage("stopProgressTimers called");
        if (progressInterval != null) {
            progressInterval.cancel();
        }
        // A cancelled Timer cannot be rescheduled, so startProgressTimers always builds a new one.
        progressInterval = null;
    }

    /**
     * Function to dispatch public meter events
     */
    synchronized void dispatchMeterEvents(String eventType) {
        double currentpos = 0;

        // Without a callback, only LOAD and ad events can be sent
        if (this.callback == null) {
            if (eventType != EVENT_TYPE_LOAD && eventType != EVENT_TYPE_AD_BEGIN && eventType != EVENT_TYPE_AD_COMPLETE) {
                logMessage("dispatchMeterEvents(): No media position function is set and this is not a load event");
                return;
            }
        } else {
            // Skip setting the current position if this is a begin playback event.
            if (eventType != EVENT_TYPE_BEGIN) {
                // BEGIN keeps currentpos at 0, so its event always reads from 0 to 0.
                currentpos = callback.getMediaPosition();
            }
        }

        // If this is a load event, move the 'from' and 'to' positions to zero.
        if (eventType == EVENT_TYPE_LOAD) {
            // LOAD is sent before any callback exists, so both positions are forced to 0.
            this.lastPosition = currentpos = 0;
        }

        // Work out current timestamp in the right format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The timestamp is formatted in UTC, matching the literal 'Z' in the pattern.
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        Date now = new Date();

        try {
            // Set up and complete the event object.
            JSONObject eventObject = new JSONObject();
            eventObject.put("timestamp", sdf.format(now));
            eventObject.put("event", eventType);
            double from = this.lastPosition;
            double to = currentpos;
            eventObject.put("fromPosition", from); // Note - we dont want to cast this as a float
            this.lastPosition = currentpos;
            eventObject.put("toPosition", to); // note we do not want to cast this as a float.

            // Check to see if we should even bother sending the event.
            if (eventType == EVENT_TYPE_PROGRESS && Double.compare(from, to) == 0) {
                // From and to are the same. Do not fire a progress event
                logMessage("Ignoring progress event - to and from position are the same: " + eventObject.get("toPosition"));
            } else {
                // Set up the main postData object and insert the event in.
                JSONObject postData = new JSONObject();
                postData.put("protocolVersion", protocolVersion);
                postData.put("vendorVersion", this.vendorVersion);
                postData.put("plugin", plugin);
                // The envelope and event share the same instant, so both timestamps are identical.
                postData.put("timestamp", sdf.format(now));
                postData.put("sessionId", this.sessionId);
                postData.put("timezoneOffset", getTimezoneOffset());
                postData.put("publisherId", this.publisherId);
                postData.put("mediaId", this.mediaId);
                postData.put("mediaType", this.mediaType);
                postData.put("mediaDuration", this.mediaDuration);
                postData.put("url", this.url);

                // Adds the event into the main post data
                JSONArray events = new JSONArray();
                events.put(eventObject);
                postData.put("events", events);

                // Only adds custom properties on a BEGIN call
                if (eventType == EVENT_TYPE_BEGIN) {
                    // Custom properties travel only with BEGIN, when they have just been rebuilt.
                    postData.put("properties", this.properties);
                }

                // Sets up a useragent JSON object from the device details and adds it to the post data
                try {
                    JSONObject ua = new JSONObject();
                    ua.put("browser", plugin);                                  // Always set this to our 'plugin' name
                    ua.put("os", "Android");
                    String manufacturer = android.os.Build.MANUFACTURER;
                    String model = android.os.Build.MODEL;
                    // This avoids repeating the maker when the model string already starts with
                    // it. Otherwise the platform is sent as "maker model".
                    if (model.startsWith(manufacturer)) {
                        ua.put("platform", model);
                    } else {
                        ua.put("platform", manufacturer + " " + model);
                    }
                    ua.put("version", android.os.Build.VERSION.RELEASE);

                    // The shorter constructors pass "", so no deviceType is sent for them.
                    if (this.deviceType != "") {
                        ua.put("deviceType", this.deviceType);
                    }

                    postData.put("userAgent", ua);
                } catch (JSONException e) {
                    logMessage("Unable to setup useragent object");
                }

                // Both listeners are empty. A failed post is only retried by the policy below and
                // is never reported back to the caller or the log.
                final JsonObjectRequest postObj = new JsonObjectRequest(serverTarget, postData, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
                // Volley adds the multiplier times the current timeout on each retry. The attempts
                // therefore time out after 10 s, 28 s, 78.4 s and 219.52 s, four tries in all.
                postObj.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.8f));
                // The queue posts asynchronously, so this method returns before the request is
                // sent.
                this._requestQueue.add(postObj);

                logMessage("Dispatching : " + postData.toString());
            }


        } catch (JSONException jsonex) {
            logMessage("JSONException " + jsonex.getMessage());
        }

    }

    /**< Write messages to the console when debugging is turned ON. */
    private void logMessage(String message) {
        // Messages go to the global java.util.logging logger, and only when verbose logging was
        // requested.
        if (this._debugMode) {
            Date logDate = new Date();
            String dateString = logDate.toString() + " : ";
            Logger.getGlobal().log(Level.INFO, dateString + message);
        }

    }
}
