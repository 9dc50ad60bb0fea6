package uk.co.zalnelia.brightcoveplugin;

import android.content.Context;
import android.util.Log;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Component;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.android.gms.iid.InstanceID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Emits(events={"willInterruptContent", "willResumeContent", "adBreakStarted", "adStarted", "adProgress", "adCompleted", "adBreakCompleted", "adError"})
@ListensFor(events={"play", "*", "completed", "cuePoint", "didPause", "didPlay", "didSeekTo", "didSetSource", "didSetVideo", "didStop", "progress"})
public class ZalneliaAnalytics extends AbstractComponent implements Component {

    private BrightcoveVideoView bvVideoView;
    // Fractions of the duration at which a completion event is sent. setUpCompletionRatePositions
    // turns them into whole seconds.
    private static final Double[] completionRatePositions = {0.01, 0.25, 0.5, 0.75, 0.95};
    Context mContext;
    float triggered_time;
    String strSessionID;
    String strVideoID = "null";
    String strRandomSessionKey;
    String strPlayerID;
    String strAnalyticsId;
    boolean isFirstTick;
    NetworkUI networkui;
    private int _prevCompletePoint = 0;
    HashMap<String, String> mediaMetadata = new HashMap<>();
    private Map<Integer, String> completionTrackPoints = new HashMap<>(); // this stores the time, in seconds, and its corresponding completion value (See completionRatePositions)
    private ArrayList<String> trackableCustomFields = new ArrayList<>(); // list of the custom fields that can be tracked.
    private ArrayList<Integer> allowedPercentile = new ArrayList<>();   // for ad tracing (progress %)
    public static final String TAG = ZalneliaAnalytics.class.getSimpleName();

    public ZalneliaAnalytics(Context con, BrightcoveVideoView view, String playerId, String analytiscId, Boolean isLive) {
        super(view.getEventEmitter(), ZalneliaAnalytics.class);
        allowedPercentile.add(0);
        allowedPercentile.add(25);
        allowedPercentile.add(50);
        allowedPercentile.add(75);
        allowedPercentile.add(100);

        bvVideoView = view;
        strPlayerID = playerId;
        // Each component gets a fresh random key. The session id is taken from InstanceID.
        strRandomSessionKey = NetworkUI.generateRandomBase62();
        strSessionID = InstanceID.getInstance(con).getId();
        strAnalyticsId = analytiscId;
        networkui = NetworkUI.getInstance(con);
        // NetworkUI is a singleton, so this live flag also applies to any other component using
        // it.
        networkui.setIsLive(isLive);
        initializeListeners();
        triggered_time = 0f;
        mContext = con;
    }

    public void setUserAgent(String ua) {
        if (networkui != null)
            networkui.set_userAgent(ua);
    }

    /**
     * Setting the custom metadata fields that can be tracked.
     * By default, duration will be automatically tracked
     * @param trackableCustomFields
     */
    public void setTrackableCustomFields(ArrayList<String> trackableCustomFields) {
        // The list is kept, not copied, so later changes the caller makes to it take effect on the
        // next video.
        this.trackableCustomFields = trackableCustomFields;
    }

    /**
     * Initialising listeners on ComponentList
     */
    private void initializeListeners() {
        this.addListener("didSetVideo", new OnDidSetVideoListener());
        this.addListener("completed", new OnCompletedListener());
        this.addListener("progress", new OnProgressListener());
        this.addListener("didPlay", new OnPlay());
        this.addListener("*", new OnAny());
    }

    // Maps each fraction to a whole second. A 200 s video gives 2, 50, 100, 150 and 190 → "1",
    // "25", "50", "75", "95". Colliding seconds keep the last fraction: a 3 s video gives 1 → "50"
    // and 2 → "95". A zero or missing duration adds nothing.
    private void setUpCompletionRatePositions(Video v) {

        if (v != null && v.getDuration() > 0) {
            // getDuration is in milliseconds.
            int duration = (int) Math.floor(v.getDuration() / 1000);
            for (Double p : completionRatePositions) {
                Integer sec = (int)Math.floor(duration * p);
                // seconds can not be 0
                sec = sec == 0 ? 1 : sec;
                Log.v(TAG, "completionTrackPoint = " + sec);
                completionTrackPoints.put(sec, String.valueOf((int) Math.floor(p * 100)));

            }
        }
    }


