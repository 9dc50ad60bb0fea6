/*
 * Drives the episode detail screen under Robolectric against the stub server from AppTestCase,
 * opening it each way the app does: a home card tap, a push notification's Watchlist action, a
 * bare show id, a deep link delivered while stopped, and an episode passed with its show. Each
 * test launches through AppTestSetup and polls with idleUntil until the asynchronous feed fills
 * the episode list. It then checks the listed episode ids in order, the header texts and the
 * intents the screen starts. Small static helpers build the show-id intent, reduce adapter data to
 * an ordered id list and read a TextView's text.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.plus7.adapter.EpisodeAdapter;
import com.yahoo.mobile.client.android.plus7.api.EpisodeListResponse;
import com.yahoo.mobile.client.android.plus7.database.Classification;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.notification.Plus7FirebaseMessagingService;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The detail screen's jobs, from the app's own entries. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest extends AppTestCase {


    @Test
    public void episodeTapOnHomeOpensItsDetailWithTheShowsEpisodesAndPlaysIt() throws Exception {
        // launchMain returns the main activity; the home feed loads asynchronously, so the test
        // waits for at least one child before tapping.
        MainActivity main = AppTestSetup.launchMain();
        RecyclerView feed = main.findViewById(R.id.home_recycler);
        // idleUntil reports whether its condition became true, and the assert turns a feed that
        // never fills into a failure here.
        assertTrue(AppTestSetup.idleUntil(() -> feed.getChildCount() > 0));
        feed.getChildAt(0).performClick();
        // Robolectric only records startActivity calls, so the recorded intent is taken from the
        // main activity's shadow and launched as a real activity.
        EpisodeDetailActivity detail = AppTestSetup.launch(EpisodeDetailActivity.class,
                shadowOf(main).getNextStartedActivity());

        RecyclerView list = detail.findViewById(R.id.episode_list);
        // Both checks are needed because the adapter is attached asynchronously; calling
        // getItemCount before it exists would throw instead of waiting.
        assertTrue(AppTestSetup.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // The shown episode kr203 (see the play intent below) is left out of the list, so the
        // show's other three episodes appear in feed order.
        assertEquals(Arrays.asList("kr201", "kr202", "kr-x1"), ids(((EpisodeAdapter) list.getAdapter()).getData()));
        // Proves the screen fetched the show's feed by its key, found among every recorded
        // /v1/plus7 request.
        assertTrue(server.received("/v1/plus7").stream().anyMatch(r -> "autv-plus7-kitchen-rivals".equals(r.param("key"))));
        assertEquals("Kitchen Rivals", text(detail, R.id.show_name));
        assertEquals("Episodes available for 7 days", text(detail, R.id.show_episode_availability));
        // Drawables do not compare by value, so the check compares the resource id that the
        // classification icon was inflated from.
        assertEquals(Classification.PG.iconDrawable, shadowOf(((ImageView) detail.findViewById(R.id.iv_show_classification))
                .getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.episode_play).performClick();
        // getNextStartedActivity consumes the recorded intent, so the share check below sees the
        // share intent rather than this play intent.
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("kr203", ((Episode) play.getParcelableExtra(VideoPlayActivity.EPISODE)).id);
        // The analytics parameters travel as a serialized HashMap extra, keyed by strings such as
        // episodeId and seriesName.
        HashMap<?, ?> weltazo = (HashMap<?, ?>) play.getSerializableExtra(VideoPlayActivity.WELTAZO_PARAMS);
        assertEquals("kr203", weltazo.get("episodeId"));
        assertEquals("Kitchen Rivals", weltazo.get("seriesName"));

        detail.findViewById(R.id.button_episode_share).performClick();
        // The share button starts a chooser, and the actual ACTION_SEND intent is wrapped inside
        // it under EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the prefix is pinned; whatever text follows the colon may change without failing
        // the test.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Kitchen Rivals - Season 2 Episode 3: "));
    }

    @Test
    public void pushWatchlistActionAddsTheEpisodeToTheServersWatchlist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The push payload is given as intent extras; its metadata JSON carries the episode id
        // hl102 under "a" and the show id under "s".
        Intent message = new Intent(context, Plus7FirebaseMessagingService.class)
                .putExtra("from", "push")
                .putExtra("text", "New: Harbour Lights")
                .putExtra("metadata", "{\"a\":\"hl102\",\"s\":\"autv-plus7-harbour-lights\"}");
        // startCommand hands the message intent to the freshly created service as if the system
        // had started it, with flags 0 and start id 1.
        Robolectric.buildService(Plus7FirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The service is expected to post its notification with id 0.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        Intent add = null;
        // Every action is checked; contentEquals is used because an action title is a
        // CharSequence, not necessarily a String.
        for (Notification.Action action : notification.actions) {
            if ("Watchlist".contentEquals(action.title)) {
                // getSavedIntent unwraps the PendingIntent's intent so the test can launch it
                // directly.
                add = shadowOf(action.actionIntent).getSavedIntent();
            }
        }

        // Launching the unwrapped intent performs the Watchlist action through the detail screen.
        EpisodeDetailActivity detail = AppTestSetup.launch(EpisodeDetailActivity.class, add);
        // the screen's watchlist button (hidden in this version) shows the episode as added
        ImageView watchlist = detail.findViewById(R.id.fab);
        // The added state is recognised by the button's drawable coming from ic_done_white_24dp.
        assertTrue(AppTestSetup.idleUntil(() -> shadowOf(watchlist.getDrawable()).getCreatedFromResId() == R.drawable.ic_done_white_24dp));
        // Confirms the server side through the app's own OAuth API service: the blocking watchlist
        // result must include asset hl102.
        assertTrue(((App) context).getAppComponent().oauthApiService().watchlist("").blockingFirst()
                .getQuery().getResults().getJson().getAssets().containsKey("hl102"));
    }

    /** A show opened alone (as search opens it) shows its first episode and lists the others. */
    @Test
    public void showOpenedAloneShowsItsFirstEpisode() throws Exception {
        // Only the show id is passed, so the screen must pick an episode itself.
        EpisodeDetailActivity detail = openShow("autv-plus7-flatmates");
        RecyclerView list = detail.findViewById(R.id.episode_list);
        assertTrue(AppTestSetup.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // The first episode is shown rather than listed, which leaves fm102 alone in the list.
        assertEquals(Arrays.asList("fm102"), ids(((EpisodeAdapter) list.getAdapter()).getData()));
        // The greedy regex drops everything up to the last " ,", so "Title ,Season 1 Episode 1"
        // becomes "Season 1 Episode 1".
        assertEquals("Season 1 Episode 1", text(detail, R.id.tv_item_episode_detail).replaceAll(".* ,", ""));
    }

    /** A link handed to the screen while it is in the background is the one shown when it comes back. */
    @Test
    public void linkHandedToTheStoppedScreenIsShownWhenItComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EpisodeDetailActivity detail = openShow("autv-plus7-flatmates");
        RecyclerView list = detail.findViewById(R.id.episode_list);
        assertTrue(AppTestSetup.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));

        // The controller wraps the already running activity so the test can drive its lifecycle
        // step by step.
        ActivityController<EpisodeDetailActivity> controller = AppTestSetup.controller(detail);
        // Pause must come before stop, so the new intent arrives while the screen is fully in the
        // background.
        controller.pause().stop();
        // The deep link names the show as the host and the episode as the path.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.yahoo.plus7://autv-plus7-harbour-lights/hl102"),
                context, EpisodeDetailActivity.class));
        // Restart and resume return the screen to the foreground, and the screen is then expected
        // to show the linked show instead of the first one.
        controller.restart().resume();
        // Polls because the reload is asynchronous; hl102 is the shown episode, so only its
        // siblings are listed.
        assertTrue(AppTestSetup.idleUntil(() -> ids(((EpisodeAdapter) list.getAdapter()).getData())
                .equals(Arrays.asList("hl101", "hl103", "hl-x1"))));
        assertEquals("Harbour Lights", text(detail, R.id.show_name));
    }

    /** A show with seasons gets a tab a season, titled from "Season" on, or whole without it. */
    @Test
    public void showWithSeasonsGetsATabEachSeason() throws Exception {
        EpisodeDetailActivity detail = openShow("autv-plus7-quiet-paddock");
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // The progress view turning GONE marks the end of loading; before that the tabs may not
        // exist yet.
        assertTrue(AppTestSetup.idleUntil(() -> detail.findViewById(android.R.id.progress).getVisibility() == View.GONE));
        // The test feed has two seasons, so there are exactly two tabs, in feed order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Season 1", tabs.getTabAt(0).getText().toString());
        assertEquals("Specials", tabs.getTabAt(1).getText().toString());
    }

    /** A show whose feed has no episodes: the screen stops loading and lists none. */
    @Test
    public void showWithNoEpisodesLeftStopsLoading() throws Exception {
        EpisodeDetailActivity detail = openShow("autv-plus7-long-gone");
        assertTrue(AppTestSetup.idleUntil(() -> detail.findViewById(android.R.id.progress).getVisibility() == View.GONE));
        // Only the count is checked here: the adapter exists but holds nothing once loading ends.
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.episode_list)).getAdapter().getItemCount());
    }

    /** Opened with an episode and its show (as an episode card passes them), the screen lists the show's others. */
    @Test
    public void episodeOpenedWithItsShowListsTheShowsOtherEpisodes() throws Exception {
        // The show's feed is fetched through the app's own API service and blocked on, so the
        // episode and show are the parcelable objects the app itself parses.
        EpisodeListResponse.Result feed = ((App) RuntimeEnvironment.getApplication()).getAppComponent().apiService()
                .plus7("/public", "autv-plus7-kitchen-rivals", "").blockingFirst().getPlus7().getResult().get(0);
        // The second episode (kr202) is passed together with its show, as an episode card does.
        EpisodeDetailActivity detail = AppTestSetup.launch(EpisodeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EpisodeDetailActivity.class)
                        .putExtra(EpisodeDetailActivity.EXTRA_EPISODE, (Parcelable) feed.getEpisodes().get(1))
                        .putExtra(EpisodeDetailActivity.EXTRA_SHOW, (Parcelable) feed.getShow()));
        RecyclerView list = detail.findViewById(R.id.episode_list);
        // Waiting also for the progress view to turn GONE makes the check run after loading has
        // ended rather than on a list that is still changing.
        assertTrue(AppTestSetup.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && detail.findViewById(android.R.id.progress).getVisibility() == View.GONE));
        // kr202, the episode passed in, is the one left out.
        assertEquals(Arrays.asList("kr201", "kr203", "kr-x1"), ids(((EpisodeAdapter) list.getAdapter()).getData()));
    }

    /** The detail screen opened for a show by its id alone. */
    private static EpisodeDetailActivity openShow(String showId) {
        // Only EXTRA_SHOW_ID is set; no episode or show object is passed.
        return AppTestSetup.launch(EpisodeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EpisodeDetailActivity.class)
                        .putExtra(EpisodeDetailActivity.EXTRA_SHOW_ID, showId));
    }

    /**
     * Keeps the episodes' order, so list equality also checks their order.
     */
    private static List<String> ids(List<Episode> episodes) {
        List<String> ids = new ArrayList<>();
        for (Episode e : episodes) {
            ids.add(e.id);
        }
        return ids;
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
