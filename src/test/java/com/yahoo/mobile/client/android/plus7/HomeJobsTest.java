/*
 * Exercises MainActivity's home tab against the stub server. It covers the parameters of the feed
 * request, the intent opened by a card tap, clearing a rebound card's label, the stored feed
 * appearing before a held-back server answer, and a granted location setting the region and
 * postcode used by the home and live feeds. Shared static helpers wait for the seven-row feed and
 * filter recorded requests down to the home key. The Sydney geocoder shadow returns one fixed
 * address, so the region lookup service resolves without a real geocoder.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.plus7.adapter.HomeScreenAdapter;
import com.yahoo.mobile.client.android.plus7.model.TimeshiftViewingRegion;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;
import com.yahoo.mobile.client.android.plus7.util.PLUS7RegionLookupIntentService;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.BackendHandler;
import stubserver.StubServer;

/** The home tab's jobs and the location the feeds follow, from the launcher's MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestCase {

    /**
     * Waits until the adapter holds seven rows and more than one child view is laid out, so tests
     * can tap or rebind laid-out cards.
     */
    static RecyclerView loadedFeed(MainActivity main) throws InterruptedException {
        RecyclerView feed = main.findViewById(R.id.home_recycler);
        assertTrue(AppTestSetup.idleUntil(() -> feed.getAdapter().getItemCount() == 7 && feed.getChildCount() > 1));
        return feed;
    }

    static List<StubServer.Request> homeRequests(StubServer server) {
        // removeIf mutates the list that received returns, so that list must be modifiable.
        List<StubServer.Request> home = server.received("/v1/plus7/public");
        // Drops every request under the path whose key parameter is not "home", leaving only home
        // feed requests.
        home.removeIf(r -> !"home".equals(r.param("key")));
        return home;
    }

    @Test
    public void theFeedAsksWithTheTimezoneOffsetAndAnEpisodeTapOpensItsDetail() throws Exception {
        MainActivity main = AppTestSetup.launchMain();
        RecyclerView feed = loadedFeed(main);
        List<StubServer.Request> home = homeRequests(server);
        // Checks the most recent home request, because earlier ones may also be recorded; its
        // offset must equal LocationHelper's timezone difference as text.
        assertEquals(String.valueOf(LocationHelper.getTimezoneDifference()), home.get(home.size() - 1).param("offset"));

        feed.getChildAt(0).performClick();
        // The tap only records the intent; its target class and string extras are what is checked.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EpisodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is opened with plain string ids under EPISODE_ID and SHOW_ID, not with
        // parcelled objects.
        assertEquals("kr203", detail.getStringExtra("EPISODE_ID"));
        assertEquals("autv-plus7-kitchen-rivals", detail.getStringExtra("SHOW_ID"));
    }

    @Test
    public void aRecycledCardKeepsNoLabelOfItsEarlierEpisode() throws Exception {
        RecyclerView feed = loadedFeed(AppTestSetup.launchMain());
        // the first card settles on kr203 once the server's feed has replaced the stored one
        assertTrue(AppTestSetup.idleUntil(() -> "NEW EPISODE".equals(((TextView) feed.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.featured_text)).getText().toString())));
        // The view holder at position 0 currently shows kr203 with its "NEW EPISODE" label.
        RecyclerView.ViewHolder card = feed.findViewHolderForAdapterPosition(0);
        TextView label = card.itemView.findViewById(R.id.featured_text);
        // Rebinding the same holder to another position is what RecyclerView does when it recycles
        // a card.
        feed.getAdapter().bindViewHolder(card, 1); // hl102 has no label
        // The label must be cleared, not left showing the earlier episode's text.
        assertEquals("", label.getText().toString());
    }

    @Test
    public void aNewStartShowsTheStoredFeedBeforeTheServerAnswers() throws Exception {
        // The first launch stores a feed, which the second launch below must show before the
        // server answers.
        loadedFeed(AppTestSetup.launchMain());
        // The latch holds back home feed answers for up to 20 seconds, while other /v1/plus7
        // requests wait 0 seconds and pass straight through.
        CountDownLatch answer = new CountDownLatch(1);
        // After any wait, the ordinary stub backend produces the real response.
        BackendHandler backend = new BackendHandler();
        server.route("/v1/plus7", request -> {
            try {
                answer.await("home".equals(request.param("key")) ? 20 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
            return backend.handle(request);
        });
        try {
            // Counting before the relaunch lets the test recognise the new launch's request as
            // asked + 1.
            int asked = homeRequests(server).size();
            MainActivity again = AppTestSetup.launchMain();
            // loadedFeed succeeds while the server is still held, so these seven rows come from
            // the stored feed.
            HomeScreenAdapter stored = (HomeScreenAdapter) loadedFeed(again).getAdapter();
            // Keeps the object reference of the first row's first item, so a later identity
            // comparison can detect replaced data.
            Object first = stored.getData().get(0).getContent(0);
            assertTrue(AppTestSetup.idleUntil(() -> homeRequests(server).size() == asked + 1));
            // A latch count of 1 proves the server had not answered when the stored rows appeared.
            assertEquals(1, answer.getCount());
            answer.countDown();
            // Once the answer is released, the adapter's first item must become a different
            // object, meaning the server's feed replaced the stored one.
            assertTrue(AppTestSetup.idleUntil(() -> stored.getData().get(0).getContent(0) != first));
        } finally {
            // Releases the latch even if an assertion fails, so the server thread is not left
            // waiting up to 20 seconds.
            answer.countDown();
        }
    }

    /** The device's geocoder: every place is in Sydney. */
    @Implements(Geocoder.class)
    public static class SydneyGeocoder {
        /**
         * Reports a geocoder as present, so the app uses it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults and always returns one Sydney address with
         * postcode 2000.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAdminArea("New South Wales");
            address.setLocality("Sydney");
            address.setPostalCode("2000");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = SydneyGeocoder.class)
    public void aGrantedLocationSetsTheRegionAndPostcodeTheFeedsFollow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so no permission request interrupts the launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The coordinates are in Sydney, though the shadow geocoder ignores them.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-33.87);
        here.setLongitude(151.21);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider is enabled and given this last known location.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The home request count before launch lets the test detect the single request sent once
        // the region is known.
        int asked = homeRequests(server).size();
        // the feed waits for the region, so the launch does not wait for the feed
        MainActivity main = AppTestSetup.launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Started services are consumed in order until the region lookup service is reached.
        Intent lookup = shadowOf(main).getNextStartedService();
        while (!lookup.getComponent().getClassName().equals(PLUS7RegionLookupIntentService.class.getName())) {
            lookup = shadowOf(main).getNextStartedService();
        }
        // Runs the lookup synchronously on the test thread; the service turns the geocoded address
        // into the region.
        Robolectric.buildIntentService(PLUS7RegionLookupIntentService.class, lookup).create().handleIntent();
        try {
            // Fully qualified because the Robolectric Config annotation is imported under the same
            // simple name; CURRENT_REGION is the app's static region.
            assertTrue(AppTestSetup.idleUntil(() -> com.yahoo.mobile.client.android.plus7.Config.CURRENT_REGION == TimeshiftViewingRegion.NSW));
            // The postcode comes from the Sydney address the geocoder returned.
            assertEquals("2000", LocationHelper.getInstance(main).getPostcode());
            // Exactly one new home request follows once the region is set.
            assertTrue(AppTestSetup.idleUntil(() -> homeRequests(server).size() == asked + 1));

            // Tab 2 is the live tab, which requests channels for the stored postcode.
            main.<TabLayout>findViewById(R.id.tabs).getTabAt(2).select();
            assertTrue(AppTestSetup.idleUntil(() -> !server.received("/v1/livestream/postcode/2000").isEmpty()));
        } finally {
            // CURRENT_REGION is static and outlives this test, so it is reset for the tests that
            // follow.
            com.yahoo.mobile.client.android.plus7.Config.CURRENT_REGION = TimeshiftViewingRegion.UNKNOWN;
        }
    }
}
