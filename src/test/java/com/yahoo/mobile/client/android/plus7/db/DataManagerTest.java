/*
 * Tests the database layer through DataManager, the response handlers and the read tasks, using
 * replies from the stub server. Requests start from Plus7WebserviceHelper fetchers run by fetch(),
 * which captures the reply body. The body goes to a handler that parses and stores it, and a task
 * then reads the result back. Each asynchronous result lands in an AtomicReference and is awaited
 * by polling the main looper. DataManager is a singleton holding an open database, so
 * closeDatabase closes it and clears the static instance after every test.
 */
package com.yahoo.mobile.client.android.plus7.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quamevik.android.networking.commons.Constants;
import com.quamevik.android.networking.http.OAuthWebFetcher;
import com.quamevik.android.networking.http.OAuthWebFetcherListener;
import com.yahoo.mobile.client.android.plus7.AppTestCase;
import com.yahoo.mobile.client.android.plus7.AppTestSetup;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.model.Identifiable;
import com.yahoo.mobile.client.android.plus7.model.Show;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories.EpisodeCategory;
import com.yahoo.mobile.client.android.plus7.task.AllShowsDataResponseHandler;
import com.yahoo.mobile.client.android.plus7.task.EpisodesDataResponseHandler;
import com.yahoo.mobile.client.android.plus7.task.GetEpisodesByCategoryFromDBTask;
import com.yahoo.mobile.client.android.plus7.task.GetEpisodesByShowIdFromDBTask;
import com.yahoo.mobile.client.android.plus7.util.ContentCaching;
import com.yahoo.mobile.client.android.plus7.webservice.Plus7WebserviceHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The older screens' data: episodes fetched from the backend (signed YQL) and stored for a show
 * or a category, the show list stored with its genres and index, all read back through the tasks
 * and DataManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest extends AppTestCase {
    /**
     * Show key used both as the request parameter and as the key episodes are stored under.
     */
    private static final String HARBOUR_LIGHTS = "autv-plus7-harbour-lights";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        // Closes the database, then nulls the static instance by reflection, so the next test's
        // getInstance does not start from the closed instance.
        DataManager.getInstance(context).getDb().close();
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void showEpisodesAreFetchedStoredAndReadInFeedOrder() throws Exception {
        DataManager data = DataManager.getInstance(context);
        // The show is stored first so episodes read back can carry its title, which the showName
        // check relies on.
        data.save(new Show(HARBOUR_LIGHTS, new JSONObject("{\"title\":\"Harbour Lights\"}")));
        // hl099 belongs to no category, while hl098 is stored under JUST_ADDED; only the mapped
        // one may survive the refresh.
        Episode dropped = new Episode(new JSONObject("{\"id\":\"hl099\",\"key\":\"" + HARBOUR_LIGHTS + "\"}"), 8);
        Episode mapped = new Episode(new JSONObject("{\"id\":\"hl098\",\"key\":\"" + HARBOUR_LIGHTS + "\"}"), 9);
        data.save(dropped);
        data.saveCategorisedEpisodes(EpisodeCategory.JUST_ADDED, Collections.singletonList(mapped));

        String body = fetch(l -> Plus7WebserviceHelper.oAuthWebFetcherGetEpisodesByShowID(context, l, HARBOUR_LIGHTS));
        // The last YQL request received is the one this fetch just made.
        StubServer.Request request = server.received("/v1/yql").get(server.received("/v1/yql").size() - 1);
        assertEquals(HARBOUR_LIGHTS, request.param("key"));
        assertTrue(request.header("Authorization").startsWith("OAuth "));
        AtomicReference<List<Episode>> parsed = new AtomicReference<>();
        // The handler parses the body, stores the show's episodes and hands the parsed list to the
        // callback.
        new EpisodesDataResponseHandler(context, parsed::set, HARBOUR_LIGHTS).execute(body);
        assertEquals(4, await(parsed).size());

        AtomicReference<List<Episode>> stored = new AtomicReference<>();
        // With the "3" argument, only three of the four stored feed episodes come back, in feed
        // order.
        new GetEpisodesByShowIdFromDBTask(context, stored::set, HARBOUR_LIGHTS, "3").execute();
        assertEquals(Arrays.asList("hl101", "hl102", "hl103"), ids(await(stored)));
        Episode first = stored.get().get(0);
        assertEquals("Harbour Lights", first.showName);
        assertEquals("5100000000001", first.bcid);
        // Duration is compared as a floating value with a delta of 0, so it must match exactly.
        assertEquals(2640, first.duration, 0);
        // The episode no category maps is gone, the mapped one stays.
        assertEquals(Arrays.asList("hl101", "hl102", "hl103", "hl-x1", "hl098"), ids(data.getEpisodesByShowID(HARBOUR_LIGHTS, null)));
        // Storing the show's episodes also records a positive update time for it.
        assertTrue(data.getEpisodsOfShowUpdateTimeStamp(HARBOUR_LIGHTS) > 0);
    }

    @Test
    public void categoryEpisodesReplaceTheCategoryAndKeepTheFeedOrder() throws Exception {
        // Before anything is stored, the cache says the most viewed category must be fetched.
        assertTrue(ContentCaching.hasToGetEpisodesContent(context, EpisodeCategory.MOST_VIEWED));
        String body = fetch(l -> Plus7WebserviceHelper.oAuthWebFetcherGetMostViewedShows(context, l));
        // The same body is stored twice; the category ends with 16 episodes, not 32, because each
        // store replaces it.
        for (int run = 0; run < 2; run++) {
            AtomicReference<List<Episode>> parsed = new AtomicReference<>();
            new EpisodesDataResponseHandler(context, parsed::set, EpisodeCategory.MOST_VIEWED).execute(body);
            await(parsed);
        }

        AtomicReference<List<Episode>> stored = new AtomicReference<>();
        new GetEpisodesByCategoryFromDBTask(context, stored::set, EpisodeCategory.MOST_VIEWED).execute();
        List<String> ids = ids(await(stored));
        assertEquals(16, ids.size());
        assertEquals(Arrays.asList("kr203", "kr201", "kr202", "fm101"), ids.subList(0, 4));
        // Once the category has been stored, no new fetch is needed.
        assertFalse(ContentCaching.hasToGetEpisodesContent(context, EpisodeCategory.MOST_VIEWED));
    }

    @Test
    public void showListReplacesTheShowsWithTheirGenresAndIndex() throws Exception {
        DataManager data = DataManager.getInstance(context);
        // An old show with genre, index entry and episode is seeded so the test can check that a
        // full show list wipes all of them.
        data.save(new Show("autv-plus7-old", new JSONObject("{\"title\":\"Old\",\"genre\":\"Drama\"}")));
        data.saveGenre("Drama", "autv-plus7-old");
        data.saveIndexedShows("O", "autv-plus7-old");
        data.save(new Episode(new JSONObject("{\"id\":\"old1\",\"key\":\"autv-plus7-old\"}"), 0));

        // Genres arrive as an array for Drama and as a bare string for News (and the index
        // likewise for A and B), so both shapes must parse.
        String shows = "\"show_data\":{\"autv-plus7-b\":{\"title\":\"Bravo\",\"genre\":\"News\",\"classification\":\"M\"},"
                + "\"autv-plus7-a\":{\"title\":\"Alpha\",\"genre\":\"Drama,Comedy\",\"classification\":\"PG\",\"cast\":\"Ann\"}},"
                + "\"genre\":{\"Drama\":[\"autv-plus7-a\"],\"News\":\"autv-plus7-b\"}";
        // A reply without the index is not stored.
        assertFalse(storeShowList("{\"query\":{\"results\":{\"json\":{" + shows + "}}}}"));
        assertEquals("Old", data.getAllShows().get(0).title);

        assertTrue(storeShowList("{\"query\":{\"results\":{\"json\":{" + shows
                + ",\"index\":{\"A\":[\"autv-plus7-a\"],\"B\":\"autv-plus7-b\"}}}}}"));
        assertEquals(2, data.getAllShows().size());
        Show alpha = data.getShowByID("autv-plus7-a");
        assertEquals("Alpha", alpha.title);
        // Alpha's genre "Drama,Comedy" is stored as its first entry only, "Drama".
        assertEquals("Drama", alpha.genre);
        assertEquals("PG", alpha.classificationString);
        assertEquals("Ann", alpha.cast);
        // Genres come from the reply's genre map; they are sorted because their order is not
        // checked.
        assertEquals(Arrays.asList("Drama", "News"), sorted(data.getAllShowGenres()));
        assertEquals("Bravo", data.getShowsByGenre("News").get(0).title);
        assertEquals(Arrays.asList("A", "B"), sorted(new ArrayList<>(data.getIndexedShows().keySet())));
        // The keyword " alp " with spaces and lower case still finds Alpha, so search trims and
        // matches loosely.
        assertEquals("Alpha", data.getShowsByKeyword(" alp ").get(0).title);
        // Replacing the show list also removed the old show's episode.
        assertNull(data.getEpisodeByID("old1"));
    }

    private boolean storeShowList(String reply) throws InterruptedException {
        AtomicReference<Boolean> hasShows = new AtomicReference<>();
        // The handler reports through its callback whether it stored any shows, which is what this
        // returns.
        new AllShowsDataResponseHandler(context, hasShows::set).execute(reply);
        return await(hasShows);
    }

    private String fetch(Function<OAuthWebFetcherListener, OAuthWebFetcher> request) throws InterruptedException {
        AtomicReference<String> body = new AtomicReference<>();
        // The listener records the body on success, or the error description on error, so await
        // ends in both cases; a cancel sets nothing and ends in the idleUntil assertion failing.
        request.apply(new OAuthWebFetcherListener() {
            @Override
            public void onSuccess(OAuthWebFetcher fetcher, StringBuffer response) {
                body.set(String.valueOf(response));
            }

            @Override
            public void onError(OAuthWebFetcher fetcher, Constants.StatusType type, String description, byte[] data) {
                body.set(description);
            }

            @Override
            public void onCancel(OAuthWebFetcher fetcher) {
            }
        }).startFetchingAsynchronously();
        return await(body);
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Polls until the callback has set a value; a callback that delivers null is reported as a
        // timeout.
        assertTrue(AppTestSetup.idleUntil(() -> result.get() != null));
        return result.get();
    }

    private static List<String> ids(List<? extends Identifiable> entities) {
        List<String> ids = new ArrayList<>();
        for (Identifiable entity : entities) {
            ids.add(entity.id);
        }
        return ids;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(list);
        return list;
    }
}
