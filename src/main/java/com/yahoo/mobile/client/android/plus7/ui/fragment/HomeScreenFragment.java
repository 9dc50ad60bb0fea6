/*
 * Shows the home feed of episodes in a RecyclerView and decides where that feed comes from.
 * onViewCreated builds the list, covers it with a progress bar and calls getLocation, which either
 * loads at once or waits for a LocationEvent. Loading may first read the stored "home" feed from
 * dataModel on an io thread, then always asks dataController for a network fetch, whose answer is
 * picked up as a FeedUpdatedEvent. Both paths end in onDataReady, which fills the adapter and
 * swaps the spinner for the list. Event bus handlers only receive events between onResume and
 * onPause, where the fragment registers and unregisters itself.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.HomeScreenAdapter;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.event.AddedToWatchlistEvent;
import com.yahoo.mobile.client.android.plus7.event.FeedUpdatedEvent;
import com.yahoo.mobile.client.android.plus7.event.LocationEvent;
import com.yahoo.mobile.client.android.plus7.event.RefreshEvent;
import com.yahoo.mobile.client.android.plus7.event.RemovedFromWatchlistEvent;
import com.yahoo.mobile.client.android.plus7.event.ShowSnackbarEvent;
import com.yahoo.mobile.client.android.plus7.ui.view.SpannableGridSpaceDecoration;
import com.yahoo.mobile.client.android.plus7.ui.view.VerticalSpaceDecoration;
import com.yahoo.mobile.client.android.plus7.ui.view.twoway.SpannableGridLayoutManager;
import com.yahoo.mobile.client.android.plus7.ui.view.twoway.TwoWayLayoutManager;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper;
import com.yahoo.mobile.client.android.plus7.util.OverlayHelper;
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both listener callbacks for shows redraw every row; the two episode watch-list callbacks leave
 * the list unchanged.
 */
