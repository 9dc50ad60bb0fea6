/*
 * Checks that ZalneliaAnalytics, attached to a BrightcoveVideoView, turns content and ad events
 * emitted on the view's EventEmitter into HTTP beacons to a stub server. The test emits a fixed
 * run of events, waits until exactly ten beacons have arrived, and then uses beacon to find each
 * expected one by endpoint and parameter value. That helper also fails if the same beacon appears
 * twice. Together these checks prove both which beacons are sent and that no extra beacon is sent.
 */
package uk.co.zalnelia.brightcoveplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.android.gms.iid.InstanceID;
import com.yahoo.mobile.client.android.plus7.AppTestSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZalneliaAnalyticsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws IOException {
        server = AppTestSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds an event's properties: playhead position and duration in milliseconds, plus adId only
     * when one is given.
     */
    private static Map<String, Object> at(int playheadPosition, int duration, String adId) {
        Map<String, Object> p = new HashMap<>();
        if (adId != null) {
            p.put("adId", adId);
        }
        p.put("playheadPosition", playheadPosition);
        p.put("duration", duration);
        return p;
    }

    /** The one beacon sent to the endpoint with the parameter's value. */
    private StubServer.Request beacon(String endpoint, String param, String value) {
        // Scans every request to /zalnelia/api/{endpoint}/ and keeps the one whose parameter
        // equals value; value is never null here, so a missing parameter simply does not match.
        StubServer.Request found = null;
        for (StubServer.Request r : server.received("/zalnelia/api/" + endpoint + "/")) {
            if (value.equals(r.param(param))) {
                if (found != null) {
                    fail("two " + endpoint + " beacons with " + param + "=" + value);
                }
                found = r;
            }
        }
        if (found == null) {
            // The failure message gives the count of all beacons received, to help tell a wrong
            // value from no beacons at all.
            fail("no " + endpoint + " beacon with " + param + "=" + value + " in " + server.received("/zalnelia/").size());
        }
        return found;
    }

    @Test
    public void eventsOnTheViewsEmitterReachTheTrackerAsBeacons() throws Exception {
        BrightcoveVideoView view = new BrightcoveVideoView(context);
        ZalneliaAnalytics analytics = new ZalneliaAnalytics(context, view, "player-1", "analytics-1", false);
        // Only this custom field is tracked; it later appears in media_metadata under its own name
        // and as opt1 elsewhere.
        analytics.setTrackableCustomFields(new ArrayList<>(Collections.singletonList("key_number")));
        HashMap<String, String> customFields = new HashMap<>();
        customFields.put("key_number", "KN-1");
        Map<String, Object> video = new HashMap<>();
        video.put("id", "video-1");
        // Milliseconds; the media_metadata beacon reports it as "200", in seconds.
        video.put("duration", 200000);
        video.put("customFields", customFields);

        // A video with no sources or cue points; the test only needs the view to hold a current
        // video.
        view.add(new Video(video, Collections.emptyList(), Collections.emptyList()));
        EventEmitter emitter = view.getEventEmitter();
        emitter.emit("progress", at(0, 200000, null));
        emitter.emit("progress", at(2000, 200000, null));
        emitter.emit("progress", at(5000, 200000, null));
        emitter.emit("completed", at(200000, 200000, null));
        // Ad progress at 0, 2500, 3000, 5000 and 10000 of 10000 ms crosses the 0, 25, 50 and 100
        // percent marks once each (3000 is still within the 25 band), giving the four
        // advertisement beacons checked below.
        emitter.emit("adStarted", at(0, 10000, "ad-1"));
        emitter.emit("adProgress", at(2500, 10000, "ad-1"));
        emitter.emit("adProgress", at(3000, 10000, "ad-1"));
        emitter.emit("adProgress", at(5000, 10000, "ad-1"));
        emitter.emit("adCompleted", at(10000, 10000, "ad-1"));

        // Beacons arrive asynchronously, so this polls every 50 ms for up to 10 seconds until at
        // least ten have come in.
        for (long end = System.currentTimeMillis() + 10000; server.received("/zalnelia/").size() < 10; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("beacons received: " + server.received("/zalnelia/").size());
            }
        }
        // The short extra wait lets any late, unexpected beacon arrive before the exact count is
        // checked.
        Thread.sleep(200);
        // Ten beacons: player_start, media_metadata, two player views, completion and
        // player_play_completed, plus four advertisement percentiles.
        assertEquals(10, server.received("/zalnelia/").size());

        StubServer.Request start = beacon("playerevent", "event", "player_start");
        assertEquals("video-1", start.param("publicId"));
        // The session id is the device's InstanceID id.
        assertEquals(InstanceID.getInstance(context).getId(), start.param("sessionId"));
        assertEquals("player-1", start.param("playerId"));
        assertEquals("analytics-1", start.param("analyticsId"));
        assertEquals("false", start.param("isLive"));
        StubServer.Request metadata = beacon("playerevent", "event", "media_metadata");
        assertEquals("KN-1", metadata.param("key_number"));
        assertEquals("200", metadata.param("duration"));
        // From then on every beacon carries the metadata, renamed.
        StubServer.Request firstView = beacon("player", "startTime", "0.0");
        assertEquals("KN-1", firstView.param("opt1"));
        assertEquals("200", firstView.param("opt2"));
        // The second view beacon comes from the 5000 ms progress event, and its startTime is 5/60,
        // so this value is in minutes; the 2000 ms event produced no view beacon.
        beacon("player", "startTime", String.valueOf(5 / 60f));
        assertEquals("1", beacon("playerevent", "event", "completion").param("completionRate"));
        assertEquals("3", beacon("playerevent", "event", "player_play_completed").param("startTime"));
        for (String percentile : new String[]{"0", "25", "50", "100"}) {
            StubServer.Request ad = beacon("advertisement", "percentile", percentile);
            assertEquals("ad-1", ad.param("publicId"));
            // Each ad beacon names the content video as its parent and carries the tracked custom
            // field as opt1.
            assertEquals("video-1", ad.param("parentPublicId"));
            assertEquals("KN-1", ad.param("opt1"));
        }
    }
}
