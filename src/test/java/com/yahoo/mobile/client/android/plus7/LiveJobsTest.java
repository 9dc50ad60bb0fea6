package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v4.app.DialogFragment;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The live tab: channels of the postcode's region, played with a pre-roll, and the live deep link. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSetup.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetLocationHelper() throws Exception {
        Field instance = LocationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void liveTabPlaysTheRegionsChannelAfterAPreRollAndReloadsAtTheNextProgramme() throws Exception {
        // the next programme change among the region's channels, in seconds
        long nextReload = Long.MAX_VALUE;
        for (JsonNode stream : new ObjectMapper().readTree(new URL(server.url() + "v1/livestream/postcode/6000"))
                .at("/channels/result/0/asset")) {
            if (stream.at("/tvapiData/schedule/1").isObject()) {
                nextReload = Math.min(nextReload, stream.at("/tvapiData/schedule/1/start_time").asLong() / 1000);
            }
        }
        int fetches = server.received("/v1/livestream/postcode/6000").size();
        Context app = RuntimeEnvironment.getApplication();
        Plus7SharedPreferences.set(app, "LIVESTREAM_MANUAL_REGION", "6000");
        MainActivity activity = AppTestSetup.launch(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        LiveVideoFragment live = (LiveVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        List<String> events = new ArrayList<>();
        live.getEventEmitter().on("*", e -> events.add(e.getType()));

        // on mobile data it asks first
        assertTrue(AppTestSetup.idleUntil(() -> live.getFragmentManager().findFragmentByTag("MobileDataDialog") != null));
        assertEquals(fetches + 1, server.received("/v1/livestream/postcode/6000").size());
        assertEquals("Seven, 7TWO, Upcoming Events header, the Q&A", 4, live.getAdapter().getItemCount());
        assertTrue(events.isEmpty());
        DialogFragment ask = (DialogFragment) live.getFragmentManager().findFragmentByTag("MobileDataDialog");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(AppTestSetup.idleUntil(() -> events.contains("adBreakStarted")));
        assertEquals(1, server.received("/playback/v1/accounts/5100000000001/videos/ref:live-seven-perth").size());
        assertTrue(live.adTagURL, live.adTagURL.contains("iu=/60035833/tv/plus7/live-tv&"));
        assertFalse(events.contains("didPlay"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(events.indexOf("didPlay") > events.indexOf("adBreakCompleted"));
        assertTrue(live.videoView.isPlaying());
        assertEquals("live-seven-perth", live.getCurrentStream().thread_id);

        // the stream's clock in its ID3 frames: OzTAM's live session begins, and the streams are
        // fetched again once the clock passes the next programme change
        long now = System.currentTimeMillis() / 1000;
        clock(live, now);
        clock(live, now + 1);
        assertTrue(AppTestSetup.idleUntil(() -> meterEvents().contains("BEGIN")));
        assertTrue(meterEvents().toString(), meterEvents().containsAll(List.of("LOAD", "AD_BEGIN", "AD_COMPLETE")));
        clock(live, nextReload - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertEquals(fetches + 1, server.received("/v1/livestream/postcode/6000").size());
        clock(live, nextReload + 1);
        assertTrue(AppTestSetup.idleUntil(() -> server.received("/v1/livestream/postcode/6000").size() == fetches + 2));

        // the live deep link while on the live tab plays its channel
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.yahoo.plus7live://7TWO")));
        assertTrue(AppTestSetup.idleUntil(() -> live.videoView.getCurrentVideo() != null
                && live.videoView.getCurrentVideo().getId().equals("6100000000021")));
        assertEquals("live-7two-perth", live.getCurrentStream().thread_id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(live.videoView.isPlaying());
    }

    private static void clock(LiveVideoFragment live, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        byte[] time = format.format(new Date(seconds * 1000)).getBytes();
        ((ExoPlayerVideoDisplayComponent) live.videoView.getVideoDisplay())
                .onStreamMetadata(Collections.singletonList(new PrivFrame("stream-clock", time)));
    }

    private static List<String> meterEvents() {
        List<String> out = new ArrayList<>();
        for (StubServer.Request post : server.received("/weltazo/")) {
            for (JsonNode event : readTree(post.bodyText()).get("events")) {
                out.add(event.get("event").asText());
            }
        }
        return out;
    }

    private static JsonNode readTree(String json) {
        try {
            return new ObjectMapper().readTree(json);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