public class HomeScreenFragment extends Plus7BaseFragment implements
        Plus7BaseFragment.MyShowsListener,
        Plus7BaseFragment.EpisodeWatchListListener {

    private static String TAG = HomeScreenFragment.class.getSimpleName();
    /**
     * One key serves the stored-feed read, the network fetch and the filter in onFeedLoaded, so
     * all three must stay equal.
     */
    private static String CATEGORY = "home";

    private HomeScreenAdapter adapter;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;

    @Inject
    DataController dataController;

    @Inject
    EventBus eventBus;

    @Inject
    DataModel dataModel;

    protected OverlayHelper overlayHelper;
    protected ViewStub stub;
    private View view;
    /**
     * Kept so the default-location notice can be dismissed when a real location arrives or the
     * fragment pauses.
     */
    private Snackbar snackbar;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HomeScreenFragment.
     */
    public static HomeScreenFragment newInstance() {
        HomeScreenFragment fragment = new HomeScreenFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything touches dataController, eventBus or dataModel.
        getComponent().inject(this);
        adapter = new HomeScreenAdapter(getActivity());
        // Tells RecyclerView that item ids are unique and persistent, so it can keep item views
        // across setData calls.
        adapter.setHasStableIds(true);
        NielsenHelper.getInstance(getActivity()).logStaticMetadata("home");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_homescreen, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.home_loading);
        recyclerView = (RecyclerView) view.findViewById(R.id.home_recycler);

        // Tablets get a horizontally scrolling spannable grid and phones a vertical list, each
        // with its own spacing decoration.
        if (UserInterfaceUtil.isTablet(getActivity().getApplicationContext())) {
            SpannableGridLayoutManager lm = new SpannableGridLayoutManager(TwoWayLayoutManager.Orientation.HORIZONTAL, 32, 27);
            recyclerView.setLayoutManager(lm);
            recyclerView.addItemDecoration(new SpannableGridSpaceDecoration((getActivity())));
        } else {
            LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(lm);
            recyclerView.addItemDecoration(new VerticalSpaceDecoration(getActivity()));
        }
        // Item changes never resize the RecyclerView itself, so it can skip a full relayout on
        // adapter updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        stub = (ViewStub) view.findViewById(R.id.overlay_stub);
        overlayHelper = OverlayHelper.newInstance(stub, getActivity());
        overlayHelper.tryLoadOverlay();

        // The spinner stays up until the first data set, or an empty one after a failed fetch,
        // reaches showList(true).
        showList(false);

        // Starts the whole load path; nothing else triggers the first load.
        getLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; registering twice without it makes EventBus
        // throw.
        eventBus.register(this);
        trackView("Featured", "985251096");
    }

    /**
     * With cachedFirst, stored episodes are shown before the network answer arrives: the first load
     * of the screen and the default-location loads pass true, a found location passes false.
     */
    private void loadData(boolean cachedFirst) {
        if (cachedFirst) {
            refresh(CATEGORY);
        }
        loadDataFromNetwork();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {

        // A default location after the lookup means no real position was found, so the default
        // notice is shown instead.
        if (LocationHelper.getInstance(getActivity()).isDefault()) {
            useDefaultLocation();
        } else {
            dismissSnackbar();
            // A found location skips the stored feed and goes straight to the network.
            loadData(false);
        }
    }

    private void dismissSnackbar() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    private void useDefaultLocation() {
        dismissSnackbar();
        // No notice appears while a fragment tagged "postcode" or the live video fragment is in
        // the manager.
        if (getFragmentManager().findFragmentByTag("postcode") == null
                && getFragmentManager().findFragmentByTag(LiveVideoFragment.class.getName()) == null) {
            snackbar = Snackbar.make(view, "Your location is set to Perth, WA 6000 by default.", Snackbar.LENGTH_LONG)
                    .setAction("CHANGE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the postcode screen under the same "postcode" tag checked
                            // above, so the notice is not shown again while it is open.
                            displayFragment(PostcodeFragment.Builder.build(true, false), "postcode", true);
                        }
                    });
            snackbar.show();
        }
        // Loading goes ahead whether or not the notice was shown.
        loadData(true);
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        dismissSnackbar();
        super.onPause();
    }

    /**
     * Puts the fragment into main_content, replacing whatever is there. commitAllowingStateLoss
     * lets the commit run even after state is saved, at the cost of that change possibly being
     * lost on restore.
     */
    public synchronized void displayFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm;
        FragmentTransaction ft;

        fm = getFragmentManager();
        ft = fm.beginTransaction();
        if (fragment.isAdded()) {
            // removal goes in its own transaction so the replace below can still be committed
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.replace(R.id.main_content, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * isAdded guards the getActivity calls, which return null once the fragment is detached.
     */
    private void getLocation() {
        if (isAdded()) {
            LocationHelper helper = LocationHelper.getInstance(getActivity());

            if (helper.isDefault()) {
                if (helper.hasPermission(false)) {
                    // No load starts on this branch; loading is left to onLocationEvent.
                    helper.asyncGetLocation();
                } else {
                    useDefaultLocation();
                }
            } else {
                loadData(true);
            }
        }
    }

    private void loadDataFromNetwork() {
        Log.d(TAG, "loadDataFromNetwork: ");
        // The answer is not returned here; onFeedLoaded takes it from a FeedUpdatedEvent whose key
        // equals CATEGORY.
        dataController.fetchFeed(CATEGORY, LocationHelper.getTimezoneDifference(), "", getEndpointPath());

    }

    private void refresh(final String category) {
        // Reads the stored feed off the main thread and hands it to onDataReady on the main
        // thread. Errors are only logged, so the spinner stays until the network answer. In RxJava
        // 2 a null list from loadFeed goes to onError, not onSuccess.
        Single.create(new SingleOnSubscribe<List<Episode>>() {
            @Override
            public void subscribe(SingleEmitter<List<Episode>> e) throws Exception {
                e.onSuccess(dataModel.loadFeed(category));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<Episode>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<Episode> episodes) {
                Log.d(TAG, "refresh() onSuccess: category=" + category + " size=" + episodes.size());
                onDataReady(episodes);
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "refresh() onError: " + e.getMessage());

            }
        });
    }

    /**
     * Listeners are set again on every load. setData replaces the whole list, so a later answer,
     * cached or network, overwrites an earlier one.
     */
    private void onDataReady(List<Episode> episodes) {
        adapter.setShowClickListener(new FragmentShowClickListener(this));
        adapter.setEpisodeClickListener(new FragmentEpisodeClickListener(this, false));
        adapter.setData(episodes);
        showList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedLoaded(FeedUpdatedEvent event) {
        Log.d(TAG, "onFeedLoaded: ");
        // Events for other keys, or events arriving after the fragment is detached, are ignored.
        if (isAdded() && event.getKey().equals(CATEGORY)) {
            // A null episode list means the fetch failed. The list is cleared and shown empty so
            // the spinner does not spin forever.
            if (event.getEpisodes() == null) {
                eventBus.post(new ShowSnackbarEvent("Unable to fetch data. Please try again later."));
                adapter.setData(new ArrayList<>());
                showList(true);
            } else {
                onDataReady(event.getEpisodes());
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddedToWatchListEvent(AddedToWatchlistEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemovedFromWatchListEvent(RemovedFromWatchlistEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRequested(RefreshEvent event) {
        // A refresh request goes to the network only; the stored feed is not reread.
        loadDataFromNetwork();
    }

    /**
     * Shows exactly one of the list and the progress bar.
     */
    public void showList(boolean show) {
        animateShowView(recyclerView, show);
        animateShowView(progressBar, !show);
    }


    @Override
    public void onMyShowAdded(Show show) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMyShowRemoved(Show show) {
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onWatchListAdded(Episode episode) {

    }

    @Override
    public void onWatchListRemoved(Episode episode) {

    }

}
