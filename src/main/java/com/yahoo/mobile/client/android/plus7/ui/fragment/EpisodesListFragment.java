/*
 * Shows the episodes of one category, taken from the fragment arguments, in a list and/or grid,
 * and keeps them fresh. On each resume it asks ContentCaching whether the category needs
 * refetching. If so it calls the webservice; otherwise it reuses mEpisodesArray or loads it
 * through GetEpisodesByCategoryFromDBTask. A server response is parsed by
 * EpisodesDataResponseHandler, and both background tasks report back through the listener
 * callbacks. Those callbacks copy the results into mEpisodesArray, the list the adapter was built
 * on. An empty result from either source leads to another server attempt, capped by
 * mWebserviceAttempts, after which stale data stays on screen; tapping an episode either plays it
 * or opens its details.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevik.android.networking.commons.Constants;
import com.quamevik.android.networking.http.OAuthWebFetcher;
import com.quamevik.android.networking.http.OAuthWebFetcherListener;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.EpisodesListAdapter;
import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.listener.EpisodeOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;
import com.yahoo.mobile.client.android.plus7.task.EpisodesDataResponseHandler;
import com.yahoo.mobile.client.android.plus7.task.GetEpisodesByCategoryFromDBTask;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.util.ContentCaching;
import com.yahoo.mobile.client.android.plus7.webservice.Plus7WebserviceHelper;
import com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Class extending BaseListFragment, contains the ListView that displays the
 * episodes of a particular category. Fetches episodes from the Database, and
 * calls the webservice in case the cache has timed out. Supports both Listview
 * and GridView layouts.
 */