    @SuppressWarnings("WeakerAccess")
    private boolean isCompletionPoint(int cur) {
        return completionTrackPoints.containsKey(cur);
    }

    private void sendCompleteEvent(int cur) {
        String completionRate = completionTrackPoints.get(Integer.valueOf(cur));
        Log.v(TAG, "completionRate = " + completionRate);
        networkui.PlayerEventAPI(strSessionID, strRandomSessionKey, strPlayerID, strVideoID, cur, false, strAnalyticsId, NetworkUI.COMPLETION, "completionRate=" + completionRate);
    }

    /**
     * Allowing users to add there own custom metadata to each different video
     *
     * @param key  For example, could be "Category"
     * @param value For example, could be "News"
     * @return Bool for if the addition of the custom metadata was successful or not.
     */
    public boolean addMediaMetadata(String key, String value){

        // Holds at most 10 fields, and the first value for a key wins. duration is added after the
        // custom fields, so it is dropped when they already fill all 10. A custom field named
        // duration keeps its own value.
        if (mediaMetadata.size() < 10 && !mediaMetadata.containsKey(key)) {
            // we add only if we have fewer than 10 fields and the key is not already present
            mediaMetadata.put(key, value);
            return true;
        }
        return false;
    }

    /**
     * Sending the details of the video media metadata
     * For example, if a custom metadata field is "Category", and its user inputted value is "News", the query parameter Category=News is appended to the request.
     */
    public void onMediaMetadata() {

        // Nothing is sent when there is no metadata.
        if (mediaMetadata.isEmpty()) {
            return;
        }

        try {
            StringBuilder sb = new StringBuilder();

            // Keys and values are URL-encoded. Pair order follows HashMap iteration and is not
            // fixed.
            for (Map.Entry<String, String> e : mediaMetadata.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.
                        append(URLEncoder.encode(e.getKey(), "UTF-8")).
                        append('=').
                        append(URLEncoder.encode(e.getValue(), "UTF-8"));

            }
            Log.d(TAG, "onMediatMetadata -> " + sb.toString());
            // Sent as a media_metadata event, so NetworkUI also stores this string and appends it
            // to every later request.
            networkui.PlayerEventAPI(strSessionID, strRandomSessionKey, strPlayerID, strVideoID, 0, false, strAnalyticsId, NetworkUI.MEDIA_METADATA, sb.toString());
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Tracking the ad at a specific percentile
     * Should be sent at 0, 25, 50, 75 & 100 percentiles of an ad
     * @param adInfo Key-value pair of the ad's info. At least one key-value pair must contain the "id" field. This "id" field contains the ad's id.
     * @param percentile The percentage of the ad has been watched, eg 10, 25, 50, 75, 100 (only the default percentage's [0,25,50,75,100] will be observed)
     */
    public void trackAd(HashMap<String, String> adInfo, int percentile) {

        // Only 0, 25, 50, 75 and 100 are sent. Other percentiles, maps without "id", and an empty
        // id are ignored. adInfo must not be null.
        if (!allowedPercentile.contains(percentile) || !adInfo.containsKey("id"))
            return;

        String id = adInfo.get("id");
        if (!id.isEmpty()) {
            // The ad id goes out as publicId and the current video id as parentPublicId. The time
            // is the last progress mark sent, not the current playhead.
            this.networkui.PlayerAdAPI(this.strSessionID, this.strRandomSessionKey, strPlayerID, id, strVideoID, percentile, Math.round(triggered_time), strAnalyticsId, "completion");
        }
    }
    /**
     * Tracking the ad of a user clicking on the ad
     * @param adInfo Key-value pair of the ad's info. At least one key-value pair must contain the "id" field. This "id" field contains the ad's id.
     * @param percentile The percentage of the ad that was watched before the click, eg 10, 25, 50, 75, 100 (only the default percentage's [0,25,50,75,100] will be observed)
     */
    public void onAdClick(HashMap<String, String> adInfo, int percentile) {

        if (!allowedPercentile.contains(percentile) || !adInfo.containsKey("id"))
            return;

        String id = adInfo.get("id");
        if (!id.isEmpty()) {
            this.networkui.PlayerAdAPI(this.strSessionID, this.strRandomSessionKey, strPlayerID, id, strVideoID, percentile, Math.round(triggered_time), strAnalyticsId,"click");
        }
    }

    /**
     * OnDidSetVideoListener:
     * - this fires when the video being played is changed
     * - here we are initializing various tracking variables and also sending a player start event
     */
    @SuppressWarnings("unchecked")
    private class OnDidSetVideoListener implements EventListener {

        @Override
        public void processEvent(Event event) {
    		Log.d(TAG, "OnDidSetVideoListener -> " + event.properties);

            // Metadata and completion points from the previous video are cleared before the new
            // ones are collected.
            Video v = bvVideoView.getCurrentVideo();
            mediaMetadata.clear();
            // Only fields named in trackableCustomFields are copied, subject to the 10-field cap
            // in addMediaMetadata.
            if (v.getProperties().containsKey("customFields")) {
                HashMap<String, String> customFieds = (HashMap<String, String>) v.getProperties().get("customFields");
                for (String cf : trackableCustomFields) {
                    if (customFieds.containsKey(cf)) {
                        Log.d(TAG, "OnDidSetVideoListener  -> " + cf + " -> " + customFieds.get(cf));
                        addMediaMetadata(cf, customFieds.get(cf));
                    }
                }
            }
            int videoDuration = (int) Math.floor(v.getDuration()/1000);
            addMediaMetadata("duration", String.valueOf(videoDuration));
            strVideoID = v == null ? "null" : v.getId();
            isFirstTick = true;
            completionTrackPoints.clear();
            setUpCompletionRatePositions(v);
            // The start event goes out before the metadata event.
            networkui.PlayerEventAPI(strSessionID, strRandomSessionKey, strPlayerID, strVideoID, 0, false, strAnalyticsId, NetworkUI.MEDIA_START);
            onMediaMetadata();
        }

    }

    /**
     * OnCompletedListener:
     * - this fires when the video being played in the BV SDK completes
     * - here we are re-setting some tracking variables and sending another player event
     */
    private class OnCompletedListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            Log.v(TAG, "OnCompletedListener: " + event.properties);
            // Resetting isFirstTick and triggered_time lets a replay send a fresh view at second 0
            // and repeat the time marks.
            triggered_time = 0f;
            isFirstTick = true;
            int currentPosition = (int) event.properties.get("playheadPosition");
            int sec = currentPosition / 1000;
            networkui.PlayerEventAPI(strSessionID, strRandomSessionKey, strPlayerID, strVideoID, sec, false, strAnalyticsId, NetworkUI.PLAYER_PLAYER_COMPLETED);

        }

    }

    /**
     * OnProgressListener:
     * - this fires repeatedly while the video is playing
     * - this listener is used for various things:
     *      1. Sending "time" based player events (i.e. at 5 second mark, 10 second mark, ...etc) and also every 60 seconds
     *      2. Sending completion rate events based on the completionRatePositions array
     */
    private class OnProgressListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            int currentPosition = (int) event.properties.get("playheadPosition");
            int sec = currentPosition / 1000;
            Log.v(TAG, "OnProgressListener, currentPosition: " + currentPosition + ", triggered time: " + triggered_time);
            // At second 0 triggered_time is reset to 0, so the 5-second branch below treats that
            // mark as already sent. The first-tick PlayerAPI is the only view sent there, once per
            // video or replay.
            if (sec < 1.0f) {
                triggered_time = 0f;
                if (isFirstTick) {
                    networkui.PlayerAPI(strSessionID, strRandomSessionKey, strPlayerID, strVideoID, 0, false, strAnalyticsId);
                    isFirstTick = false;
                }
            }

            // Time marks fire every 5 s up to 55 s, then every whole minute from 60 s.
            // triggered_time prevents repeats while several ticks fall in the same second.
            if (sec >= 60) {
                if (sec % 60 == 0) {
                    if (triggered_time != sec) {
                        int i = currentPosition / 1000;
                        networkui.PlayerAPI(strSessionID, strRandomSessionKey, strPlayerID, strVideoID, sec, false, strAnalyticsId);
                        triggered_time = sec;
                    }
                }
            } else {
                if (sec % 5 == 0) {
                    if (triggered_time != sec) {
                        int i = currentPosition / 1000;
                        networkui.PlayerAPI(strSessionID, strRandomSessionKey, strPlayerID, strVideoID, sec, false, strAnalyticsId);
                        triggered_time = sec;
                    }
                }
            }

            // _prevCompletePoint stops a completion point from being sent again on later ticks
            // within the same second.
            if (sec != _prevCompletePoint && isCompletionPoint(sec))
            {
                sendCompleteEvent(sec);
                _prevCompletePoint = sec;
            }
        }
    }

    /**
     * OnPlay:
     * - this event is fired every time the player starts playing
     * - here we are just printing out the event state
     */
    private class OnPlay implements EventListener {

        @Override
        public void processEvent(Event event) {

            Log.d(TAG, "OnPlay -> " + event.properties);

        }

    }

    /**
     * OnAny:
     * - this event is fired for every single event in the player
     * - here we are listening for ad specific events
     * @see Emits
     * @see ListensFor
     *  The ad play cycle is:
     *  adBreakStarted -> adStarted -> adProgress -> (adProgress repetition) -> adProgress -> adCompleted -> adBreakCompleted
     */
    private class OnAny implements EventListener {

        /**
         * These quartiles are reported during adProgress. Percentiles 0 and 100 come from the
         * start and completed events.
         */
        final private double[] trackRatios = {0.25, 0.5, 0.75};
        /**
         * Advances by at most one per adProgress event, so a jump past several quartiles reports
         * them on successive ticks.
         */
        private int trackIndex = 0;

        private HashMap<String, String> getAdInfo(Event event) {
            HashMap<String, String> adInfo = new HashMap<>();

            // Events without adId give null and are ignored, so only ad events are tracked.
            if (event.properties != null && event.properties.containsKey("adId"))
                adInfo.put("id", (String) event.properties.get("adId"));
            else
                adInfo = null;

            return adInfo;
        }

        @Override
        public void processEvent(Event event) {

            // Check if there's no current ad playing.
            HashMap<String, String> adInfo = getAdInfo(event);
            if (adInfo == null)
                return;
            // Track the 25% 50% and 75% quartiles when we're playing
            // if current percentile is above our percentile list, we'll track it


            switch (event.getType()) {
                // Either event sends percentile 0 when it carries an adId, and restarts quartile
                // tracking.
                case "adBreakStarted":
                case "adStarted":
                    trackAd(adInfo, 0);
                    trackIndex = 0;
                    break;
                case "adProgress":
                    if (event.properties != null) {
                        double duration = (double) event.getIntegerProperty("duration");
                        double position = (double) event.getIntegerProperty("playheadPosition");

                        // Division by zero yields Infinity, not exception
                        double adRatio = position / duration;

                        // Zero position over zero duration gives NaN, which never passes this
                        // check, so nothing is reported.
                        if (trackIndex < trackRatios.length && adRatio >= trackRatios[trackIndex]) {
                            // Maps 0.25 → 25, 0.5 → 50 and 0.75 → 75.
                            int percentile = Double.valueOf(trackRatios[trackIndex] * 100).intValue();
                            trackAd(adInfo, percentile);
                            trackIndex++;
                        }
                    }
                    break;
                case "adCompleted":
                    trackAd(adInfo, 100);
                    break;
                case "adBreakCompleted":
                case "adError":
                default:
                    break;
            }
        }
    }


}
