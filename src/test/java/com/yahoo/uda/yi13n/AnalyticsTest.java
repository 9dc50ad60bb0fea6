/*
 * Follows Snoopy, YI13N, telemetry and the ANR watcher from the app's calls to what the stub
 * beacon server receives. The server is started once for the class, and system properties point
 * YI13N at it over plain HTTP. Since the libraries are singletons and the server's inbox is shared
 * by every test, each test looks up its own events. It walks each received /yi13n request's "q"
 * array with Check predicates, and awaitUploaded repeatedly flushes and polls until a match
 * appears.
 */
package com.yahoo.uda.yi13n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.yahoo.mobile.client.android.snoopy.EventParams;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.telemetry.ANRWatcher;
import com.yahoo.mobile.client.share.telemetry.TelemetryLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BeaconHandler;
import stubserver.StubServer;

/**
 * Snoopy, YI13N, telemetry and the ANR watcher, from the app's calls to the beacon server's inbox.
 * The libraries are process-wide singletons: Snoopy is started once and each test looks for its
 * own events.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // getAuthority keeps only the host and port of the stub server's URL.
        System.setProperty(YI13N.OVERRIDABLE_YQL_SERVER, URI.create(server.url()).getAuthority());
        System.setProperty(YI13N.USE_HTTPS, "false");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that later test classes do not send beacons to a stopped server.
        System.clearProperty(YI13N.OVERRIDABLE_YQL_SERVER);
        System.clearProperty(YI13N.USE_HTTPS);
    }

    @Before
    public void startSnoopy() {
        // Called before each test on the same singleton.
        YSNSnoopy.getInstance().start(new YSNSnoopy.SnoopyOptions("catchup-tv", "1000051", "954006161",
                YSNSnoopy.YSNEnvironment.DOGFOOD, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loggedEventIsUploadedWithItsParameters() throws Exception {
        EventParams params = new EventParams();
        params.addToStore("show", "Home and Away");
        YSNSnoopy.getInstance().logEvent("Video_Play", true, params, 3);

        // "pp" holds the event's own parameters alongside the app's property id.
        JSONObject pp = awaitUploaded(event("Video_Play")).getJSONObject("pp");
        assertEquals("Home and Away", pp.getString("show"));
        assertEquals("catchup-tv", pp.getString("app_ptyid"));
    }

    @Test
    public void timedEventEndCarriesItsDurationAndUntimedOneGoesAsPlainEvent() throws Exception {
        YSNSnoopy snoopy = YSNSnoopy.getInstance();
        // as OverlayHelper calls it, with no Flurry key
        snoopy.logEvent("toast_dismissed", true, new HashMap<String, Object>(), 3, false);
        // timed events need a Flurry key
        YSNSnoopy.SnoopyOptions options = new YSNSnoopy.SnoopyOptions(null, null, null, null, null);
        options.setFlurryApiKey("flurry-key");
        try {
            snoopy.logEvent("buffering", true, new HashMap<String, Object>(), 3, true);
            // The 50 ms pause is the lower bound the duration check asserts.
            SystemClock.sleep(50);
            snoopy.endTimedEvent("buffering", 3);
        } finally {
            options.setFlurryApiKey(null);
        }

        assertFalse(awaitUploaded(event("toast_dismissed")).getJSONObject("pp").has("dur"));
        // The check needs both the name and a "dur", so an upload of "buffering" without a
        // duration does not satisfy it.
        assertTrue(awaitUploaded(e -> event("buffering").test(e) && e.getJSONObject("pp").has("dur"))
                .getJSONObject("pp").getLong("dur") >= 50);
    }

    @Test
    public void screenViewIsUploadedAsPageView() throws Exception {
        YSNSnoopy.getInstance().logScreenView("Featured", true, 3);

        // The screen name travels as "_sn", and the event's type "t" is "pv".
        assertEquals("pv", awaitUploaded(e -> "Featured".equals(e.getJSONObject("pp").optString("_sn"))).getString("t"));
    }

    @Test
    public void eventsLoggedOfflineAreKeptInSqliteAndSentWhenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) YI13N.getInstance().appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network makes the library see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            YSNSnoopy.getInstance().logEvent("offline_play", true, null, 3);
            long deadline = System.currentTimeMillis() + 10000;
            // Polls for up to 10 s until the event reaches the SQLite buffer.
            while (!stored("offline_play") && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertTrue(stored("offline_play"));
            YI13N.getInstance().flush();
            // A flush while offline uploads nothing.
            assertFalse(uploaded(event("offline_play")));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }

        // Once the network is back, the stored event is uploaded.
        assertEquals("0", awaitUploaded(event("offline_play")).getJSONObject("pp").getString("_o"));
        Thread.sleep(500);
        // Half a second after the upload, the event is gone from the buffer.
        assertFalse(stored("offline_play"));
    }

    @Test
    public void telemetryIsLoggedOnlyWhileTrackingIsEnabled() throws Exception {
        TelemetryLog telemetry = TelemetryLog.getInstance();
        telemetry.enableTracking(false, RuntimeEnvironment.getApplication());
        telemetry.logEvent("while_disabled", new HashMap<String, String>());
        telemetry.enableTracking(true, RuntimeEnvironment.getApplication());
        telemetry.logEvent("while_enabled", new HashMap<String, String>());

        awaitUploaded(telemetry("while_enabled"));
        // By now awaitUploaded has flushed at least once, so the event logged while tracking was
        // off would have been sent if it had been kept.
        assertFalse(uploaded(telemetry("while_disabled")));
    }

    @Test
    public void anrWatcherReportsABlockedMainThread() throws Exception {
        TelemetryLog.getInstance().enableTracking(true, RuntimeEnvironment.getApplication());
        // The watcher checks the main thread every 100 ms.
        ANRWatcher watcher = ANRWatcher.getInstance().setSleepIntervalMillis(100);
        watcher.start();
        try {
            // This test runs on the main thread and doesn't let its looper run: the main thread is blocked.
            JSONObject anr = new JSONObject(awaitUploaded(telemetry("anr")).getJSONObject("_telemetry").getString("json"));
            assertTrue(anr.getString("c-stack").contains(getClass().getName()));
        } finally {
            watcher.stop();
        }
    }

    /**
     * Lets the predicates throw, as JSON lookups do; any exception, such as a missing "pp" or
     * "_telemetry" key, counts as no match.
     */
    private interface Check extends Predicate<JSONObject> {
        boolean check(JSONObject event) throws Exception;

        @Override
        default boolean test(JSONObject event) {
            try {
                return check(event);
            } catch (Exception e) {
                return false;
            }
        }
    }

    private static Check event(String name) {
        // optString gives "" for an event without "_E", so such an event never matches.
        return e -> name.equals(e.getJSONObject("pp").optString("_E"));
    }

    private static Check telemetry(String name) {
        return e -> name.equals(new JSONObject(e.getJSONObject("_telemetry").getString("json")).getString("name"));
    }

    private static JSONObject find(Check wanted) throws Exception {
        // Walks every /yi13n request the server has had, including those sent during earlier
        // tests.
        for (StubServer.Request request : server.received("/yi13n")) {
            JSONArray events = new JSONObject(BeaconHandler.body(request)).getJSONArray("q");
            for (int i = 0; i < events.length(); i++) {
                if (wanted.test(events.getJSONObject(i))) {
                    return events.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static boolean uploaded(Check wanted) throws Exception {
        return find(wanted) != null;
    }

    /** Flushes until the beacon server has the event (the first flush waits 5 s for an advertising ID). */
    private static JSONObject awaitUploaded(Check wanted) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        // Each pass fails if 20 s have passed, flushes, and sleeps 200 ms before looking again.
        for (JSONObject found = find(wanted); found == null; found = find(wanted)) {
            assertTrue("not uploaded", System.currentTimeMillis() < deadline);
            YI13N.getInstance().flush();
            Thread.sleep(200);
        }
        return find(wanted);
    }

    private static boolean stored(String eventName) {
        JSONArray rows = new JSONArray();
        // Loads the buffered rows into a JSON array and checks its text for the event's "_E"
        // entry.
        YI13N.getInstance().getBuffer().prepareToFlush(rows, new ArrayList<Integer>(), 0);
        return rows.toString().contains("\"_E\":\"" + eventName + "\"");
    }
}
