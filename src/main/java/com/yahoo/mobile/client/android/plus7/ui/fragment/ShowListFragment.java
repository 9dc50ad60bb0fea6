/*
 * Shows a list of shows in one of three modes: my shows, all shows A to Z, or a single genre. The
 * static factories pick the mode and put it in the fragment's arguments. onCreate reads those
 * arguments and builds the adapter, and onViewCreated attaches the adapter to the RecyclerView,
 * adding a grid span rule on tablets. Each onStart registers on the event bus and loads the full
 * show list on an IO thread, then on the main thread filters it by mode and genre and reveals the
 * list. A ShowlistUpdatedEvent repeats that load, and onStop unregisters and disposes any pending
 * load, keeping the two calls paired.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.ShowAdapter;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.event.ShowlistUpdatedEvent;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;
import com.yahoo.mobile.client.android.plus7.ui.view.GridSpaceDecoration;
import com.yahoo.mobile.client.android.plus7.ui.view.VerticalSpaceDecoration;
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowListFragment extends Plus7BaseFragment implements Plus7BaseFragment.MyShowsListener {

    /**
     * Bundle keys; ARG_GENRE is only written by newGenreInstance, so genre stays null in the other
     * modes.
     */
    private static final String ARG_MODE = "mode";
    private static final String ARG_GENRE = "genre";

    public static ShowListFragment newMyShowsInstance() {

        return newInstance(Mode.MyShows);
    }

    public static ShowListFragment newAtoZInstance() {

        return newInstance(Mode.AtoZ);
    }

    public static ShowListFragment newGenreInstance(String genre) {

        ShowListFragment fragment = newInstance(Mode.Genre);
        // getArguments is non-null here because newInstance always sets a bundle before returning.
        fragment.getArguments().putString(ARG_GENRE, genre);

        return fragment;
    }

    public static ShowListFragment newInstance(Mode mode) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, mode);

        ShowListFragment fragment = new ShowListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public enum Mode {
        MyShows,
        AtoZ,
        Genre
    }

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private CustomFontTextView titleView;
    private View emptyView;
    private ShowAdapter adapter;
    /**
     * Holds the subscription of each in-flight load so onStop can cancel them all; clear keeps the
     * container usable for the next onStart.
     */
    private final CompositeDisposable loadDisposables = new CompositeDisposable();

    /**
     * Used when the arguments carry no mode, for example a fragment made with the no-argument
     * constructor.
     */
    private Mode mode = Mode.AtoZ;
    private String genre;

    @Inject DataModel dataModel;
    @Inject EventBus eventBus;

    // BEGIN: Fragment methods //

    public ShowListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Injection must happen before onStart, which uses dataModel and eventBus.
        getComponent().inject(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(ARG_MODE)) {
                mode = (Mode) arguments.getSerializable(ARG_MODE);
            }
            if (arguments.containsKey(ARG_GENRE)) {
                genre = arguments.getString(ARG_GENRE);
            }
        }

        // Built once per fragment instance, before any view exists, so a recreated view reattaches
        // the same adapter and its data.
        adapter = new ShowAdapter(getContext());
        adapter.setShowClickListener(new FragmentShowClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_shows_list, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_show_list);

        emptyView = view.findViewById(android.R.id.empty);

        titleView = (CustomFontTextView) view.findViewById(R.id.list_title);
        if (titleView != null) {

            // Hidden until showList animates it in, which it does only when a genre is set.
            titleView.setVisibility(View.GONE);

            if (genre != null) {

                titleView.setText(genre);
            }
        }

        if (mode == Mode.AtoZ) {

        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        if (UserInterfaceUtil.isTablet(getActivity().getApplicationContext())) {

            // Assumes the tablet layout gives the RecyclerView a GridLayoutManager; any other
            // manager makes this cast throw.
            final GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addItemDecoration(new GridSpaceDecoration(getContext()));
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Section headers fill a whole row and shows take one cell: with a span count
                    // of 3, a header spans 3 and each show 1.
                    return adapter.getItemViewType(position) == ShowAdapter.ViewType.AtoZSectionHeader.ordinal() ? glm.getSpanCount() : 1;
                }
            });
        } else {

            recyclerView.addItemDecoration(new VerticalSpaceDecoration(getContext()));
        }
    }

    private void trackView() {

        // The space id is passed through unchanged; only the screen name depends on the mode.
        String name = "PLUS7", spaceid = "YOUR_SPACE_ID";
        switch (mode) {
            case MyShows:
                name = "My_Shows";
                break;
            case AtoZ:
                name = "Browse_All";
                break;
            case Genre:
                name = "Genre";
                break;
        }

        trackView(name, spaceid);
    }

    @Override
    public void onStart() {

        super.onStart();
        eventBus.register(this);
        trackView();
        // Registering before the load means an update event that arrives while loading triggers a
        // second load rather than being missed.
        loadDataFromCache();
    }

    private void loadDataFromCache() {

        Single.create(new SingleOnSubscribe<List<Show>>() {
            @Override
            public void subscribe(SingleEmitter<List<Show>> e) throws Exception {

                // Runs on the IO scheduler; the result is delivered to onSuccess on the main
                // thread, where the adapter may be touched.
                List<Show> showList = dataModel.loadShows();
                e.onSuccess(showList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<Show>>() {
            @Override
            public void onSubscribe(Disposable d) {

                // Recorded so onStop can cancel this load before it delivers to the adapter of a
                // stopped fragment.
                loadDisposables.add(d);
            }

            @Override
            public void onSuccess(List<Show> shows) {

                // The adapter receives every show, then the mode's filter narrows what is
                // displayed; the list is only revealed once filtering completes.
                adapter.setData(shows);
                Filter filter = null;
                if (mode == Mode.AtoZ) {

                    filter = adapter.getAllShowFilter();
                } else if (mode == Mode.Genre) {

                    filter = adapter.getGenreFilter();
                } else if (mode == Mode.MyShows) {

                    filter = adapter.getMyShowFilter();
                }

                if (filter != null) {

                    // genre is the filter constraint, so it is null except in Genre mode.
                    filter.filter(genre, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {

                            showList(true);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {

                // A failed load still hides the progress bar and shows the list, leaving whatever
                // the adapter already held.
                showList(true);
            }
        });
    }

    @Override
    public void onStop() {

        super.onStop();
        eventBus.unregister(this);
        loadDisposables.clear();
    }

    // END: Fragment methods //
    // BEGIN: EventBus subscriptions //

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowlistUpdated(ShowlistUpdatedEvent event) {

        // Each update reloads and refilters the whole list rather than patching it.
        loadDataFromCache();
    }

    // END: EventBus subscriptions //
    // BEGIN: Public methods //

    public void showList(boolean show) {

        // The title only carries text in Genre mode, so it is revealed only then.
        if (genre != null) {
            animateShowView(titleView, show);
        }
        animateShowView(recyclerView, show);
        // The progress bar is the inverse of the list: showList(true) hides it, showList(false)
        // shows it.
        showView(progressBar, !show);
    }

    // END: Public methods //
    // BEGIN: MyShowsListener methods //

    @Override
    public void onMyShowAdded(Show show) {

        // The changed show is not used; the My Shows filter is rerun over the adapter's data
        // without a listener, so showList is not called again.
        Filter filter = adapter.getMyShowFilter();
        if (filter != null) {

            adapter.getMyShowFilter().filter(genre);
        }
    }

    @Override
    public void onMyShowRemoved(Show show) {

        // Same refilter as onMyShowAdded.
        Filter filter = adapter.getMyShowFilter();
        if (filter != null) {

            adapter.getMyShowFilter().filter(genre);
        }
    }

    // END: MyShowsListener methods //
}
