package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.quamevik.android.networking.commons.Constants;
import com.quamevik.android.networking.http.OAuthWebFetcher;
import com.quamevik.android.networking.http.OAuthWebFetcherListener;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.db.DataManager;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.model.Show;
import com.yahoo.mobile.client.android.plus7.task.EpisodesDataResponseHandler;
import com.yahoo.mobile.client.android.plus7.task.GetEpisodesByShowIdFromDBTask;
import com.yahoo.mobile.client.android.plus7.util.ContentCaching;
import com.yahoo.mobile.client.android.plus7.webservice.Plus7WebserviceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for fetching Episodes based on Show ID. Fetches the content from Web service if
 * the Device DB content is old.
 */

public abstract class EpisodesByShowIDBaseFragment extends BaseFragment implements OAuthWebFetcherListener,
		EpisodesDataResponseHandler.EpisodesDataResponseHandlerListener,
		GetEpisodesByShowIdFromDBTask.GetEpisodesByShowIdFromDBTaskListener {

	// keep a track of web service attempts
	private int mGetEpisodesWebserviceAttempts = 0;

	/**
	 * Subclasses must set mShow before fetchEpisodesData runs, because its id is read without a
	 * null check.
	 */
	protected Show mShow = null;
	/**
	 * Starts empty, so subclasses can test its size without a null check.
	 */
	protected ArrayList<Episode> mEpisodes = new ArrayList<Episode>();

	protected EpisodesDataResponseHandler mEpisodesResponseHandler = null;
	protected GetEpisodesByShowIdFromDBTask mGetEpisodesFromDBTask = null;

	// Whether the query needs to be limited or not.
	protected String mEpisodesDBQueryLimit = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * With cancel(true), an AsyncTask skips onPostExecute, so stopped fragments get no task
	 * results.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// cancel all the tasks on stop.
		if (mEpisodesResponseHandler != null && !mEpisodesResponseHandler.isCancelled()) {
			mEpisodesResponseHandler.cancel(true);
		}

		if (mGetEpisodesFromDBTask != null && !mGetEpisodesFromDBTask.isCancelled()) {
			mGetEpisodesFromDBTask.cancel(true);
		}
	}

	// /////////////////////////////////////////////////
	// ///// Implement Episode data Fetching from DB and Server
	// ////////////////////////////////////////////////

	public abstract void showProgressBar(boolean show);

	protected abstract void updateEpisodesList(List<Episode> episodes);

	public abstract void updateEpisodeListUI();

	/**
	 * Resets the retry budget, then reads from the DB unless ContentCaching says this show's
	 * stored episodes are out of date.
	 */
	public void fetchEpisodesData() {

		// reset the web service attempts to 0.
		mGetEpisodesWebserviceAttempts = 0;

		// get the value of Episodes last update
		DataManager dataManager = DataManager.getInstance(getSherlockActivity().getApplicationContext());
		long lastUpdate = dataManager.getEpisodsOfShowUpdateTimeStamp(mShow.id);

		boolean hasToGetContent = ContentCaching.hasToGetEpisodesContent(lastUpdate);

		// Decide to update from the server or from the DB
		if (!hasToGetContent) {

			// Fetch episodes from the local db.
			fetchingEpisodesDataFromDatabase();

		} else {
			tryFetchingEpisodesDataFromServer();
		}
	}

	private void fetchingEpisodesDataFromDatabase() {

		// show progress bar
		showProgressBar(true);

		// initialise the DB task
		if (mGetEpisodesFromDBTask != null) {
			// Only the newest DB task is kept; a cancelled AsyncTask skips onPostExecute.
			mGetEpisodesFromDBTask.cancel(true);
		}

		mGetEpisodesFromDBTask = new GetEpisodesByShowIdFromDBTask(getSherlockActivity(), this, mShow.id,
				mEpisodesDBQueryLimit);

		if (android.os.Build.VERSION.SDK_INT >= 11) {

			// execute the aynchronous task
			mGetEpisodesFromDBTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[] {});
		} else {

			// execute the aynchronous task
			mGetEpisodesFromDBTask.execute(new String[] {});
		}
	}

	private void tryFetchingEpisodesDataFromServer() {

		// The check comes before the increment, so counts 0 to 3 pass. That gives four server
		// attempts per fetchEpisodesData call, followed by the failure toast.
		if (mGetEpisodesWebserviceAttempts <= 3) {

			mGetEpisodesWebserviceAttempts++;

			// start to fetch episodes from the server
			OAuthWebFetcher mOAuthWebFetcher = Plus7WebserviceHelper.oAuthWebFetcherGetEpisodesByShowID(
					getActivity().getApplicationContext(), this, mShow.id);

			mOAuthWebFetcher.startFetchingAsynchronously();
		} else {

			Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.fail_to_update_data_message,
					Toast.LENGTH_LONG).show();
		}
	}

	// //////////////////////////////////////////////////////////
	// // do something after OAuthWebFetcher
	// //////////////////////////////////////////////////
	@Override
	public void onSuccess(OAuthWebFetcher currWebFetcher, StringBuffer stringBuffer) {

		if (getActivity() == null) {
			return;
		}
		// A null or empty body counts as a failed attempt and retries within the same limit.
		if (stringBuffer == null) {
			tryFetchingEpisodesDataFromServer();
		} else {
			String result = stringBuffer.toString();

			if (result != null && result.length() > 0) {

				// A newer response replaces any parser that is still running.
				if (mEpisodesResponseHandler != null)
					mEpisodesResponseHandler.cancel(true);
				mEpisodesResponseHandler = new EpisodesDataResponseHandler(getSherlockActivity(), this, mShow.id);

				if (android.os.Build.VERSION.SDK_INT >= 11) {
					// execute the ansyncronous task
					mEpisodesResponseHandler.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[] { result });
				} else {
					// execute the ansyncronous task
					mEpisodesResponseHandler.execute(new String[] { result });
				}

			} else {
				tryFetchingEpisodesDataFromServer();
			}
		}
	}

	// optional now, please fill it when you deal this situation
	@Override
	public void onCancel(OAuthWebFetcher currWebFetcher) {
	}

	// should deal failure attempt
	@Override
	public void onError(OAuthWebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc,
			byte[] responseData) {

		// Errors retry at once, with no delay, up to the attempt limit.
		if (getActivity() != null) {
			tryFetchingEpisodesDataFromServer();
		}
		DebugUtil.printLogInfo(errorDesc);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// implement task handler for fetching the data from the server.
	// ////////////////////////////////////////////////////////////////////////////////

	@Override
	public void episodesDataResponseHandlerFinished(List<Episode> episodes) {

		// Results that arrive after the fragment is detached are dropped.
		if (getSherlockActivity() != null) {

			if (episodes.size() > 0) {

				// if there are episodes, pass them on for display.
				updateEpisodesList(episodes);

			} else {
				// An empty parsed list counts as another failed attempt.
				tryFetchingEpisodesDataFromServer();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Implement Episode task GetEpisodesByShowIdFromDBTask
	// /////////////////////////////////////////////////////////////////////
	// should deal failure attempt
	@Override
	public void getEpisodesByShowIdFromDBTaskFinished(List<Episode> episodes) {

		if (getSherlockActivity() != null) {

			// hide the progress bar
			showProgressBar(false);

			if (episodes.size() > 0) {
				updateEpisodesList(episodes);
				// update episodes
			} else {
				// An empty DB result falls back to the server, using the budget reset in
				// fetchEpisodesData.
				tryFetchingEpisodesDataFromServer();
			}
		}
	}
}
