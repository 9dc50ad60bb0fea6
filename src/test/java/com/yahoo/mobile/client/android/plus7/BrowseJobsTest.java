/*
 * Drives MainActivity's browse flows under Robolectric: the browse tab's categories and genres, a
 * category's episodes fetched from the server, the A-Z and genre show lists built from stored
 * shows, show cards that open the detail screen or notification choices, a forwarded link, and
 * search suggestions. Most tests start from launchWithShowlist, so the stored show list exists
 * before any screen is opened. The helpers idle the main looper before they read main_content, so
 * fragment transactions and back presses have been committed. The ManifestSearchManager shadow
 * reads the searchable info from the manifest, which lets the search view offer suggestions.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yahoo.mobile.client.android.plus7.adapter.EpisodeAdapter;
import com.yahoo.mobile.client.android.plus7.adapter.ShowAdapter;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllCategoryEpisodeListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.ShowListFragment;
import com.yahoo.mobile.client.android.plus7.ui.view.ShowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;


/** The browse tab, the show lists and the search box, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends AppTestCase {

    /** MainActivity once the show list of the start is stored. */
    static MainActivity launchWithShowlist() throws InterruptedException {
        // Waits until the data model holds all five genres; the browse tab lists these same genres
        // below its categories.
        MainActivity main = AppTestSetup.launchMain();
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(AppTestSetup.idleUntil(() -> app.getAppComponent().dataModel().allGenres().size() == 5));
        // The show list's update event is posted after the genres are stored, so 100 ms of looper
        // time passes before screens read it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the show list's update event
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Idling first commits pending fragment transactions, so main_content holds the fragment
        // the last action asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        // A back press pops the fragment back stack, and the pop is committed only once the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView browseTab(MainActivity main) {
        // Tab index 1 is the browse tab; selecting it must replace the content with
        // BrowseAllListFragment.
        main.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        assertTrue(shown(main) instanceof BrowseAllListFragment);
        return main.findViewById(R.id.lv_browse_all_list);
    }

    private static void pick(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the title with equals, so this works only for adapters
            // whose items are the row strings.
            if (title.equals(list.getAdapter().getItem(i))) {
                // getView with a null convertView builds a fresh row rather than the one on
                // screen; the click goes to that row's own listener.
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static RecyclerView showList(MainActivity main) throws InterruptedException {
        assertTrue(shown(main) instanceof ShowListFragment);
        RecyclerView list = main.findViewById(R.id.list_show_list);
        // Waits both for data and for more than one laid-out child, because firstShowRow reads
        // child views rather than adapter data.
        assertTrue(AppTestSetup.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 1));
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Show show : ((ShowAdapter) list.getAdapter()).getFilteredShowData()) {
            // Entries without a key are left out, so only rows that are shows count as titles.
            if (show.key != null) {
                titles.add(show.title);
            }
        }
        return titles;
    }

    private static ShowView firstShowRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Other kinds of child views in the list are skipped until the first show card is
            // found.
            if (list.getChildAt(i) instanceof ShowView) {
                return (ShowView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no show row");
    }

    @Test
    public void theBrowseTabListsCategoriesAndGenresAndACategoryOpensItsEpisodesFromTheServer() throws Exception {
        MainActivity main = launchWithShowlist();
        ListView browse = browseTab(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < browse.getAdapter().getCount(); i++) {
            rows.add((String) browse.getAdapter().getItem(i));
        }
        // Twelve rows in order: six categories, a "Genre" heading, then the five stored genres.
        assertEquals("[All Shows A-Z, Latest Episodes, Most Viewed, Last Chance, Watch Live, Previews, Genre, "
                + "Comedy, Drama, Lifestyle, News, Reality]", rows.toString());

        pick(browse, "Latest Episodes");
        Fragment latest = shown(main);
        assertTrue(latest instanceof BrowseAllCategoryEpisodeListFragment);
        RecyclerView episodes = main.findViewById(R.id.episode_recycler);
        // The category's episodes are fetched from the server, so the test waits until rows have
        // been laid out.
        assertTrue(AppTestSetup.idleUntil(() -> episodes.getChildCount() > 0));
        EpisodeAdapter adapter = (EpisodeAdapter) episodes.getAdapter();
        assertEquals(16, adapter.getItemCount());
        assertEquals("hl103", adapter.getData().get(0).id);
        // The last request to the public endpoint had key "justadded", which shows this list came
        // from the server and not from storage.
        assertEquals("justadded", server.received("/v1/plus7/public").get(server.received("/v1/plus7/public").size() - 1).param("key"));

        back(main);
        assertTrue(shown(main) instanceof BrowseAllListFragment);
    }

    @Test
    public void aToZAndAGenreListTheStoredShowsAndAShowOpensItsDetail() throws Exception {
        MainActivity main = launchWithShowlist();
        pick(browseTab(main), "All Shows A-Z");
        RecyclerView all = showList(main);
        // Seven stored shows, sorted by title.
        assertEquals("[24 Hours On Call, Backyard Rescue, Flatmates, Harbour Lights, Kitchen Rivals, Night Desk, "
                + "The Quiet Paddock]", titles(all).toString());

        // The title is read from the card on screen, so the check below ties the clicked card to
        // the Show sent with the intent.
        ShowView row = firstShowRow(all);
        String title = ((TextView) row.findViewById(R.id.show_name)).getText().toString();
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EpisodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(title, ((Show) detail.getParcelableExtra("SHOW")).title);
        // The detail intent carries the same show twice: as a parcel under "SHOW" and by key under
        // "SHOW_ID".
        assertEquals(((Show) detail.getParcelableExtra("SHOW")).key, detail.getStringExtra("SHOW_ID"));

        back(main);
        // After going back, the browse list on screen is used again and its "Comedy" row shows
        // only that genre's two shows.
        pick((ListView) main.findViewById(R.id.lv_browse_all_list), "Comedy");
        assertEquals("[Flatmates, The Quiet Paddock]", titles(showList(main)).toString());
    }

    @Test
    public void theEditButtonOfAMyShowsCardOpensTheShowsNotificationChoices() throws Exception {
        MainActivity main = launchWithShowlist();
        Show show = ((App) RuntimeEnvironment.getApplication()).getAppComponent().dataModel().loadShows().get(0);
        // The card is inflated with no parent and bound by hand, outside any list, with the
        // default click listener.
        ShowView card = (ShowView) LayoutInflater.from(main).inflate(R.layout.list_item_myshows, null);
        card.bind(show, ShowView.getDefaultClickListener(main));
        card.findViewById(R.id.show_myshows_edit).performClick();
        // The edit click shows a dialog fragment tagged "myshows"; idling commits it before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment edit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("myshows");
        assertEquals(show.title, ((TextView) edit.getDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void moreGenreOnAShowOpensThatGenresListAndBackReturns() throws Exception {
        MainActivity main = launchWithShowlist();
        // the thumbnails are loaded anew, not taken from the memory of earlier tests
        for (Show show : ((App) RuntimeEnvironment.getApplication()).getAppComponent().dataModel().loadShows()) {
            // Picasso keeps images in memory across tests, so each thumbnail is invalidated to
            // force a new load and a new colour pick.
            Picasso.with(main).invalidate(show.image);
        }
        pick(browseTab(main), "All Shows A-Z");
        RecyclerView all = showList(main);
        ShowView row = firstShowRow(all);
        Show show = null;
        // Finds the Show behind the first card by matching titles; if two titles were the same,
        // the last one would win.
        for (Show s : ((ShowAdapter) all.getAdapter()).getFilteredShowData()) {
            if (((TextView) row.findViewById(R.id.show_name)).getText().toString().equals(s.title)) {
                show = s;
            }
        }
        Show shown = show;
        // the thumbnail's load reports back, and its colour is picked for the card
        for (int frame = 0; frame < 200 && shown.color == -1; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // frames pass: the fitted load starts
            Thread.sleep(50);
        }
        assertNotEquals(-1, shown.color);

        // Genres are stored comma-separated, and the button is named after the first one, e.g.
        // "More Comedy".
        String genre = show.genre.split(",")[0];
        View more = row.findViewById(R.id.show_button_genre_more);
        assertEquals("More " + genre, ((TextView) more).getText().toString());
        more.performClick();
        shown(main);
        RecyclerView genreList = showList(main);
        assertTrue(titles(genreList).contains(show.title));
        // The genre list contains the show but is not the A-Z list.
        assertNotEquals(titles(all), titles(genreList));

        back(main);
        // Back restores the A-Z list with the same titles, not the genre list.
        assertEquals(titles(all), titles(showList(main)));
    }

    @Test
    public void theForwardedLatestLinkOpensTheListOnceAndBackReturnsToBrowse() throws Exception {
        MainActivity main = launchWithShowlist();
        // The forwarded "latest" link opens the category episode list directly, without going
        // through the browse tab.
        AppTestSetup.deliver(main, new Intent(MainActivity.ACTION_FORWARD, Uri.parse("https://tv-portal.example/plus7/latest")));
        assertTrue(shown(main) instanceof BrowseAllCategoryEpisodeListFragment);

        back(main);
        // The return to browse can take more than one idle, so the test polls for it.
        assertTrue(AppTestSetup.idleUntil(() -> shown(main) instanceof BrowseAllListFragment));
        // An empty back stack shows the forwarded list was not left behind under the browse list.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * The system's search service: the searchable of an activity comes from its manifest meta-data
     * "android.app.searchable", as Android's SearchManagerService reads it.
     */
    @Implements(SearchManager.class)
    public static class ManifestSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // GET_META_DATA is needed so that the activity's metaData bundle is filled.
            ActivityInfo info = app.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA);
            // The meta-data holds the resource id of the searchable XML, which is opened as a
            // parser.
            XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.searchable"));
            // getActivityMetaData is a hidden static method, so it is called by reflection with
            // the context, the parser and the activity.
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ReflectionHelpers.ClassParameter.from(Context.class, app),
                    ReflectionHelpers.ClassParameter.from(XmlPullParser.class, xml),
                    ReflectionHelpers.ClassParameter.from(ComponentName.class, activity));
        }
    }

    @Test
    @Config(shadows = ManifestSearchManager.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a shown window: the search box suggests only while it is
    public void aSearchSuggestionFromTheStoredShowsOpensThatShowsDetailOnce() throws Exception {
        MainActivity main = launchWithShowlist();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search item; the item is expanded
        // before a query is set.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        toolbar.getMenu().findItem(R.id.menu_search).expandActionView();
        shadowOf(Looper.getMainLooper()).idle();
        // The query is set without submitting it, so only suggestions are made.
        search.setQuery("flat", false);
        // "flat" matches a single stored show, so there is exactly one suggestion.
        assertTrue(AppTestSetup.idleUntil(() -> search.getSuggestionsAdapter().getCount() == 1));

        AutoCompleteTextView box = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The item click listener is called directly for position 0; the views are not needed and
        // are passed as null.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent picked = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, picked.getAction());
        // The picked suggestion comes back as an ACTION_SEARCH intent, which MainActivity handles
        // by starting the detail screen.
        AppTestSetup.deliver(main, picked);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EpisodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("autv-plus7-flatmates", detail.getStringExtra("SHOW_ID"));
        // No second activity was started, so the suggestion opened the detail screen only once.
        assertNull(shadowOf(main).getNextStartedActivity());

        // a search whose data has a path opens the detail of its first segment, once
        AppTestSetup.deliver(main, new Intent(Intent.ACTION_SEARCH, Uri.parse("autv-plus7-flatmates/fm101")));
        assertEquals("autv-plus7-flatmates", shadowOf(main).getNextStartedActivity().getStringExtra("SHOW_ID"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
