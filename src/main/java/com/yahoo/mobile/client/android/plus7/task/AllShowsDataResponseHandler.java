/*
 * Parses the all-shows JSON response on a background thread and, when it holds at least one show
 * and the task is not cancelled, replaces the stored shows, genre links and index links.
 * doInBackground walks query.results.json, turning show_data into Show objects, genre into
 * key-value pairs and index into index-to-show links, then writes them through DataManager and
 * records the refresh time. After a successful save, each listed category's stored time and all
 * category-episode mappings are cleared. onPostExecute, on the UI thread, tells the listener only
 * whether any shows were parsed.
 */
package com.yahoo.mobile.client.android.plus7.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.db.DataManager;
import com.yahoo.mobile.client.android.plus7.model.Show;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllShowsDataResponseHandler extends AsyncTask<String, Void, List<Show>> {

    private final Context mContext;
    private final AllShowsDataResponseHandlerListener mListener;

    public AllShowsDataResponseHandler(Context context, AllShowsDataResponseHandlerListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected List<Show> doInBackground(String... params) {
        ArrayList<Show> shows = new ArrayList<Show>();
        // Collects the id of every parsed show; used after saving to drop episodes whose show is
        // not in this response.
        HashSet<String> showIDsSet = new HashSet<String>();
        // With no response string, the empty list is returned, nothing is written and the listener
        // gets false.
        if (params.length > 0) {
            String response = params[0];
            try {
                JSONObject resultJson = new JSONObject(response);
                JSONObject queryJO = resultJson.getJSONObject("query");
                JSONObject resultsJO = queryJO.getJSONObject("results");
                // A missing level from query down to json, or a missing show_data, genre or index
                // section, throws JSONException, which skips every database write.
                JSONObject jsonJO = resultsJO.getJSONObject("json");

                JSONObject showsJO = jsonJO.getJSONObject("show_data");
                JSONObject genresJO = jsonJO.getJSONObject("genre");
                JSONObject indexesJO = jsonJO.getJSONObject("index");

                // Parse shows
                JSONObject showObject;
                String key;
                Show show;
                // Each key of show_data is passed to the Show constructor together with its
                // object, so {"123": {...}} yields one Show built from "123".
                Iterator<String> keys = showsJO.keys();
                while (keys.hasNext()) {
                    key = keys.next();
                    showObject = (JSONObject) showsJO.get(key);
                    show = new Show(key, showObject);
                    shows.add(show);
                    showIDsSet.add(show.id);
                }

                // Parse genre-shows pairs
                Iterator<String> genreKeys = genresJO.keys();
                ArrayList<Pair<String, String>> genreShowPairs = new ArrayList<Pair<String, String>>();
                while (genreKeys.hasNext()) {
                    key = genreKeys.next();
                    JSONArray genreArray;
                    try {
                        // Trying to parse it as a JSONArray (in case the key has multiple values)
                        genreArray = (JSONArray) genresJO.get(key);
                    } catch (Exception e) {
                        // A single value, so wrapping it in a new JSONArray anyway
                        String genre = genresJO.getString(key);
                        // A non-array value lands here, so "Drama": "a" is wrapped as ["a"] and
                        // gives the same pairs as an array of one.
                        genreArray = new JSONArray();
                        genreArray.put(genre);
                    }

                    if (genreArray != null) {
                        String value;
                        for (int i = 0; i < genreArray.length(); i++) {
                            value = genreArray.getString(i);
                            // Each element yields one (key, element) pair, so {"Drama": ["a",
                            // "b"]} yields (Drama, a) and (Drama, b).
                            genreShowPairs.add(Pair.create(key, value));
                        }
                    }
                }

                // An empty show_data or a cancelled task leaves the stored data untouched, though
                // the parsed list is still returned.
                if (shows.size() > 0 && !isCancelled()) {
                    DataManager dataManager = DataManager.getInstance(mContext);
                    // Delete existing shows and genre-shows pairs before saving (so as to avoid duplicates)
                    dataManager.deleteAllShows();
                    dataManager.deleteAllGenres();

                    dataManager.save(shows);

                    for (Pair<String, String> p : genreShowPairs) {
                        dataManager.saveGenre(p);
                    }

                    // Delete episodes which does not have any show references
                    dataManager.deleteAllEpisodesWithoutShowReferences(showIDsSet);

                    // Parse indexes
                    Iterator<String> indexKeys = indexesJO.keys();
                    while (indexKeys.hasNext()) {
                        key = indexKeys.next();
                        // getJSONArray throws JSONException for a non-array value, which sends a
                        // single id to the catch below instead of stopping the loop.
                        try {
                            // Trying to parse as JSONArray (in case there are multiple shows for
                            // that index)
                            JSONArray showIDs = indexesJO.getJSONArray(key);
                            for (int i = 0; i < showIDs.length(); i++) {
                                String showID = showIDs.getString(i);
                                dataManager.saveIndexedShows(key, showID);
                            }
                        } catch (JSONException e) {
                            // This means, there is only one show associated with that index
                            try {
                                // A value that getString rejects is skipped by the empty catch,
                                // and the remaining index keys are still processed.
                                String showID = indexesJO.getString(key);
                                dataManager.saveIndexedShows(key, showID);
                            } catch (JSONException e1) {
                            }
                        }
                    }
                    // Stores the current time in milliseconds under the all-shows key once shows,
                    // genres and indexes are saved.
                    Plus7SharedPreferences
                            .set(mContext, "SHOW_ALL_CONTENT", System.currentTimeMillis());

                    // Clear the stored update time of each episode category
                    for (EpisodeCategories.EpisodeCategory category : EpisodeCategories.categories) {
                        // Each category's title is also the key under which
                        // EpisodesDataResponseHandler stores that category's refresh time;
                        // FEATURED is not in the array, so its key is left as it is.
                        Plus7SharedPreferences.remove(mContext, category.getTitle());
                    }

                    // Delete old data from mapping table
                    dataManager.deleteAllCategoryEpisodeMapping();
                }

            } catch (JSONException e) {
                // Shows parsed before the error are dropped, so the listener gets false when
                // nothing was saved.
                shows.clear();
                DebugUtil.printLogException(getClass().getName(), e);
            }
        }
        return shows;
    }

    /**
     * Runs on the UI thread and is skipped when the task was cancelled or no listener was given.
     */
    @Override
    protected void onPostExecute(List<Show> shows) {
        if (!isCancelled() && mListener != null) {
            boolean hasShows = shows != null && shows.size() > 0;
            mListener.allShowsDataResponseHandlerFinished(hasShows);
        }
    }

    /**
     * hasShows is false for a missing, empty or malformed response, because the error path clears
     * the list.
     */
    public interface AllShowsDataResponseHandlerListener {
        public void allShowsDataResponseHandlerFinished(boolean hasShows);
    }

}
