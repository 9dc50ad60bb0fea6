/*
 * Loads the stored episodes of one show from the database on a background thread and passes them
 * to a listener on the UI thread. The show id and limit are fixed at construction, and the strings
 * given to execute are ignored.
 */
package com.yahoo.mobile.client.android.plus7.task;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.plus7.db.DataManager;
import com.yahoo.mobile.client.android.plus7.model.Episode;

import java.util.List;

public class GetEpisodesByShowIdFromDBTask extends AsyncTask<String, Void, List<Episode>> {

    private final Context mContext;
    private final GetEpisodesByShowIdFromDBTaskListener mListener;
    private final String mShowId;
    private final String mLimit;

    public GetEpisodesByShowIdFromDBTask(Context context, GetEpisodesByShowIdFromDBTaskListener listener, String showId,
            String limit) {
        mContext = context;
        mListener = listener;
        mShowId = showId;
        mLimit = limit;
    }

    @Override
    protected List<Episode> doInBackground(String... params) {
        // mLimit is handed to DataManager as the same string, without being checked or parsed
        // here.
        return DataManager.getInstance(mContext).getEpisodesByShowID(mShowId, mLimit);
    }

    @Override
    protected void onPostExecute(List<Episode> episodes) {
        // Skipped when the task was cancelled or no listener was given, so the caller then gets no
        // callback.
        if (!isCancelled() && mListener != null) {
            mListener.getEpisodesByShowIdFromDBTaskFinished(episodes);
        }
    }

    public interface GetEpisodesByShowIdFromDBTaskListener {
        public void getEpisodesByShowIdFromDBTaskFinished(List<Episode> episodes);
    }
}
