/*
 * Drives the sidebar fragment under Robolectric inside a host activity whose drawer holds a
 * content frame and a start-gravity menu container. Before each test, the fragment is built from
 * menu.xml, its listeners record into Picks, and the drawer is opened. Tests tap rows with
 * synthetic touch events, then advance the paused main looper so posted work and animations
 * finish. They then check the menu's counts, row texts, the list's checked position and what the
 * listeners recorded. Further tests cover the footer popup, removing and adding items, the default
 * tools section, drawer swipe and push slide, and a SidebarLayout built in code.
 */
package com.yahoo.mobile.client.share.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.plus7.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's sidebar, built from its assets/menu.xml the way MainActivity builds it, in a drawer
 * of a plain host activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarMenuTest {

    /** Hosts the sidebar in a SidebarDrawerLayout, as the app's main layout does. */
    public static class Host extends FragmentActivity {
        SidebarDrawerLayout drawer;
        /**
         * A generated id lets the fragment transaction find the menu container.
         */
        final int menuContainerId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            drawer = new SidebarDrawerLayout(this);
            // No gravity makes this first child the drawer's content view.
            drawer.addView(new FrameLayout(this), new DrawerLayout.LayoutParams(-1, -1));
            FrameLayout menuContainer = new FrameLayout(this);
            menuContainer.setId(menuContainerId);
            // Gravity START makes this container the start drawer that openMenu(Gravity.START)
            // opens.
            drawer.addView(menuContainer, new DrawerLayout.LayoutParams(-1, -1, Gravity.START));
            setContentView(drawer);
        }
    }

    /** Records what the sidebar reports. */
    static class Picks implements OnMenuItemClickListener, OnFooterClickListener {
        /**
         * Entries are recorded in call order; tests compare its toString, such as "[terms, footer
         * ...]".
         */
        final List<String> seen = new ArrayList<String>();
        public void onIdentityClick() { seen.add("identity"); }
        public void onMenuItemClick(SidebarMenuItem item) { seen.add(item.getItemId() + " " + item.getTitle()); }
        public void onCopyrightClick() { seen.add("copyright"); }
        public void onTermsClick() { seen.add("terms"); }
        public void onPrivacyClick() { seen.add("privacy"); }
        public void onFooterItemClick(FooterPopupMenuItem item) { seen.add("footer " + item.getUrl()); }
    }

    private Host host;
    private SidebarMenuFragment sidebar;
    private ListView list;
    private final Picks picks = new Picks();

    @Before
    public void openSidebar() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        sidebar = SidebarMenuFragment.newInstance(host, SidebarMenuFragment.THEME_DARK, "menu.xml");
        sidebar.setOnMenuItemClickListener(picks);
        sidebar.setOnFooterClickListener(picks);
        // commitNow runs the fragment's view creation at once, so the drawer can be attached and
        // the menu list found right after.
        host.getSupportFragmentManager().beginTransaction().replace(host.menuContainerId, sidebar).commitNow();
        sidebar.setSidebarLayout(host.drawer);
        host.drawer.openMenu(Gravity.START);
        // One second of looper time lets the drawer finish opening before rows are read or tapped.
        idle(Duration.ofSeconds(1));
        list = (ListView) sidebar.getSidebarMenuView().findViewById(R.id.main_menu);
    }

    private void idle(Duration time) {
        // Advances the paused main looper's clock by the given time, running the tasks that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private View row(int position) {
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible one: position 4 with row 2 first visible is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.menu_title)).getText().toString();
    }

    /** A finger's tap on a row. */
    private void tap(int position) {
        View row = row(position);
        // The centre of the row in the list's coordinates: half its width across, and its top plus
        // half its height down.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, which the list takes as a click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click and the drawer's closing run.
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void showsTheMenusSectionsAndItemsAndReportsAPick() {
        SidebarMenu menu = sidebar.getMenu();
        assertEquals(3, menu.getSection(R.id.sidebar_main_section).getItems().size());
        assertEquals("Tools", menu.getToolsSection().getSectionTitle());
        // Main section (untitled: no header row), then the Tools header and its five items.
        assertEquals(9, menu.getCount());
        assertEquals("Featured", rowText(0));
        assertEquals("Watch Live", rowText(2));
        assertEquals("Tools", ((TextView) row(3).findViewById(R.id.section_title)).getText().toString());
        assertEquals("Location", rowText(4));
        assertEquals(R.id.sidebar_settings, row(7).getId());

        tap(1);
        assertEquals("[" + R.id.sidebar_browse_all_item + " Browse All]", picks.seen.toString());
        assertEquals(1, list.getCheckedItemPosition());
        // Picking a selectable item also closes the drawer.
        assertFalse(host.drawer.isMenuOpen(Gravity.START));

        // A tool opens a dialog or screen: it is reported and selects no row.
        host.drawer.openMenu(Gravity.START);
        idle(Duration.ofSeconds(1));
        tap(6);
        assertEquals(R.id.sidebar_feedback_item + " Feedback", picks.seen.get(1));
        // -1 is ListView.INVALID_POSITION: after the tool's tap no row is checked.
        assertEquals(-1, list.getCheckedItemPosition());
    }

    @Test
    public void anItemWithSubItemsExpandsAndCollapsesKeepingTheSelection() {
        // As MainActivity does with Browse All: it becomes expandable, with the browse categories.
        SidebarMenuItem browseAll = sidebar.getMenu().getSection(R.id.sidebar_main_section)
                .findSidebarMenuItemById(R.id.sidebar_browse_all_item);
        browseAll.setExpandable(true);
        // Not selectable, so tapping Browse All itself is not reported as a pick.
        browseAll.setSelectable(false);
        for (String title : new String[] {"All Shows A-Z", "Latest Episodes", "Most Viewed"}) {
            SidebarMenuItem category = new SidebarMenuItem(browseAll);
            category.setTitle(title);
            browseAll.addSubItem(category);
        }
        // The list is rebuilt from the changed menu once the looper runs.
        sidebar.notifyMenuChanged();
        idle(Duration.ofMillis(100));
        tap(2);
        assertEquals(2, list.getCheckedItemPosition());

        // The arrow expands it: the categories are listed under it and Watch Live stays selected.
        row(1).findViewById(R.id.accessory_icon).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(SidebarMenuItem.UIState.EXPANDED, browseAll.getState());
        // Three categories are added: 9 + 3 = 12 rows, and Watch Live moves from row 2 to row 5.
        assertEquals(12, sidebar.getMenu().getCount());
        assertEquals("Latest Episodes", rowText(3));
        assertEquals(5, list.getCheckedItemPosition());
        assertEquals("Watch Live", rowText(5));

        // A tap on the row collapses it again.
        tap(1);
        assertEquals(SidebarMenuItem.UIState.COLLAPSED, browseAll.getState());
        assertEquals(9, sidebar.getMenu().getCount());
        assertEquals(2, list.getCheckedItemPosition());
        // Only the earlier Watch Live tap was reported; the expand and collapse taps on Browse All
        // were not.
        assertEquals("[" + R.id.sidebar_livechannel_item + " Watch Live]", picks.seen.toString());
    }

    @Test
    public void theFooterOffersTermsPrivacyAndTheMenusFooterItems() {
        // The footer is the adapter's last position; getView builds it fresh, outside the list's
        // own rows.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals("Terms and Privacy", ((TextView) footer.findViewById(R.id.sidebar_privacy)).getText().toString());

        footer.performClick();
        ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Help", popup.getItems()[2].toString());
        // The popup's item 0 reports terms; item 2 is Help, reported with its URL as a footer
        // item.
        popup.clickOnItem(0);
        footer.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("[terms, footer http://au.tv.yahoo.com/plus7/mobile/help/]", picks.seen.toString());
    }

    @Test
    public void removingAnItemAboveTheSelectionKeepsTheSelectedItem() {
        tap(2);
        assertEquals(2, list.getCheckedItemPosition());

        sidebar.removeMenuItem(R.id.sidebar_browse_all_item);
        idle(Duration.ofMillis(100));
        // One item fewer gives 9 - 1 = 8 rows, and the checked row moves from 2 to 1 with Watch
        // Live.
        assertEquals(8, sidebar.getMenu().getCount());
        // Watch Live moved up a row and is still the selected one.
        assertEquals(1, list.getCheckedItemPosition());
        assertEquals("Watch Live", rowText(1));
    }

    @Test
    public void anItemAddedPastTheLastPositionGoesToTheEnd() {
        SidebarMenuSection main = sidebar.getMenu().getSection(R.id.sidebar_main_section);
        SidebarMenuItem genre = new SidebarMenuItem(main);
        genre.setTitle("Genre");
        // Index 4 is past the three existing items, yet the item lands last, at index 3.
        main.addItem(genre, 4);
        assertEquals(4, main.getItems().size());
        assertEquals("Featured", main.getItems().get(0).getTitle());
        assertEquals("Genre", main.getItems().get(3).getTitle());
    }

    @Test
    public void theDefaultToolsSectionEndsWithTheSystemStatusOfTheApp() {
        Bundle metaData = new Bundle();
        metaData.putString("system_status_application", "status-app");
        // The app's package metadata gets the system status app name that the default tools
        // section reads.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = metaData;

        SidebarMenu menu = new SidebarMenu();
        // Five enabled tools plus the system status row make 6 items.
        SidebarMenuSection tools = menu.addDefaultToolsSection(host, new boolean[] {true, true, true, true, true});
        assertEquals(6, tools.getItems().size());
        assertEquals("status-app", tools.findSidebarMenuItemById(R.id.sidebar_item_system_status).getUrl());
        // Shown in the sidebar, whose view adds the row too, the menu still has it once.
        sidebar.setSidebarMenu(menu);
        // Attaching the menu to the sidebar does not add the system status row a second time.
        assertEquals(6, tools.getItems().size());
    }

    @Test
    public void swipeIsReportedAsSetOnTheDrawer() {
        host.drawer.setSwipeEnabled(Gravity.START, true);
        assertTrue(host.drawer.isSwipeEnabled(Gravity.START));
        host.drawer.setSwipeEnabled(Gravity.START, false);
        assertFalse(host.drawer.isSwipeEnabled(Gravity.START));
    }

    @Test
    public void pushSlideMovesTheContentAwayFromTheEndDrawer() {
        // Built with the slide and rightMenuEnabled attributes, and measured and laid out by hand
        // at 480 by 800 because it is not attached to a window.
        SidebarDrawerLayout drawer = new SidebarDrawerLayout(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.slide, "1").addAttribute(R.attr.rightMenuEnabled, "true").build());
        View content = new FrameLayout(host);
        drawer.addView(content, new DrawerLayout.LayoutParams(-1, -1));
        drawer.addView(new FrameLayout(host), new DrawerLayout.LayoutParams(200, -1, Gravity.START));
        drawer.addView(new FrameLayout(host), new DrawerLayout.LayoutParams(200, -1, Gravity.END));
        drawer.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 480, 800);

        drawer.openDrawer(Gravity.END, false);
        // The 200-wide end drawer opens without animation, and the content is pushed left by the
        // drawer's full width.
        assertEquals(-200f, content.getTranslationX(), 0f);
    }

    @Test
    public void aSidebarLayoutMadeInCodeIsLaidOutInAnActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SidebarLayout layout = new SidebarLayout(activity);
        View content = new FrameLayout(activity);
        layout.addView(new FrameLayout(activity));
        layout.addView(content, -1, -1);
        // As inflation does once the children are added: the first becomes the menu.
        layout.onFinishInflate();
        activity.setContentView(layout);
        idle(Duration.ofMillis(100));
        // The content fills the window's width.
        assertEquals(activity.getWindow().getDecorView().getWidth(), content.getWidth());
    }
}
