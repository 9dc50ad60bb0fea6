/*
 * Checks casting from the live tab and from the episode detail screen, using the Cast framework's
 * shared CastContext, whose session manager lasts for the whole process. Before each test the
 * network is set to connected Wi-Fi, and after each test any session is ended so the next one
 * starts disconnected. Each test starts a session on a named CastDevice, then reads the remote
 * media client's MediaInfo and the messages the session recorded to see what the app sent.
 * Launching and the live tab come from LiveJobsTest's helpers.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.yahoo.mobile.client.android.plus7.ui.activity.CastExpandedControllerActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;
import com.yahoo.mobile.client.android.plus7.util.CastHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;


/** Cast: the cast button, a live channel and an episode cast on a connected device, and back. */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest extends AppTestCase {


    @Before
    public void onWifi() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi connection, so the app sees Wi-Fi while
        // the tests cast.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Ends the cast session: the Cast stand-in is one per process. */
    @After
    public void endSession() {
        // The session outlives the test, so it is ended here whether or not the test passed.
        sessions().endCurrentSession(true);
    }

    @Test
    public void liveChannelIsCastOnTheConnectedDeviceAndComesBackOnDisconnect() throws Exception {
        MainActivity main = LiveJobsTest.launchMain("6000");
        LiveVideoFragment live = LiveJobsTest.liveTab(main);
        // The live stream loads asynchronously; 11 seconds of looper time then pass before
        // playback is checked.
        assertTrue(AppTestSetup.idleUntil(() -> live.videoView.getCurrentVideo() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(live.videoView.isPlaying());
        MenuItem castButton = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item);
        // The cast button stays hidden until a session exists.
        assertFalse(castButton.isVisible());

        sessions().startSession(new CastDevice("Lounge TV"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(castButton.isVisible());
        // Starting a session makes the cast button visible and shows an "Introducing Cast"
        // overlay.
        assertNotNull(AppTestSetup.viewWithText(main.getWindow().getDecorView(), "Introducing Cast"));
        CastSession session = sessions().getCurrentCastSession();
        // The app loads the channel onto the device asynchronously, so the test waits for a media
        // session before reading its MediaInfo.
        assertTrue(AppTestSetup.idleUntil(() -> session.getRemoteMediaClient().hasMediaSession()));
        MediaInfo cast = session.getRemoteMediaClient().getMediaInfo();
        assertEquals("https://media.example/live/live-seven-perth.m3u8", cast.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, cast.getStreamType());
        assertEquals("Live Stream", cast.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("Casting to Lounge TV", cast.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals("live-seven-perth", cast.getMetadata().getString("asset_id"));
        // The live cast's single message is the ad request for the live TV ad unit.
        assertAdTag(session, 1, "/60035833/tv/plus7/live-tv");
        // While casting, local playback stops and the video container is hidden.
        assertFalse(live.videoView.isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.live_video_container).getVisibility());

        // Ending the session brings playback back to the phone, which starts playing again after
        // the same wait.
        sessions().endCurrentSession(true);
        assertTrue(AppTestSetup.idleUntil(() -> live.videoView.getCurrentVideo() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(live.videoView.isPlaying());
    }

    /** After a live cast, the detail screen is ready to cast once its own episode is looked up. */
    @Test
    public void episodeIsCastFromTheDetailScreenAndTheExpandedControllerOpens() throws Exception {
        // The session starts before launch, so the app is already casting once the live tab opens.
        sessions().startSession(new CastDevice("Lounge TV"));
        LiveJobsTest.liveTab(LiveJobsTest.launchMain("6000"));
        assertTrue(AppTestSetup.idleUntil(() -> CastHelper.INSTANCE.isCasting()));
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), EpisodeDetailActivity.class)
                .putExtra("SHOW_ID", "autv-plus7-harbour-lights").putExtra("EPISODE_ID", "hl101");
        EpisodeDetailActivity screen = AppTestSetup.launch(EpisodeDetailActivity.class, detail);
        View play = screen.findViewById(R.id.episode_play);
        // The cast label is missing at first and appears only once the episode has been looked up.
        assertNull(AppTestSetup.viewWithText(play, "Ready to Cast to Lounge TV"));
        assertTrue(AppTestSetup.idleUntil(() -> AppTestSetup.viewWithText(play, "Ready to Cast to Lounge TV") != null));
        play.performClick();

        RemoteMediaClient device = sessions().getCurrentCastSession().getRemoteMediaClient();
        assertEquals("https://media.example/hl101/manifest.mpd", device.getMediaInfo().getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, device.getMediaInfo().getStreamType());
        assertEquals("hl101", device.getMediaInfo().getMetadata().getString("asset_id"));
        // Its ad request is the session's second message; the first came from the live cast.
        assertAdTag(sessions().getCurrentCastSession(), 2, "/58250233/tv/plus7/harbour-lights");
        // The controller is launched with the intent CastHelper itself started, which is recorded
        // elsewhere than on the current app.
        CastExpandedControllerActivity controller = AppTestSetup.launch(CastExpandedControllerActivity.class, startedByCastHelper());
        View shown = controller.getWindow().getDecorView();
        assertNotNull(AppTestSetup.viewWithText(shown, "Harbour Lights"));
        assertNotNull(AppTestSetup.viewWithText(shown, "Season 1 Episode 1"));
        assertTrue(shadowOf(controller).getOptionsMenu().findItem(R.id.media_route_menu_item).isVisible());
        // The controller's Pause button pauses the device's playback.
        AppTestSetup.viewWithText(shown, "Pause").performClick();
        assertFalse(device.isPlaying());
    }

    /** The receiver was asked for the ads of the ad unit, its requests-th ad request. */
    private static void assertAdTag(CastSession session, int requests, String adUnit) {
        // The message count must equal requests, so the ad request checked is the last message
        // sent.
        assertEquals(requests, session.getSentMessages().size());
        String message = session.getSentMessages().get(requests - 1);
        // The ad unit is matched with "&" on both sides, so a longer unit path that only starts
        // with it does not pass.
        assertTrue(message, message.startsWith("requestAd,https://pubads.g.doubleclick.net/gampad/ads?")
                && message.contains("&iu=" + adUnit + "&") && message.endsWith(",0"));
    }

    /**
     * The activity CastHelper started from its context: the App it was set up with, the first of
     * the process, whose own instrumentation records it.
     */
    private static Intent startedByCastHelper() {
        // CastHelper keeps the context it was set up with; that context's main thread holds the
        // instrumentation that recorded its activity starts.
        Context held = CastHelper.INSTANCE.getContext$plus7();
        Object thread = ReflectionHelpers.getField(((ContextWrapper) held).getBaseContext(), "mMainThread");
        Object instrumentation = ReflectionHelpers.getField(thread, "mInstrumentation");
        // The shadow of that instrumentation is asked for its next started activity, which also
        // consumes it.
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(instrumentation), "getNextStartedActivity");
    }

    private static SessionManager sessions() {
        // The shared CastContext's session manager, looked up anew on each call.
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

}
