/*
 * Loads the stored episodes of one category from the database on a background thread and passes
 * them to a listener on the UI thread. The category is fixed at construction, and the strings
 * given to execute are ignored.
 */
package com.yahoo.mobile.client.android.plus7.task;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.plus7.db.DataManager;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;

import java.util.List;

public class GetEpisodesByCategoryFromDBTask extends AsyncTask<String, Void, List<Episode>> {

    private final Context mContext;
    private final GetEpisodesByCategoryFromDBATaskListener mListener;
    private final EpisodeCategories.EpisodeCategory mEpisodeCategory;

    public GetEpisodesByCategoryFromDBTask(Context context, GetEpisodesByCategoryFromDBATaskListener listener,
            EpisodeCategories.EpisodeCategory episodeCategory) {
        mContext = context;
        mListener = listener;
        mEpisodeCategory = episodeCategory;
    }

    @Override
    protected List<Episode> doInBackground(String... params) {
        // The result comes straight from DataManager, so whatever it returns for this category,
        // empty or not, reaches the listener unchanged.
        return DataManager.getInstance(mContext).getEpisodesByCategory(mEpisodeCategory);
    }

    @Override
    protected void onPostExecute(List<Episode> episodes) {
        if (!isCancelled() && mListener != null) {
            mListener.getEpisodesByCategoryFromDBTaskFinished(episodes);
        }
    }

    /**
     * Called only when the task finished without being cancelled and a listener was given;
     * otherwise the caller gets no callback.
     */
    public interface GetEpisodesByCategoryFromDBATaskListener {
        public void getEpisodesByCategoryFromDBTaskFinished(List<Episode> episodes);
    }
}
