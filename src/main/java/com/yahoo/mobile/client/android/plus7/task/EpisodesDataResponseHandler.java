/*
 * Parses an episodes JSON response on a background thread and stores the episodes either as one
 * category's list or as one show's episodes, depending on which constructor built the task.
 * doInBackground reads query.results.json.episodes, which may be an array or a single object, and
 * turns each entry into an Episode along with its position. When any episodes were parsed and the
 * task was not cancelled, the old rows for that category or show are deleted, the new ones saved
 * and a refresh time recorded. onPostExecute hands the parsed list to the listener.
 */
package com.yahoo.mobile.client.android.plus7.task;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.db.DataManager;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodesDataResponseHandler extends AsyncTask<String, Void, List<Episode>> {

    private EpisodesDataResponseHandlerListener mListener = null;
    private Context mContext = null;
    private String mShowId = null;
    /**
     * Each constructor sets only one of mEpisodeCategory and mShowId; if both were null, episodes
     * would be parsed and returned but not saved.
     */
    private EpisodeCategories.EpisodeCategory mEpisodeCategory = null;

    public EpisodesDataResponseHandler(Context context, EpisodesDataResponseHandlerListener listener,
            EpisodeCategories.EpisodeCategory category) {
        mContext = context;
        mListener = listener;
        mEpisodeCategory = category;
    }

    public EpisodesDataResponseHandler(Context context, EpisodesDataResponseHandlerListener listener, String showId) {
        mContext = context;
        mListener = listener;
        mShowId = showId;
    }

    @Override
    protected List<Episode> doInBackground(String... params) {
        ArrayList<Episode> episodes = new ArrayList<Episode>();
        // With no response string, an empty list is returned without touching the database.
        if (params.length > 0) {
            String response = params[0];
            JSONObject jsonJO;
            try {
                jsonJO = new JSONObject(response).getJSONObject("query").getJSONObject("results").getJSONObject("json");
                JSONArray episodesArray;
                try {
                    // Trying to parse as JSONArray (in case there are more than one episode objects)
                    episodesArray = jsonJO.getJSONArray("episodes");
                } catch (Exception e) {
                    // A single episode object is wrapped in an array of one so both shapes share
                    // the loop; if episodes is neither shape, getJSONObject throws to the outer
                    // catch.
                    JSONObject episode = jsonJO.getJSONObject("episodes");
                    episodesArray = new JSONArray();
                    episodesArray.put(episode);
                }
                if (episodesArray != null) {
                    for (int i = 0; i < episodesArray.length(); i++) {
                        JSONObject object = (JSONObject) episodesArray.get(i);
                        // The loop index is passed in, so the first episode in the response gets
                        // 0, the second 1, and so on.
                        Episode episode = new Episode(object, i);
                        episodes.add(episode);
                    }
                }
                if (episodes.size() > 0 && !isCancelled()) {
                    DataManager dataManager = DataManager.getInstance(mContext);
                    if (mEpisodeCategory != null) {
                        // Delete previously mapped episodes so as to prevent duplicates
                        dataManager.deleteAllCategoryEpisodeMappingOfCategory(mEpisodeCategory);
                        dataManager.saveCategorisedEpisodes(mEpisodeCategory, episodes);
                        // Stores the refresh time in milliseconds under the category's title;
                        // AllShowsDataResponseHandler removes these keys after a full show
                        // refresh.
                        Plus7SharedPreferences.set(mContext, mEpisodeCategory.getTitle(), System.currentTimeMillis());
                    } else if (mShowId != null) {
                        // Delete previously unmapped episodes so as to prevent duplicates
                        dataManager.deleteAllUnmappedEpisodes(mShowId);
                        dataManager.save(episodes);
                        // The per-show refresh time goes through DataManager rather than shared
                        // preferences.
                        dataManager.saveEpisodsOfShowsUpdateTimeStamp(mShowId, System.currentTimeMillis());
                    }
                }
            } catch (JSONException e) {
                // The list is not cleared here, so the listener gets whatever episodes were parsed
                // before the error.
                DebugUtil.printLogException(getClass().getName(), e);
            }
        }
        return episodes;
    }

    @Override
    protected void onPostExecute(List<Episode> episodes) {
        // The listener receives the episode list itself, which may be empty.
        if (!isCancelled() && mListener != null) {
            mListener.episodesDataResponseHandlerFinished(episodes);
        }
    }

    public interface EpisodesDataResponseHandlerListener {
        public void episodesDataResponseHandlerFinished(List<Episode> episodes);
    }

}
