/*
 * Shows a list of episodes for one of four modes (a show, a browse category, the watchlist or
 * continue-watching), in a GridView or a ListView depending on which one the inflated layout
 * contains. Each newInstance factory stores the mode, and the show or category if any, in the
 * arguments, and onCreate reads them back. onViewCreated binds the views, sets isGrid and shows
 * the progress bar. onStart then calls loadData; in Category mode it fetches episodes through
 * apiService and hands them on the main thread to setEpisodes, which builds an adapter and reveals
 * the list through showList. The requestPending flag is shared by these steps and keeps a second
 * request from starting while one is in flight, and a failure turns the whole view into a
 * tap-to-retry target.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.LegacyEpisodesAdapter;
import com.yahoo.mobile.client.android.plus7.adapter.ShowScreenDataAdapter;
import com.yahoo.mobile.client.android.plus7.api.EpisodeListResponse;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.model.BrowseAllCategory;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Generic EpisodesList Fragment.
 * <p/>
 * Use the {@link LegacyEpisodeListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LegacyEpisodeListFragment extends Plus7BaseFragment
        implements Plus7BaseFragment.MyShowsListener, Plus7BaseFragment.EpisodeWatchListListener {
    public static String TAG = LegacyEpisodeListFragment.class.getName();

    /**
     * Bundle keys written by the newInstance factories and read back in onCreate.
     */
    private static String ARG_SHOW = "ARG_SHOW";
    private static String ARG_CATEGORY = "ARG_CATEGORY";
    private static String ARG_MODE = "ARG_MODE";

    /**
     * Only one of listView and gridView is set, chosen in onViewCreated by the type of the
     * layout's list view.
     */
    private ListView listView;
    private GridView gridView;
    /**
     * The filter buttons exist only in the grid layout, and setEpisodes hides or labels them in
     * Show mode.
     */
    private LinearLayout filterButtons;
    private CustomFontTextView showEpisodesButton, showExtrasButton;
    private CustomFontTextView titleView;
    private LinearLayout tapToRefresh;
    private View emptyView;
    private ProgressBar progressBar;

    /**
     * Created only for a list layout with a show, so it stays null in every grid and non-show
     * case.
     */
    private ShowScreenDataAdapter showScreenAdapter;
    /**
     * Replaced on each setEpisodes call except in list Show mode; onWatchListRemoved removes
     * episodes from it.
     */
    private LegacyEpisodesAdapter adapter;

    /**
     * Set from the arguments: only the Show factory fills show, only the Category factory fills
     * category, and both stay null for watchlist and continue-watching.
     */
    private Show show = null;
    private BrowseAllCategory category = null;

    private boolean isGrid;
    private Mode currentMode;
    private boolean loggedIn;
    /**
     * True from loadData until the request's onError or onComplete, so repeated starts or taps do
     * not stack requests.
     */
    private boolean requestPending = false;

    /* Which kind of episode list this fragment shows */
    private enum Mode {
        /**
         * Chosen by the factory used and stored under ARG_MODE.
         */
        Show, Category, Watchlist, ContinueWatching
    }

    /**
     * Arguments are Serializable, so the show and mode come back when the system recreates the
     * fragment.
     */
    public static LegacyEpisodeListFragment newInstance(final Show show) {
        LegacyEpisodeListFragment fragment = new LegacyEpisodeListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOW, show);
        args.putSerializable(ARG_MODE, Mode.Show);
        fragment.setArguments(args);
        return fragment;
    }

    public static LegacyEpisodeListFragment newInstance(final BrowseAllCategory category) {
        LegacyEpisodeListFragment fragment = new LegacyEpisodeListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        args.putSerializable(ARG_MODE, Mode.Category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No show or category is stored, so onCreate leaves both fields null.
     */
    public static LegacyEpisodeListFragment newInstanceWatchlist() {
        LegacyEpisodeListFragment fragment = new LegacyEpisodeListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, Mode.Watchlist);
        fragment.setArguments(args);
        return fragment;
    }

    public static LegacyEpisodeListFragment newInstanceContinueWatching() {
        LegacyEpisodeListFragment fragment = new LegacyEpisodeListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, Mode.ContinueWatching);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first, before anything reads injected fields such as apiService.
        getComponent().inject(this);
        Bundle args = getArguments();
        // getSerializable returns null for a missing key, which is how modes without a show or
        // category end up with null fields.
        show = (Show) args.getSerializable(ARG_SHOW);
        category = (BrowseAllCategory) args.getSerializable(ARG_CATEGORY);
        currentMode = (Mode) args.getSerializable(ARG_MODE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, and the requestPending guard stops a start from firing a second
        // request while one is still pending.
        loadData();

        // Same condition under which onViewCreated created showScreenAdapter, so it is non-null
        // here.
        if (!isGrid && show != null) {
            showScreenAdapter.setShow(show);
            showScreenAdapter.setShowClickListener(new FragmentShowClickListener(this));
        }
        loggedIn = false;

    }

    private void loadData() {
        if (!requestPending) {
            requestPending = true;
            // Only Category mode issues a request here.
            if (currentMode == Mode.Category) {
                requestCategory();
            }
        }
    }

    private void onRequestFailure() {
        // The callback can arrive after the fragment is detached, when getView and resources are
        // no longer usable.
        if (isAdded()) {
            if (tapToRefresh != null) {
                showView(tapToRefresh, true);
                showView(listView, false);
                showView(progressBar, false);
                // The whole root view becomes the retry target; a tap calls loadData again and
                // swaps the error view for the progress bar.
                getView().setClickable(true);
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // This goes through because onError cleared requestPending before
                        // onRequestFailure ran.
                        loadData();
                        showView(tapToRefresh, false);
                        showView(listView, false);
                        showView(progressBar, true);
                    }
                });
            }
        }
    }

    private void requestCategory() {
        if (category != null) {
            requestPending = true;

            // The work runs on the io scheduler and results come back on the main thread, so
            // setEpisodes and the view updates always run on the UI thread.
            apiService.plus7(getEndpointPath(), category.key, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<EpisodeListResponse>() {
                        @Override
                        public void onSubscribe(final Disposable d) {

                        }

                        @Override
                        public void onNext(final EpisodeListResponse episodeListResponse) {
                            // Only the episodes of the first entry in the response's result list
                            // are shown.
                            if (isAdded()) {
                                List<Episode> episodes = episodeListResponse.getPlus7()
                                        .getResult().get(0)
                                        .getEpisodes();
                                setEpisodes(episodes);
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                            // Cleared before the failure UI is shown so the tap-to-refresh handler
                            // can start a new request.
                            requestPending = false;
                            onRequestFailure();
                        }

                        @Override
                        public void onComplete() {
                            // Success path: clearing the flag lets a later onStart fetch again.
                            requestPending = false;
                        }
                    });
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The layout resource decides whether list_episode_list is a GridView or a ListView.
        return inflater.inflate(R.layout.legacy_fragment_episodes_list, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Setup views
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        tapToRefresh = (LinearLayout) view.findViewById(R.id.tap_to_refresh);
        emptyView = view.findViewById(android.R.id.empty);
        //Determine if is gridview
        AbsListView lv = (AbsListView) view.findViewById(R.id.list_episode_list);
        isGrid = lv instanceof GridView;

        if (isGrid) {
            gridView = (GridView) lv;
            filterButtons = (LinearLayout) view.findViewById(R.id.episode_grid_filter_buttons);
            showEpisodesButton = (CustomFontTextView) view.findViewById(
                    R.id.episode_grid_show_episodes_button);
            showExtrasButton = (CustomFontTextView) view.findViewById(
                    R.id.episode_grid_show_extras_button);

            // Watchlist and continue-watching grids use four columns; other modes keep the column
            // count from the layout.
            if (currentMode == Mode.Watchlist || currentMode == Mode.ContinueWatching) {
                gridView.setNumColumns(4);
            }

            setupGridButtons();
        } else {
            listView = (ListView) lv;
            //Create show screen adapter
            if (show != null) {
                showScreenAdapter = new ShowScreenDataAdapter(getActivity());
                listView.setAdapter(showScreenAdapter);
            }
        }
        titleView = (CustomFontTextView) view.findViewById(R.id.list_title);
        if (category != null) {
            titleView.setText(category.title);
        }
        // With false, showView gets true, so the progress bar shows while the title, list or grid,
        // and filter buttons are passed false until data arrive.
        showList(false);
    }

    /**
     * Each button filters the grid to its own type, then swaps backgrounds so the selected button
     * has the primary colour and the other the secondary one.
     */
    private void setupGridButtons() {
        showEpisodesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The adapter is read at click time, so the handler picks up whichever adapter
                // setEpisodes last installed.
                LegacyEpisodesAdapter adapter = (LegacyEpisodesAdapter) gridView.getAdapter();
                adapter.filter(LegacyEpisodesAdapter.FilterType.EPISODE,
                        new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(final int i) {
                                animateShowView(gridView, true);
                            }
                        });
                showEpisodesButton.setBackgroundColor(
                        getResources().getColor(R.color.primary_background));
                showExtrasButton.setBackgroundColor(
                        getResources().getColor(R.color.secondary_background));
            }
        });
        showExtrasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LegacyEpisodesAdapter adapter = (LegacyEpisodesAdapter) gridView.getAdapter();
                adapter.filter(LegacyEpisodesAdapter.FilterType.EXTRA,
                        new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(final int i) {
                                animateShowView(gridView, true);
                            }
                        });
                showExtrasButton.setBackgroundColor(
                        getResources().getColor(R.color.primary_background));
                showEpisodesButton.setBackgroundColor(
                        getResources().getColor(R.color.secondary_background));
            }
        });
    }

    private void setEpisodes(final List<Episode> episodes) {
        if (isGrid) {
            if (currentMode == Mode.ContinueWatching) {
                // Continue-watching items use their own row layout; the other modes use the
                // adapter's default.
                adapter = new LegacyEpisodesAdapter(getActivity(), false, false,
                        R.layout.list_item_continuewatching_episode);
            } else {
                adapter = new LegacyEpisodesAdapter(getActivity(), false, false);
            }

            adapter.setEpisodeClickListener(getEpisodeClickListener());
            // Episodes are added before the adapter is attached, so the grid first draws with the
            // full set.
            adapter.addAll(episodes);
            gridView.setAdapter(adapter);

            // Example: with 5 episodes and 0 extras, the extras button is hidden, the episodes
            // button stops reacting to clicks, and the filter stays EPISODE; with 0 episodes and 3
            // extras, the episodes button is hidden and the filter becomes EXTRA. When both counts
            // are 0 the first branch wins.
            if (currentMode == Mode.Show) {
                LegacyEpisodesAdapter.FilterType filterType
                        = LegacyEpisodesAdapter.FilterType.EPISODE;
                if (adapter.getExtraCount() == 0) {
                    showExtrasButton.setVisibility(View.GONE);
                    showEpisodesButton.setOnClickListener(null);
                } else if (adapter.getEpisodeCount() == 0) {
                    showEpisodesButton.setVisibility(View.GONE);
                    showExtrasButton.setOnClickListener(null);
                    filterType = LegacyEpisodesAdapter.FilterType.EXTRA;
                }

                // Header 0 labels the episodes button and header 1 labels the extras button.
                showEpisodesButton.setText(adapter.getHeaderString(0));
                showExtrasButton.setText(adapter.getHeaderString(1));
                // The grid is revealed only once filtering finishes, so it never flashes the
                // unfiltered items.
                adapter.filter(filterType, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(final int i) {
                        showList(true);
                    }
                });

                if (emptyView != null) {
                    gridView.setEmptyView(emptyView);
                }
            } else {
                showList(true);
            }

        } else {
            // Show mode in a list hands the episodes to the show screen adapter attached in
            // onViewCreated instead of building a new adapter.
            if (currentMode == Mode.Show) {
                showScreenAdapter.setEpisodes(episodes);
                showScreenAdapter.setEpisodeClickListener(getEpisodeClickListener());
            } else {

                if (currentMode == Mode.ContinueWatching) {
                    adapter = new LegacyEpisodesAdapter(getActivity(), false, false,
                            R.layout.list_item_continuewatching_episode);
                } else {
                    adapter = new LegacyEpisodesAdapter(getActivity(), false, false);
                }
                listView.setAdapter(adapter);
                adapter.setEpisodeClickListener(getEpisodeClickListener());
                adapter.addAll(episodes);
            }

            // The empty view is attached only after data arrive, so it does not show while
            // loading.
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }
            showList(true);
        }
    }

    /**
     * The progress bar and the content views are always toggled in opposite directions: true hides
     * progress and shows the content, false does the reverse.
     */
    private void showList(final boolean animate) {
        showView(progressBar, !animate);

        // The title is shown only for a category, the only mode onViewCreated gives it text in.
        if (category != null) {
            animateShowView(titleView, animate);
        }

        if (isGrid) {
            animateShowView(gridView, animate);

            // Filter buttons belong to Show mode only.
            if (currentMode == Mode.Show) {
                animateShowView(filterButtons, animate);
            }
        } else {
            animateShowView(listView, animate);
        }
    }

    /**
     * Redraws the visible rows so items can reflect the changed set of saved shows; no data is
     * reloaded.
     */
    @Override
    public void onMyShowAdded(final Show show) {
        (isGrid ? gridView : listView).invalidateViews();
    }

    @Override
    public void onMyShowRemoved(final Show show) {
        (isGrid ? gridView : listView).invalidateViews();
    }

    @Override
    public void onWatchListAdded(final Episode episode) {

    }

    @Override
    public void onWatchListRemoved(final Episode episode) {
        // Only the watchlist view drops the removed episode; other modes keep showing it.
        switch (currentMode) {
            case Watchlist:
                if (adapter != null) {
                    adapter.remove(episode);
                }
                break;
        }
    }

    /**
     * Sneak peeks in Category mode get a PlayVideoEpisodeClickListener; every other case gets a
     * FragmentEpisodeClickListener.
     */
    public EpisodeView.EpisodeClickListener getEpisodeClickListener() {
        return currentMode == Mode.Category
                && category == BrowseAllCategory.SNEAK_PEEKS ?
                new PlayVideoEpisodeClickListener(this, false)
                : new FragmentEpisodeClickListener(this, false);

    }
}