public class EpisodesListFragment extends BaseListFragment implements
        OAuthWebFetcherListener,
        EpisodesDataResponseHandler.EpisodesDataResponseHandlerListener,
        GetEpisodesByCategoryFromDBTask.GetEpisodesByCategoryFromDBATaskListener,
        EpisodeOnClickListener {

    /**
     * Key under which the EpisodeCategory is passed in the fragment arguments; onCreate reads it
     * back with getSerializable.
     */
    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

    protected View mView = null;
    protected ListView mListView = null;
    protected EpisodeCategories.EpisodeCategory mEpisodeCategory = null;
    /**
     * Handed to the adapter by reference, so it is refilled in place with clear and addAll rather
     * than replaced; final keeps that link intact.
     */
    protected final ArrayList<Episode> mEpisodesArray = new ArrayList<Episode>();
    /**
     * Server calls made since the last resume; tryFetchingDataFromServer only calls while this is
     * 0 to 3, so there are at most four calls per resume.
     */
    private int mWebserviceAttempts = 0;
    /**
     * Built for the category on the first server attempt and then reused, so retries restart the
     * same fetcher.
     */
    private OAuthWebFetcher mWebFetcher = null;
    private EpisodesListAdapter mAdapter = null;
    /**
     * Kept so a newer response, or onStop, can cancel a parse still running.
     */
    private EpisodesDataResponseHandler mProcessEpisodesDataTask = null;
    private GetEpisodesByCategoryFromDBTask mGetEpisodesFromDBTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // Without the argument the category stays null: the section title keeps its layout text,
        // and trackView sends a null id.
        if (args != null && args.containsKey(EXTRA_CATEGORY)) {
            mEpisodeCategory = (EpisodeCategories.EpisodeCategory) args
                    .getSerializable(EXTRA_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_episodes_list, null, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created only once, so a view rebuilt for the same fragment instance reuses the adapter
        // and its already filled array.
        if (mAdapter == null) {
            mAdapter = new EpisodesListAdapter(getSherlockActivity(), 0, this,
                    mEpisodeCategory, mEpisodesArray);
        }
        mListView = (ListView) mView.findViewById(R.id.lv_episode_listing);
        if (mListView != null) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListView.setAdapter(mAdapter);
        }
        // The layout may hold a list, a grid or both; each view found gets the same adapter, and a
        // grid also switches the adapter into grid mode.
        GridView gridView = (GridView) mView.findViewById(R.id.gv_episode);
        if (gridView != null) {
            mAdapter.enableGridView();
            gridView.setAdapter(mAdapter);
        }

        // Setting the Category Text.
        TextView categoryTextView = (TextView) mView
                .findViewById(R.id.tv_item_section_title);
        if (categoryTextView != null) {
            // The FEATURED category shows no section title at all.
            if (mEpisodeCategory == EpisodeCategories.EpisodeCategory.FEATURED) {
                categoryTextView.setVisibility(View.GONE);
            } else if (mEpisodeCategory != null) {
                categoryTextView.setText(mEpisodeCategory.getTitle());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with a fresh retry budget.
        mWebserviceAttempts = 0;
        // Check if the cache is still valid
        boolean doRefetch = ContentCaching.hasToGetEpisodesContent(
                getSherlockActivity().getApplicationContext(),
                mEpisodeCategory);
        if (doRefetch) {
            // Start the updating
            tryFetchingDataFromServer();
        } else if (mEpisodesArray != null && mEpisodesArray.size() != 0) {
            // mAdapter is normally set in onViewCreated, so only a refresh is needed;
            // updateListWithData(null) leaves the array as it is and just hides the progress bar.
            if (mAdapter != null) {
                // Data in the local array has not changed.
                mAdapter.notifyDataSetChanged();
            } else {
                updateListWithData(null);
            }
        } else {
            // Start the query from the db
            fetchDataFromDatabase();
        }
        
        trackView();
    }
    
    @Override
    protected void trackView() {
        String spaceId = null;
        // Maps each category to the page id passed to trackView(String); a null or unlisted
        // category sends null.
        if (mEpisodeCategory != null) switch(mEpisodeCategory){
        case MOST_VIEWED:
            spaceId = "985251098";
            break;
        case JUST_ADDED:
            spaceId = "985251099";
            break;
        case EXPIRING_SOON:
            spaceId = "985251100";
            break;
        case SNEAK_PEEKS:
            spaceId = "985251101";
            break;
        case FEATURED:
            spaceId = "985251096";
            break;
        }
        trackView(spaceId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending parse and DB tasks so their results stop arriving once the fragment
        // is stopped.
        if (mProcessEpisodesDataTask != null
                && !mProcessEpisodesDataTask.isCancelled()) {
            mProcessEpisodesDataTask.cancel(true);
        }
        if (mGetEpisodesFromDBTask != null
                && !mGetEpisodesFromDBTask.isCancelled()) {
            mGetEpisodesFromDBTask.cancel(true);
        }
    }

    /**
     * Displays the progress bar when set to true, and the ListView with the
     * data when set to false. If the progress bar is on, then the ListView is
     * made invisible, so its fine if 'data' is not set.
     *
     * @param show
     */
    public void showProgressBar(boolean show) {
        // If the layout has no progress bar nothing changes; while loading, the grid is GONE but
        // the list is only INVISIBLE, so it keeps its layout space.
        ProgressBar pb = (ProgressBar) mView
                .findViewById(R.id.pb_episode_listing);
        GridView gv = (GridView) mView.findViewById(R.id.gv_episode);
        if (pb != null) {
            if (show) {
                pb.setVisibility(View.VISIBLE);
                if (gv != null) {
                    gv.setVisibility(View.GONE);
                }
                if (mListView != null) {
                    mListView.setVisibility(View.INVISIBLE);
                }
            } else {
                pb.setVisibility(View.INVISIBLE);
                if (gv != null) {
                    gv.setVisibility(View.VISIBLE);
                }
                if (mListView != null) {
                    mListView.setVisibility(ListView.VISIBLE);
                }
            }
        }
    }

    /**
     * Updates the listview with the data given. It the data provided is not
     * good, then it just stops progressbar and show the listview with stale
     * data.
     *
     * @param episodeDataArray
     */
    public void updateListWithData(List<Episode> episodeDataArray) {
        // Just update the array var in this class
        if (episodeDataArray != null && episodeDataArray.size() > 0
                && mEpisodesArray != null) {
            // Only non-empty input replaces the contents; null or empty input keeps the old
            // episodes, so stale data stays visible.
            mEpisodesArray.clear();
            mEpisodesArray.addAll(episodeDataArray);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        showProgressBar(false);
    }

    /**
     * Retrieves the data for this category from the local DB (cache).
     */
    protected void fetchDataFromDatabase() {
        showProgressBar(true);
        // Cancel old task
        if (mGetEpisodesFromDBTask != null) {
            // Cancels any earlier query, so only the newest task is left to report.
            mGetEpisodesFromDBTask.cancel(true);
        }

        mGetEpisodesFromDBTask = new GetEpisodesByCategoryFromDBTask(
                getSherlockActivity(), this, mEpisodeCategory);
        // From API 11 on the executor is named explicitly as the serial one; older versions fall
        // back to execute.
        if (Build.VERSION.SDK_INT >= 11) {
            mGetEpisodesFromDBTask.executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, new String[0]);
        } else {
            mGetEpisodesFromDBTask.execute(new String[0]);
        }
    }

    /**
     * Calls the webservice in case the cache has expired
     */
    protected void tryFetchingDataFromServer() {

        /*
         * Keep retrying until the number of attempts are exceeded. Then just
         * display stale data to the user.
         */
        boolean isServiceCallMade = true;
        // With attempts at 0, 1, 2 or 3 a call is made; at 4, after four calls, it goes straight
        // to the failure toast.
        if (mWebserviceAttempts <= 3) {
            try {
                if (mWebFetcher == null) {
                    // A null category throws here, and the catch turns that, like any error from
                    // the helper, into the failure path below.
                    switch (mEpisodeCategory) {
                    case MOST_VIEWED:
                        mWebFetcher = Plus7WebserviceHelper
                                .oAuthWebFetcherGetMostViewedShows(
                                        getSherlockActivity(), this);
                        break;
                    case JUST_ADDED:
                        mWebFetcher = Plus7WebserviceHelper
                                .oAuthWebFetcherGetJustAddedShows(
                                        getSherlockActivity(), this);
                        break;
                    case EXPIRING_SOON:
                        mWebFetcher = Plus7WebserviceHelper
                                .oAuthWebFetcherGetExpiringSoonShows(
                                        getSherlockActivity(), this);
                        break;
                    case SNEAK_PEEKS:
                        mWebFetcher = Plus7WebserviceHelper
                                .oAuthWebFetcherGetSneakPeeksShows(
                                        getSherlockActivity(), this);
                        break;
                    case FEATURED:
                        mWebFetcher = Plus7WebserviceHelper
                                .oAuthWebFetcherGetFeaturedShows(
                                        getSherlockActivity(), this);
                        break;
                    default:
                        mWebFetcher = null;
                    }
                }
                if (mWebFetcher != null) {
                    // An attempt is counted only when there is a fetcher to start.
                    mWebserviceAttempts++;
                    mWebFetcher.startFetchingAsynchronously();
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtil.printLogException(getClass().getName(), e);
                isServiceCallMade = false;
            }
        } else {
            isServiceCallMade = false;
        }

        // No call was made: the user is told, and whatever is already in the list is shown.
        if (!isServiceCallMade) {
            Toast.makeText(getSherlockActivity().getApplicationContext(),
                    R.string.fail_to_update_data_message, Toast.LENGTH_LONG)
                    .show();
            showProgressBar(false);// show whatever in db, if anything
        } else {
            // A call is in flight, so the progress bar stays up until a callback ends it.
            showProgressBar(true);
        }
    }

    @Override
    public void onSuccess(OAuthWebFetcher currWebFetcher, StringBuffer response) {
        if (getSherlockActivity() == null) {
            return;
        }
        // A null or empty response counts as a failed attempt and retries, using up the budget.
        if (response == null) {
            // Try to make the call again to the server.
            tryFetchingDataFromServer();
        } else {
            String responseStr = response.toString();
            if (responseStr != null && responseStr.length() > 0) {
                // Successfully received data from the webservice
                if (mProcessEpisodesDataTask != null) {
                    // Only the newest response is parsed; an earlier parse is dropped.
                    mProcessEpisodesDataTask.cancel(true);
                }
                mProcessEpisodesDataTask = new EpisodesDataResponseHandler(
                        getSherlockActivity(), this, mEpisodeCategory);
                if (Build.VERSION.SDK_INT >= 11) {
                    mProcessEpisodesDataTask
                            .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                                    new String[]{responseStr});
                } else {
                    mProcessEpisodesDataTask.execute(new String[]{responseStr});
                }
            } else {
                // Try to fetch data from server again
                tryFetchingDataFromServer();
            }
        }
    }

    @Override
    public void onCancel(OAuthWebFetcher currWebFetcher) {
        // Nothing to do on cancellation.
    }

    @Override
    public void onError(OAuthWebFetcher currWebFetcher,
            Constants.StatusType connectionStatusType, String errorMessage,
            byte[] responseData) {
        if (getSherlockActivity() == null) {
            return;
        }
        // Errors of any status type are retried in the same way as an empty response.
        tryFetchingDataFromServer();
    }

    @Override
    public void episodeClicked(Episode episode) {
        // Sneak peeks play at once; other categories open EpisodeDetailsFragment with the episode
        // under "EPISODE_DATA".
        if (mEpisodeCategory == EpisodeCategories.EpisodeCategory.SNEAK_PEEKS) {
          playVideo(episode);
        } else {
          Bundle bundle = new Bundle();
          bundle.putSerializable("EPISODE_DATA", episode);

          EpisodeDetailsFragment fragment_episode = new EpisodeDetailsFragment();
          fragment_episode.setArguments(bundle);

          Activity activity = getSherlockActivity();
          // The detail screen is shown only when the host is MainActivity; under any other
          // activity the click does nothing.
          if (activity instanceof MainActivity) {
              ((MainActivity) activity).displayAndAddFragmentToBackStack(fragment_episode);
          }
        }
    }

    private void playVideo(Episode episode) {
      // Without a uuid there is no play id, so the user gets a short toast instead.
      if (episode.uuid == null) {
        Toast.makeText(getActivity(), "Unable to play video", Toast.LENGTH_SHORT).show();
        return;
      }
      
      // The play id is the uuid with underscores turned into dashes, for example "ab_cd" becomes
      // "ab-cd".
      String underScoreToDashId = episode.uuid.replace('_', '-');
      String url = "http://m.yahoo.com/video/play?id=" + underScoreToDashId + "&intl=au&lang=en-US&site=australia";
      Intent intent = new Intent(getSherlockActivity().getApplicationContext(), VideoPlayActivity.class);
      intent.setData(Uri.parse(url));
      // The episode's id and bcid travel as extras alongside the URL data.
      intent.putExtra(VideoPlayActivity.ASSET_ID, episode.id).putExtra(VideoPlayActivity.BRIGHTCOVE_ACCOUNT_ID, episode.bcid);
      startActivity(intent);
    }

    @Override
    public void episodesDataResponseHandlerFinished(List<Episode> episodeArray) {
        if (getSherlockActivity() != null) {
            // A parse that yields no episodes is treated like a failed fetch and retried.
            if (episodeArray.size() > 0) {
                updateListWithData(episodeArray);
            } else {
                tryFetchingDataFromServer();
            }
        }
    }

    @Override
    public void getEpisodesByCategoryFromDBTaskFinished(
            List<Episode> episodeArray) {
        if (getSherlockActivity() != null) {
            // The bar is hidden first; if the database is empty, the server call below shows it
            // again.
            showProgressBar(false);
            // A null or empty result means nothing is cached for the category, so the server is
            // tried next.
            if (episodeArray != null && episodeArray.size() > 0) {
                updateListWithData(episodeArray);
            } else {
                tryFetchingDataFromServer();
            }
        }
    }
}
