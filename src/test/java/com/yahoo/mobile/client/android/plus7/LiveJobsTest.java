/*
 * Tests the live tab with MainActivity under Robolectric and the stub server. A postcode stored in
 * shared preferences picks the region, whose channels play after a pre-roll and are fetched again
 * when the stream's ID3 clock passes the next programme change. The live deep link changes channel
 * only within the region. Other tests drive the postcode screen reached from the live tab's
 * refused location request or from the home snackbar, the region list in the drawer, the
 * geocoder-based region lookup service, and LiveStreamAdapter's binding and selection on reused
 * rows and refreshed data. Geocoder shadows fix the addresses returned, and the clock and
 * meterEvents helpers feed stream metadata and read the analytics posts back.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v4.app.DialogFragment;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.yahoo.mobile.client.android.plus7.adapter.LiveStreamAdapter;
import com.yahoo.mobile.client.android.plus7.model.LiveStream;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.model.TimeshiftViewingRegion;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.PostcodeFragment;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;
import com.yahoo.mobile.client.android.plus7.util.PLUS7RegionLookupIntentService;
import com.yahoo.mobile.client.share.sidebar.SidebarInterface;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuFragment;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * The live tab: the channels of the postcode's region played with a pre-roll, the live deep link,
 * the postcode screen (from the live tab and the home snackbar) and the region chosen from the
 * drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends AppTestCase {

    /**
     * Set by each test when it launches, so the test's later lines and callbacks share the same
     * activity.
     */
    private MainActivity activity;


    @Test
    public void liveTabPlaysTheRegionsChannelAfterAPreRollAndReloadsAtTheNextProgramme() throws Exception {
        // the next programme change among the region's channels, in seconds
        long nextReload = Long.MAX_VALUE;
        // Reads the region's channel data straight from the stub server with Jackson,
        // independently of the app, to compute the expected reload time.
        for (JsonNode stream : new ObjectMapper().readTree(new URL(server.url() + "v1/livestream/postcode/6000"))
                .at("/channels/result/0/asset")) {
            // Only channels with a second schedule entry count; for starts of 90000 ms and 60000
            // ms the minimum is 60 s.
            if (stream.at("/tvapiData/schedule/1").isObject()) {
                nextReload = Math.min(nextReload, stream.at("/tvapiData/schedule/1/start_time").asLong() / 1000);
            }
        }
        // The fetch count before launch lets the later checks count this launch's fetches.
        int fetches = server.received("/v1/livestream/postcode/6000").size();
        // launchMain stores 6000 as the postcode, so the live tab asks for that region's channels.
        LiveVideoFragment live = liveTab(activity = launchMain("6000"));
        List<String> events = new ArrayList<>();
        // Every event type from the player's emitter is recorded in order, so the test can compare
        // when ad and play events happened.
        live.getEventEmitter().on("*", e -> events.add(e.getType()));

        // on mobile data it asks first
        assertTrue(AppTestSetup.idleUntil(() -> live.getFragmentManager().findFragmentByTag("MobileDataDialog") != null));
        // Exactly one fetch has happened while the dialog waits.
        assertEquals(fetches + 1, server.received("/v1/livestream/postcode/6000").size());
        assertEquals("Seven, 7TWO, Upcoming Events header, the Q&A", 4, live.getAdapter().getItemCount());
        // Nothing has played before the user agrees to use mobile data.
        assertTrue(events.isEmpty());
        // Clicking the dialog's positive button gives consent.
        DialogFragment ask = (DialogFragment) live.getFragmentManager().findFragmentByTag("MobileDataDialog");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The pre-roll starts first.
        assertTrue(AppTestSetup.idleUntil(() -> events.contains("adBreakStarted")));
        // The channel's video is requested once from the playback API by its reference id.
        assertEquals(1, server.received("/playback/v1/accounts/5100000000001/videos/ref:live-seven-perth").size());
        // The URL doubles as the failure message; the ad unit for live TV must appear in the
        // pre-roll's tag.
        assertTrue(live.adTagURL, live.adTagURL.contains("iu=/60035833/tv/plus7/live-tv&"));
        assertFalse(events.contains("didPlay"));
        // Eleven seconds of simulated main-looper time let the pre-roll finish and the stream
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // If didPlay is missing, indexOf returns -1 and the comparison fails.
        assertTrue(events.indexOf("didPlay") > events.indexOf("adBreakCompleted"));
        assertTrue(live.videoView.isPlaying());
        // thread_id identifies which channel's stream is current.
        assertEquals("live-seven-perth", live.getCurrentStream().thread_id);

        // the stream's clock in its ID3 frames: OzTAM's live session begins, and the streams are
        // fetched again once the clock passes the next programme change
        long now = System.currentTimeMillis() / 1000;
        // Two clock frames a second apart are fed before the session start is awaited.
        clock(live, now);
        clock(live, now + 1);
        // Meter events are read from the app's posts to /weltazo/.
        assertTrue(AppTestSetup.idleUntil(() -> meterEvents().contains("BEGIN")));
        // The failure message prints every meter event received.
        assertTrue(meterEvents().toString(), meterEvents().containsAll(List.of("LOAD", "AD_BEGIN", "AD_COMPLETE")));
        // One second before the earliest programme change, no fetch may happen.
        clock(live, nextReload - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The real one-second sleep gives any background fetch time to reach the server before the
        // count is checked.
        Thread.sleep(1000);
        assertEquals(fetches + 1, server.received("/v1/livestream/postcode/6000").size());
        // One second past the change, exactly one more fetch must arrive.
        clock(live, nextReload + 1);
        assertTrue(AppTestSetup.idleUntil(() -> server.received("/v1/livestream/postcode/6000").size() == fetches + 2));

        // the live deep link while on the live tab plays its channel; one the region lacks changes nothing
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.yahoo.plus7live://7mate")));
        // The region has no 7mate channel, so the current stream stays the same.
        assertEquals("live-seven-perth", live.getCurrentStream().thread_id);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.yahoo.plus7live://7TWO")));
        // The 7TWO link is in the region; the test waits until the player has loaded that
        // channel's video id.
        assertTrue(AppTestSetup.idleUntil(() -> live.videoView.getCurrentVideo() != null
                && live.videoView.getCurrentVideo().getId().equals("6100000000021")));
        assertEquals("live-7two-perth", live.getCurrentStream().thread_id);
        // Another 11 simulated seconds pass before checking that the new channel plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(live.videoView.isPlaying());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PerthGeocoder.class)
    public void postcodeAskedOnTheLiveTabIsStoredSetsTheRegionAndReloadsLive() throws Exception {
        // An unknown region makes the live tab need a location or postcode.
        Config.CURRENT_REGION = TimeshiftViewingRegion.UNKNOWN;
        liveTab(activity = launchMain(null));
        // the location permission is refused: no postcode
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by calling the activity's result callback directly with its own
        // request code.
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_ACCESS_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The postcode screen is found by its "postcode" tag.
        PostcodeFragment ask = (PostcodeFragment) activity.getSupportFragmentManager().findFragmentByTag("postcode");
        // Opened from the live tab, it shows request_postcode, whereas the snackbar path shows
        // request_location.
        assertEquals(activity.getString(R.string.request_postcode), ask.request.getText().toString());
        // a pause and resume (a dialog over the screen) keeps it listening for the answer
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Fetches are counted after the pause and resume, so only those caused by the submit are
        // counted below.
        int fetches = server.received("/v1/livestream/postcode/6000").size();

        ask.postcode.setText("6000");
        ask.submit.performClick();
        // while its streams are fetched, the postcode sent can't be edited into another
        ask.postcode.setSelection(4);
        ask.postcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // The screen removes itself once the postcode is accepted.
        assertTrue(AppTestSetup.idleUntil(() -> !ask.isAdded()));
        // The stored value is still 6000, so the delete key had no effect; it uses the key
        // launchMain writes.
        assertEquals("6000", Plus7SharedPreferences.getString(activity, "LIVESTREAM_MANUAL_REGION"));
        // The live fragment is back in the main content area.
        LiveVideoFragment live = (LiveVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(AppTestSetup.idleUntil(() -> live.getCurrentStream() != null));
        assertEquals("live-seven-perth", live.getCurrentStream().thread_id);
        // Exactly two more fetches of 6000 follow the submit.
        assertEquals(fetches + 2, server.received("/v1/livestream/postcode/6000").size());

        // the region of the postcode, looked up by the region service
        Intent lookup;
        // Services started from the application are consumed in order until the region lookup
        // service is reached.
        do {
            lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!lookup.getComponent().getClassName().equals(PLUS7RegionLookupIntentService.class.getName()));
        // Running the lookup synchronously uses PerthGeocoder, which places the postcode in
        // Western Australia.
        Robolectric.buildIntentService(PLUS7RegionLookupIntentService.class, lookup).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeshiftViewingRegion.WA, Config.CURRENT_REGION);
    }

    @Test
    public void locationAskedAgainAfterItsExplanationAsksForTheFineLocationItChecks() throws Exception {
        activity = launchMain(null);
        // Setting the rationale flag makes the activity show its explanation before asking for the
        // permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        liveTab(activity);
        AlertDialog explain = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.explanation_location_permission), shadowOf(explain).getMessage().toString());
        // Agreeing to the explanation leads to the permission request.
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first permission asked for must be fine location.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
    }

    @Test
    public void homeSnackbarOpensThePostcodeScreenWhichRefusesEmptyInvalidAndUnservedPostcodes() throws Exception {
        activity = launchMain(null);
        // Without a stored postcode, the home screen shows a snackbar whose action is labelled
        // "CHANGE".
        assertTrue(AppTestSetup.idleUntil(() -> AppTestSetup.viewWithText(activity.getWindow().getDecorView(), "CHANGE") != null));
        AppTestSetup.viewWithText(activity.getWindow().getDecorView(), "CHANGE").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PostcodeFragment ask = (PostcodeFragment) activity.getSupportFragmentManager().findFragmentByTag("postcode");
        assertEquals(activity.getString(R.string.request_location), ask.request.getText().toString());
        // The postcode screen replaces the main content and adds one back-stack entry.
        assertSame(ask, activity.getSupportFragmentManager().findFragmentById(R.id.main_content));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Submit stays disabled while the field is empty.
        assertFalse(ask.submit.isEnabled());
        ask.postcode.setText("7500");
        ask.submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A single idle is enough for the 7500 message, unlike 3000 below, which waits for a
        // server round trip.
        assertTrue(AppTestSetup.viewWithText(activity.getWindow().getDecorView(), "7500 cannot be verified, please try again") != null);
        // After a rejection the field is cleared.
        assertEquals("", ask.postcode.getText().toString());
        ask.postcode.setText("3000");
        ask.submit.performClick();
        assertTrue(AppTestSetup.idleUntil(() ->
                AppTestSetup.viewWithText(activity.getWindow().getDecorView(), "3000 cannot be verified, please try again") != null));
        // 3000 is checked with the server exactly once before the same refusal is shown.
        assertEquals(1, server.received("/v1/livestream/postcode/3000").size());
        // The screen stays open after either refusal.
        assertTrue(ask.isAdded());
        // Nothing is stored under the postcode key.
        assertEquals(null, Plus7SharedPreferences.getString(activity, "LIVESTREAM_MANUAL_REGION"));
    }

    @Test
    public void regionChosenFromTheDrawerMovesLiveToItsChannels() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network means no mobile data dialog, so the stream starts without any
        // click.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LiveVideoFragment live = liveTab(activity = launchMain("2000"));
        assertTrue(AppTestSetup.idleUntil(() -> live.getCurrentStream() != null));
        // Postcode 2000 gives the Sydney channel.
        assertEquals("live-seven-sydney", live.getCurrentStream().thread_id);

        ((SidebarInterface) activity.findViewById(R.id.sidebar_layout)).openMenu(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer's main menu list comes from the sidebar fragment's view.
        ListView menu = ((SidebarMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sidebar_menu))
                .getSidebarMenuView().findViewById(R.id.main_menu);
        // Scans every item and clicks those titled "Location"; performItemClick needs a view, so
        // one is built with getView and no convert view.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i) instanceof SidebarMenuItem
                    && "Location".equals(((SidebarMenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog regions = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 3 of the region list is Western Australia.
        assertEquals("Western Australia", regions.getListView().getAdapter().getItem(3));
        shadowOf(regions).clickOnItem(3);

        // Choosing Western Australia stores 6002 as the postcode.
        assertEquals("6002", Plus7SharedPreferences.getString(activity, "LIVESTREAM_MANUAL_REGION"));
        assertTrue(AppTestSetup.idleUntil(() -> live.getCurrentStream() != null
                && live.getCurrentStream().thread_id.equals("live-seven-perth")));
        // The live tab fetched 6002's channels exactly once.
        assertEquals(1, server.received("/v1/livestream/postcode/6002").size());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = OutbackGeocoder.class)
    public void postcodeOutsideDarwinGivesTheNorthernTerritoryRegionalRegion() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<String> region = new AtomicReference<>();
        // With a null handler, ResultReceiver runs onReceiveResult on the sending thread, so the
        // region is set during handleIntent below.
        PLUS7RegionLookupIntentService.performGeocode(app, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                region.set(resultData.getString(PLUS7RegionLookupIntentService.RESULT_REGION_CODE));
            }
        }, "0872");
        Intent lookup;
        do {
            lookup = shadowOf(app).getNextStartedService();
        } while (!lookup.getComponent().getClassName().equals(PLUS7RegionLookupIntentService.class.getName()));
        // Runs the started lookup synchronously with OutbackGeocoder in place.
        Robolectric.buildIntentService(PLUS7RegionLookupIntentService.class, lookup).create().handleIntent();

        // A Northern Territory address without a locality maps to the regional NT code.
        assertEquals(TimeshiftViewingRegion.NT_REGIONAL.regionCode, region.get());
    }

    @Test
    public void aChannelRowReusedForAChannelWithoutScheduleShowsNoProgrammes() {
        LiveStream seven = new LiveStream();
        seven.tags = new ArrayList<>(List.of("swm-livestream"));
        seven.tvapiData = new LiveStream.TvApiData();
        LiveStream.TvApiData.Schedule now = new LiveStream.TvApiData.Schedule();
        now.title = "Night Desk";
        now.start_time = new Date();
        // The first channel has one schedule entry, titled Night Desk and starting now.
        seven.tvapiData.schedule = new ArrayList<>(List.of(now));
        // The second channel has no tvapiData at all.
        LiveStream mate = new LiveStream();
        mate.tags = new ArrayList<>(List.of("swm-livestream"));
        LiveStreamAdapter adapter = new LiveStreamAdapter(null);
        // The second argument is the selected stream, none here.
        adapter.setData(List.of(seven, mate), null);

        // A plain FrameLayout serves as parent for a holder of the first item's view type.
        LiveStreamAdapter.ViewHolder row = adapter.createViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals("Night Desk", ((LiveStreamAdapter.LiveChannelViewHolder) row).nowName.getText().toString());
        // the list scrolls and the same row shows the next channel
        adapter.bindViewHolder(row, 1);
        // Both the name and the time must be cleared, not left from Night Desk.
        assertEquals("", ((LiveStreamAdapter.LiveChannelViewHolder) row).nowName.getText().toString());
        assertEquals("", ((LiveStreamAdapter.LiveChannelViewHolder) row).nowTime.getText().toString());
    }

    @Test
    public void aRefreshWithoutTheSelectedProgrammeLeavesNoStreamSelected() {
        LiveStream seven = new LiveStream();
        seven.tags = new ArrayList<>(List.of("swm-livestream"));
        LiveStream match = new LiveStream();
        match.tags = new ArrayList<>(List.of("livestream"));
        LiveStream next = new LiveStream();
        next.tags = new ArrayList<>(List.of("autv-upcoming-events"));
        LiveStreamAdapter adapter = new LiveStreamAdapter(null);
        // Passing match as the selection makes it the selected stream.
        adapter.setData(List.of(seven, match), match);
        assertSame(match, adapter.getSelectedStream());

        // the match is over: the next fetches have the channel and an upcoming event, then the channel alone
        adapter.setData(List.of(seven, next), null);
        // The selection is dropped once the selected stream is absent from new data, whatever else
        // that data holds.
        assertNull(adapter.getSelectedStream());
        adapter.setData(List.of(seven), null);
        assertNull(adapter.getSelectedStream());
    }

    /** A geocoder that finds the postcode in the Northern Territory, in no town. */
    @Implements(Geocoder.class)
    public static class OutbackGeocoder extends PerthGeocoder {
        /**
         * Overrides only the name lookup: the address is in the Northern Territory, with no
         * locality, and its postcode is the first four characters of the query.
         */
        @Implementation
        @Override
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAdminArea("Northern Territory");
            address.setPostalCode(name.substring(0, 4));
            return List.of(address);
        }
    }

    /** The device's geocoder, which finds the postcode in Western Australia. */
    @Implements(Geocoder.class)
    public static class PerthGeocoder {
        /**
         * Reports a geocoder as present, so the region lookup uses it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Every name resolves to Perth, Western Australia, with the query's first four characters
         * as postcode: "6000" gives "6000".
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAdminArea("Western Australia");
            address.setLocality("Perth");
            address.setPostalCode(name.substring(0, 4));
            return List.of(address);
        }
    }

    /** MainActivity from the launcher with the postcode stored (none when null), its home feed loaded. */
    static MainActivity launchMain(String postcode) throws InterruptedException {
        // With null, nothing is written and any value already stored is left as it is.
        if (postcode != null) {
            Plus7SharedPreferences.set(RuntimeEnvironment.getApplication(), "LIVESTREAM_MANUAL_REGION", postcode);
        }
        return AppTestSetup.launchMain();
    }

    static LiveVideoFragment liveTab(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idling commits the fragment transaction before the main content is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the live fragment now fills the main content area.
        return (LiveVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static void clock(LiveVideoFragment live, long seconds) {
        // Formats the time in the default time zone with milliseconds and a zone offset.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        // Seconds are turned into milliseconds for Date, and the formatted text becomes the
        // frame's bytes in the default charset.
        byte[] time = format.format(new Date(seconds * 1000)).getBytes();
        ((ExoPlayerVideoDisplayComponent) live.videoView.getVideoDisplay())
                .onStreamMetadata(Collections.singletonList(new PrivFrame("stream-clock", time)));
    }

    /**
     * Collects each event name from every body posted under /weltazo/, in the order the posts were
     * received.
     */
    private static List<String> meterEvents() {
        List<String> out = new ArrayList<>();
        for (StubServer.Request post : server.received("/weltazo/")) {
            for (JsonNode event : readTree(post.bodyText()).get("events")) {
                out.add(event.get("event").asText());
            }
        }
        return out;
    }

    /**
     * Wraps Jackson's checked IOException in an AssertionError, so unparsable JSON fails the test
     * and callers need no throws clause.
     */
    private static JsonNode readTree(String json) {
        try {
            return new ObjectMapper().readTree(json);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
