/*
 * Drives MainActivity under Robolectric as a user or the system would: it taps drawer rows through
 * the sidebar's ListView, fires toolbar menu actions, delivers deep-link and push intents, presses
 * back and posts EventBus events. Each step is followed by idle, which advances the main looper's
 * clock so that posted work and animations run before the test reads the selected tab or the
 * fragment in main_content. Network effects are checked against the requests recorded by the
 * inherited server. Started activities are checked through the shadow's getNextStartedActivity,
 * which hands out each started intent once and in start order.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.yahoo.mobile.client.android.plus7.event.DismissSnackbarEvent;
import com.yahoo.mobile.client.android.plus7.event.FullScreenEvent;
import com.yahoo.mobile.client.android.plus7.event.LiveTabEvent;
import com.yahoo.mobile.client.android.plus7.event.LogEvent;
import com.yahoo.mobile.client.android.plus7.event.ShowSnackbarEvent;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.SettingsActivity;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.FeedbackDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.RegionSettingsDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllCategoryEpisodeListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.HomeScreenFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.ShowListFragment;
import com.yahoo.mobile.client.share.sidebar.SidebarInterface;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuFragment;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.ymobileminibrowser.YMobileMiniBrowserActivity;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/** MainActivity's drawer, options menu, intents and events. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest extends AppTestCase {


    /**
     * Moves the main looper's virtual clock forward by the given milliseconds and runs every task
     * that falls due in that span. Zero runs only the tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Fragment shown(MainActivity main) {
        // Running due tasks first lets pending fragment transactions commit, so the lookup sees
        // the fragment just switched to and not the previous one.
        idle(0);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * The tab position is zero-based. These tests expect 0 after Featured, 1 for the browse lists
     * and 2 for live.
     */
    private static int selectedTab(MainActivity main) {
        return main.<TabLayout>findViewById(R.id.tabs).getSelectedTabPosition();
    }

    /** Opens the drawer and taps the item with the title, as a finger would. */
    private static void drawerPick(MainActivity main, String title) {
        ((SidebarInterface) main.findViewById(R.id.sidebar_layout)).openMenu(Gravity.START);
        // The wait lets the drawer's open animation finish before its list is read.
        idle(1000);
        ListView list = sidebar(main).getSidebarMenuView().findViewById(R.id.main_menu);
        // Scans every adapter row, skips rows that are not SidebarMenuItem, and clicks the first
        // row whose title matches exactly. getView builds the row so that performItemClick
        // receives a real view, as it would from a touch.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object node = list.getAdapter().getItem(i);
            if (node instanceof SidebarMenuItem && title.equals(((SidebarMenuItem) node).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle(1000);
                return;
            }
        }
        // This line is reached only when no row matched, so a renamed item fails here with its
        // title rather than later on a null.
        throw new AssertionError("no drawer item " + title);
    }

    private static SidebarMenuFragment sidebar(MainActivity main) {
        // The fragment held in sidebar_menu. Its menu model backs the badge checks and its view
        // backs drawerPick.
        return (SidebarMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.sidebar_menu);
    }

    @Test
    public void theDrawersNavigationItemsSwitchTabsAndOpenTheBrowseAndGenreLists() throws Exception {
        MainActivity main = BrowseJobsTest.launchWithShowlist();
        drawerPick(main, "Watch Live");
        assertEquals(2, selectedTab(main));
        assertTrue(shown(main) instanceof LiveVideoFragment);
        drawerPick(main, "Featured");
        assertEquals(0, selectedTab(main));
        assertTrue(shown(main) instanceof HomeScreenFragment);

        // Browse All only opens its list, and Most Viewed is a row inside that list, so two picks
        // are needed. The back press then returns to BrowseAllListFragment.
        drawerPick(main, "Browse All");
        drawerPick(main, "Most Viewed");
        assertEquals(1, selectedTab(main));
        assertTrue(shown(main) instanceof BrowseAllCategoryEpisodeListFragment);
        // A request with key=mostviewed on the public endpoint shows that the category list asked
        // for its own category.
        assertTrue(AppTestSetup.idleUntil(() -> server.received("/v1/plus7/public").stream()
                .anyMatch(r -> "mostviewed".equals(r.param("key")))));
        main.onBackPressed();
        assertTrue(shown(main) instanceof BrowseAllListFragment);

        // Genre opens the genre list. Picking News passes the genre name to ShowListFragment as
        // its "genre" argument.
        drawerPick(main, "Genre");
        drawerPick(main, "News");
        Fragment news = shown(main);
        assertTrue(news instanceof ShowListFragment);
        assertEquals("News", news.getArguments().getString("genre"));
    }

    @Test
    public void theDrawersToolsOpenTheirScreensAndDialogsAndTheFooterItsPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With a non-empty PARENTAL_LOCK_CODE the badge reads the enabled string. After the code
        // is cleared, the same item object is expected to report no badge without a relaunch.
        Plus7SharedPreferences.set(app, "PARENTAL_LOCK_CODE", "1234");
        MainActivity main = BrowseJobsTest.launchWithShowlist();
        SidebarMenuItem lock = sidebar(main).getMenu().getToolsSection().findSidebarMenuItemById(R.id.sidebar_parental_lock_item);
        assertEquals(app.getString(R.string.enabled), lock.getBadgeText());
        Plus7SharedPreferences.set(app, "PARENTAL_LOCK_CODE", "");
        assertNull(lock.getBadgeText());

        drawerPick(main, "Settings");
        // Settings starts an activity rather than showing a fragment, so it is checked through the
        // started intent.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawerPick(main, "Location");
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RegionSettingsDialogFragment));
        drawerPick(main, "Feedback");
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeedbackDialogFragment));
        drawerPick(main, "Parental Lock");
        // The parental lock dialog sits in the framework fragment manager under the tag
        // plfragment, unlike the support-library dialogs checked above.
        assertNotNull(main.getFragmentManager().findFragmentByTag("plfragment"));
        // Tapping the version row only has to complete without throwing; nothing is asserted about
        // it.
        drawerPick(main, "Version " + BuildConfig.VERSION_NAME);

        // The footer is the list's last row. It is built with getView and clicked directly rather
        // than through performItemClick.
        View footer = sidebar(main).getSidebarMenuView().<ListView>findViewById(R.id.main_menu).getAdapter()
                .getView(sidebar(main).getSidebarMenuView().<ListView>findViewById(R.id.main_menu).getCount() - 1, null, null);
        String[] pages = new String[3];
        // Each pass reopens the footer's chooser dialog and picks one item by index. Items 0, 1
        // and 2 open the terms, privacy and help pages in the mini browser, with the address in
        // the WEB_URL extra.
        for (int item = 0; item < 3; item++) {
            footer.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(YMobileMiniBrowserActivity.class.getName(), page.getComponent().getClassName());
            pages[item] = page.getStringExtra("WEB_URL");
        }
        assertEquals("https://info.yahoo.com/legal/au/yahoo/utos/terms/", pages[0]);
        assertEquals("https://info.yahoo.com/privacy/au/yahoo/", pages[1]);
        assertEquals("http://au.tv.yahoo.com/plus7/mobile/help/", pages[2]);
    }

    @Test
    public void theOptionsMenuRefreshesOpensTheTvGuideAndTheParentalLock() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = BrowseJobsTest.launchWithShowlist();
        HomeJobsTest.loadedFeed(main);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The counts are taken after the first load, so refresh must add exactly one home request
        // and one show-list request.
        int feeds = HomeJobsTest.homeRequests(server).size();
        int showlists = server.received("/v1/plus7/shows").size();
        toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        assertTrue(AppTestSetup.idleUntil(() -> HomeJobsTest.homeRequests(server).size() == feeds + 1
                && server.received("/v1/plus7/shows").size() == showlists + 1));

        // With no guide app installed, the action falls back to a VIEW intent for the web guide.
        toolbar.getMenu().performIdentifierAction(R.id.menu_tvguide, 0);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals(Uri.parse("https://au.tv.m.yahoo.com/tv-guide"), guide.getData());
        ComponentName guideApp = new ComponentName("com.yahoo.mobile.client.android.y7tvguide", "Guide");
        // Registering an activity with a MAIN/LAUNCHER filter under the guide's package gives the
        // package manager a launch target. The second tap then opens that component with exactly
        // NEW_TASK | CLEAR_TOP.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(guideApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(guideApp, launcher);
        toolbar.getMenu().performIdentifierAction(R.id.menu_tvguide, 0);
        guide = shadowOf(main).getNextStartedActivity();
        assertEquals(guideApp, guide.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, guide.getFlags());

        // The lock item is hidden while no code is stored. After a code is set, a short idle lets
        // the menu refresh before the item is expected to be visible, and picking it adds the
        // plrfragment dialog.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_parental_lock).isVisible());
        Plus7SharedPreferences.set(app, "PARENTAL_LOCK_CODE", "1234");
        idle(100);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_parental_lock).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_parental_lock, 0);
        idle(0);
        assertNotNull(main.getFragmentManager().findFragmentByTag("plrfragment"));
    }

    @Test
    public void refreshWithoutANetworkTellsSoAndCloses() throws Exception {
        MainActivity main = AppTestSetup.launchMain();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, refresh shows the failure message. The dialog's positive button
        // finishes the activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.fail_to_update_data_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLiveLinkOpensTheLiveTabOnItsChannel() throws Exception {
        // The link's host names the stream to preselect, and its ref query becomes
        // Config.APP_REFERRER.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.yahoo.plus7live://live-seven-perth?ref=promo"));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = AppTestSetup.launch(MainActivity.class, link);
        try {
            assertEquals(2, selectedTab(main));
            Fragment live = shown(main);
            assertTrue(live instanceof LiveVideoFragment);
            assertEquals("live-seven-perth", live.getArguments().getString("PRESELECT_STREAM"));
            assertEquals("promo", com.yahoo.mobile.client.android.plus7.Config.APP_REFERRER);
            // a second link before the live tab has its streams
            AppTestSetup.deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("com.yahoo.plus7live://live-7two-perth")));
            // The live fragment instance is kept and only its PRESELECT_STREAM argument changes,
            // so a second link does not replace the tab.
            assertSame(live, shown(main));
            assertEquals("live-7two-perth", live.getArguments().getString("PRESELECT_STREAM"));
        } finally {
            // APP_REFERRER is static, so it is reset here to keep "promo" from reaching other
            // tests.
            com.yahoo.mobile.client.android.plus7.Config.APP_REFERRER = null;
        }
    }

    @Test
    public void aPushsMetadataBecomesItsLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent tapped = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The metadata's l field becomes the host of a live link tagged ref=Push_Notification.
        // MainActivity starts that link and finishes itself.
        tapped.putExtra("metadata", "{\"l\":\"live-7two-perth\"}");
        MainActivity main = AppTestSetup.launch(MainActivity.class, tapped);
        assertTrue(main.isFinishing());
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("com.yahoo.plus7live://live-7two-perth?ref=Push_Notification"), link.getData());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = AppTestSetup.launchMain();
        // The first press only shows the toast. Waiting 2.1 s passes the two-second window, so the
        // next press again only warns, and the press right after it finishes the activity.
        main.onBackPressed();
        assertEquals("Press Back key again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        idle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theEventsMainActivityListensToShowSnackbarsFullScreenAndTabs() throws Exception {
        MainActivity main = AppTestSetup.launchMain();
        // Events go on the app component's bus. The full-screen and tab checks run right after
        // post with no idle, so those handlers take effect during the post. The snackbar needs
        // time to appear and to animate out.
        EventBus bus = ((App) RuntimeEnvironment.getApplication()).getAppComponent().eventBus();
        View container = main.findViewById(R.id.container);
        bus.post(new ShowSnackbarEvent("Saved to your watchlist"));
        idle(500);
        assertNotNull(AppTestSetup.viewWithText(container, "Saved to your watchlist"));
        bus.post(new DismissSnackbarEvent());
        idle(1000);
        assertNull(AppTestSetup.viewWithText(container, "Saved to your watchlist"));

        bus.post(new FullScreenEvent(true));
        assertEquals(View.GONE, main.findViewById(R.id.app_bar).getVisibility());
        bus.post(new FullScreenEvent(false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_bar).getVisibility());

        bus.post(new LogEvent("deep link received"));
        // The message is expected as the first log entry under the tag LogEvent.
        assertEquals("deep link received", ShadowLog.getLogsForTag("LogEvent").get(0).msg);

        bus.post(new LiveTabEvent());
        assertEquals(2, selectedTab(main));
    }
}
