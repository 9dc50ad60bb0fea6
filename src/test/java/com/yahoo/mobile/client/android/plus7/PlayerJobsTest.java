/*
 * Plays episodes in VideoPlayActivity under Robolectric, starting from the intent that the detail
 * screen's play button starts. Each test sets the connection type with onWifi, loads the detail
 * screen with detail, gets the player intent with tapPlay, builds the player and advances time in
 * seconds with idle. Effects are read from the inherited stub server: analytics, ad,
 * recommendation and playback requests, and the bodies posted under /weltazo/, joined by weltazo.
 * The Brightcove catalog base URL is static, so its test restores it in finally.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveVideoView;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.util.ContinueWatchHelper;
import com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * The video player's jobs, started by the detail screen's play button (the detail screen opened by
 * its deep link, as the push's Watch action opens it). The player's clock is Robolectric's: the
 * Brightcove view and the IMA ads move on the main looper's time.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest extends AppTestCase {


    @Test
    public void playsTheEpisodeAfterItsPreRollTellsTheTrackersAndOffersTheNext() throws Exception {
        // Wifi is set so that the mobile-data prompt does not interrupt playback.
        onWifi(true);
        Intent play = tapPlay(detail("autv-plus7-backyard-rescue/br101"));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        BrightcoveVideoView view = player.getVideoView();
        assertTrue(AppTestSetup.idleUntil(() -> view.getCurrentVideo() != null));
        assertEquals("br101", view.getCurrentVideo().getProperties().get("referenceId"));
        // At 5 s the pre-roll still holds the content and at 11 s the content plays, so the
        // pre-roll ends between those marks.
        idle(5);
        assertFalse("the pre-roll holds the content back", view.isPlaying());
        idle(6);
        assertTrue(view.isPlaying());
        idle(60);

        assertTrue(AppTestSetup.idleUntil(() -> server.received("/analytics/event").size() > 0
                && server.received("/analytics/video/ad/c").size() > 0 && server.received("/v1/recommendations").size() > 0
                && server.received("/zalnelia/api/player/").size() > 0 && weltazo().contains("\"AD_COMPLETE\"")));
        // The first analytics event must be video_start for this episode, and the first ad start
        // must name preroll-1.
        StubServer.Request start = server.received("/analytics/event").get(0);
        assertEquals("video_start", start.param("type"));
        assertEquals("br101", start.param("assetId"));
        assertEquals("preroll-1", server.received("/analytics/video/ad/s").get(0).param("adId"));
        assertEquals("br101", server.received("/v1/recommendations").get(0).param("asset_id"));
        String meter = weltazo();
        // Each tracker event is matched as a JSON field, so an event name found inside another
        // value does not count.
        for (String event : new String[] {"LOAD", "BEGIN", "AD_BEGIN", "AD_COMPLETE"}) {
            assertTrue(event, meter.contains("\"event\":\"" + event + "\""));
        }
        assertTrue(meter.contains("\"episodeId\":\"br101\"") && meter.contains("\"seriesName\":\"Backyard Rescue\""));

        // the seek bar (per mille of the duration) takes the playhead to 99%
        SeekBar seekBar = view.findViewById(com.brightcove.ima.R.id.seek_bar);
        // The listener is driven directly (start, progress, stop) as a drag would drive it. A
        // value of 990 per mille of the 1320000 ms duration gives 1306800 ms, the expected
        // playhead.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(990);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(1320000 * 99 / 100, view.getCurrentPosition());

        idle(15);
        // the sheet opens once the credits are reached and the recommendations have arrived
        assertTrue(AppTestSetup.idleUntil(() -> BottomSheetBehavior.from(player.findViewById(R.id.peek_view)).getState()
                == BottomSheetBehavior.STATE_EXPANDED));
        assertTrue(AppTestSetup.idleUntil(() -> weltazo().contains("\"event\":\"COMPLETE\"")));
        assertEquals("Backyard Rescue", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // Up next finishes this player and starts br102 with a RESUME_POINT of 1.
        player.findViewById(R.id.up_next).performClick();
        assertTrue(player.isFinishing());
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals("br102", ((Episode) next.getParcelableExtra(VideoPlayActivity.EPISODE)).id);
        assertEquals(1f, next.getFloatExtra(VideoPlayActivity.RESUME_POINT, 0), 0);
    }

    @Test
    public void stoppedPlaybackKeepsItsResumePointAndTheNextPlayOffersIt() throws Exception {
        onWifi(true);
        EpisodeDetailActivity detail = detail("autv-plus7-harbour-lights/hl101");
        ActivityController<VideoPlayActivity> first = Robolectric.buildActivity(VideoPlayActivity.class, tapPlay(detail)).setup();
        assertTrue(AppTestSetup.idleUntil(() -> first.get().getVideoView().getCurrentVideo() != null));
        // The 11 s cover the pre-roll and the 35 s cover content. Pausing, stopping and destroying
        // the player sends video_end and saves the position.
        idle(11 + 35);
        first.pause().stop().destroy();
        assertTrue(AppTestSetup.idleUntil(() -> server.received("/analytics/event").stream()
                .anyMatch(r -> "video_end".equals(r.param("type")) && "hl101".equals(r.param("assetId")))));
        // The saved position is in seconds and must fall after 20 and no later than the 35 s
        // played.
        int saved = ContinueWatchHelper.getInstance(detail).loadResumePosForEpisode("hl101");
        assertTrue("saved " + saved, saved > 20 && saved <= 35);

        Intent again = tapPlay(detail);
        assertEquals(saved, again.getFloatExtra(VideoPlayActivity.RESUME_POINT, 0), 0);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, again).setup().get();
        AlertDialog resume = dialog(player, "Y7VideoResumeDialog");
        // The button shows minutes and zero-padded seconds; for example, 34 saved seconds reads
        // "Continue from 0:34".
        assertEquals(String.format("Continue from %d:%02d", saved / 60, saved % 60),
                resume.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The ad start count is taken before resuming. The later assertion requires it to be
        // unchanged, so a resumed play runs no pre-roll.
        int adStarts = server.received("/analytics/video/ad/s").size();
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSetup.idleUntil(() -> player.getVideoView().isPlaying()));
        assertTrue(player.getVideoView().getCurrentPosition() >= saved * 1000);
        assertEquals("no pre-roll when resuming", adStarts, server.received("/analytics/video/ad/s").size());
    }

    @Test
    public void mobileDataAsksBeforePlayingAndLostWifiPausesAndAsks() throws Exception {
        onWifi(false);
        Intent play = tapPlay(detail("autv-plus7-flatmates/fm101"));
        int lookups = server.received("/playback/").size();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        AlertDialog noWifi = dialog(player, "Y7VideoErrorDialog");
        // On mobile data the player asks before making any /playback/ lookup. Only after the
        // positive button does it load the video.
        assertEquals(lookups, server.received("/playback/").size());
        noWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSetup.idleUntil(() -> player.getVideoView().getCurrentVideo() != null));
        idle(11);
        assertTrue(player.getVideoView().isPlaying());

        // The broadcast arrives while the active network is still mobile, so the player pauses and
        // shows the lost-wifi dialog.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        dialog(player, "Y7VideoLostWifiDialog");
        assertFalse(player.getVideoView().isPlaying());
    }

    @Test
    public void catalogErrorShowsTheErrorDialogAndLeavesACrashBreadcrumb() throws Exception {
        onWifi(true);
        Intent play = tapPlay(detail("autv-plus7-night-desk/nd302"));
        String catalog = com.brightcove.player.edge.Catalog.baseUrl;
        // The catalog is pointed at a path under the stub server from which the test expects the
        // lookup to fail. The error dialog, the breadcrumb and finishing on its button follow from
        // that failure.
        com.brightcove.player.edge.Catalog.baseUrl = server.url() + "no-playback/";
        try {
            VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
            AlertDialog error = dialog(player, "VideoErrorDialog");
            assertTrue(breadcrumbs().contains("Couldn't play video"));
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            assertTrue(player.isFinishing());
        } finally {
            com.brightcove.player.edge.Catalog.baseUrl = catalog;
        }
    }

    @Test
    public void continueWatchingKeepsTheResumePointsOfTheTwentyLatestEpisodes() {
        ContinueWatchHelper watched = ContinueWatchHelper.getInstance(RuntimeEnvironment.getApplication());
        // The loop makes 21 saves with positions 61 to 81. ep2 keeps 62 while ep1, the oldest,
        // loads 0, so only the twenty latest are kept and a dropped episode reads 0.
        for (int i = 1; i <= 21; i++) {
            watched.saveResumePosForEpisode("ep" + i, 60 + i);
        }
        assertEquals("the twentieth latest keeps its point", 62, watched.loadResumePosForEpisode("ep2"));
        assertEquals("the oldest of 21 is dropped", 0, watched.loadResumePosForEpisode("ep1"));
    }

    /** The detail screen opened by a deep link (com.yahoo.plus7://show/episode), loaded. */
    private static EpisodeDetailActivity detail(String link) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        EpisodeDetailActivity detail = AppTestSetup.launch(EpisodeDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.yahoo.plus7://" + link), context, EpisodeDetailActivity.class));
        RecyclerView list = detail.findViewById(R.id.episode_list);
        // The detail screen counts as loaded once its episode list has at least one item.
        assertTrue(AppTestSetup.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return detail;
    }

    /** The player's intent as the detail screen's play button starts it. */
    private static Intent tapPlay(EpisodeDetailActivity detail) {
        // The click must start VideoPlayActivity, and that intent is returned without launching
        // it.
        detail.findViewById(R.id.episode_play).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        return play;
    }

    private static void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of wifi or mobile type, which the
        // player reads when deciding whether to ask first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper's clock forward. */
    private static void idle(int seconds) {
        // The unit here is seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static AlertDialog dialog(VideoPlayActivity player, String tag) throws InterruptedException {
        // Fails with the tag as its message if the framework fragment never appears, then returns
        // the AlertDialog that the fragment shows.
        assertTrue(tag, AppTestSetup.idleUntil(() -> player.getFragmentManager().findFragmentByTag(tag) != null));
        return (AlertDialog) ((DialogFragment) player.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String weltazo() {
        // Appends every body received under /weltazo/ with one post per line, so a test can search
        // all posts at once for a JSON field.
        StringBuilder posts = new StringBuilder();
        for (StubServer.Request r : server.received("/weltazo/")) {
            posts.append(r.bodyText()).append('\n');
        }
        return posts.toString();
    }

    private static String breadcrumbs() throws Exception {
        // Reads the crash manager's private mBreadcrumbs field by reflection. String.valueOf turns
        // a null field into "null" rather than throwing.
        Field field = YCrashManager.class.getDeclaredField("mBreadcrumbs");
        field.setAccessible(true);
        return String.valueOf(field.get(YCrashManager.getInstance()));
    }
}
