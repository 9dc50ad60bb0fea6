/*
 * Shows a browse list of categories and genres whose BrowseAllListAdapter calls back into this
 * fragment on row clicks. Each click highlights its row and opens a child list. On tablets the
 * child goes into this fragment's ll_browse_all_content container; on phones it goes through
 * MainActivity. A category or genre preselected through the arguments, or A–Z on a tablet's first
 * display, is replayed in onResume as a simulated click. The needed order is: onCreate injects and
 * reads the arguments, onViewCreated creates the adapter over mGenres, then onResume loads the
 * genres and replays the preselection.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.BrowseAllListAdapter;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.event.LiveTabEvent;
import com.yahoo.mobile.client.android.plus7.listener.BrowseAllCategoryOnClickListener;
import com.yahoo.mobile.client.android.plus7.listener.ShowGenreOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.BrowseAllCategory;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper;
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;

import java.util.ArrayList;
import java.util.Observable;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class BrowseAllListFragment extends BaseListFragment implements BrowseAllCategoryOnClickListener,
        ShowGenreOnClickListener {
    /**
     * Argument keys written by the newInstance overloads and read in onCreate.
     */
    private static final String DATA_PRE_SELECT_GENRE = "DATA_PRE_SELECT_GENRE";
    private static final String DATA_PRE_SELECT_CATEGORY = "DATA_PRE_SELECT_CATEGORY";
    @Inject
    EventBus eventBus;

    @Inject
    DataModel dataModel;

    /**
     * Created only in onViewCreated, yet onResume and both click handlers use it without a null
     * check. The layout must therefore contain lv_browse_all_list.
     */
    private BrowseAllListAdapter mAdapter;

    private final String CHILD_FRAGMENT_TAG = "CHILD_FRAGMENT_TAG";
    /**
     * Refilled in place with clear and addAll, never reassigned. The list object given to the
     * adapter stays the same one.
     */
    private final ArrayList<String> mGenres = new ArrayList<String>();
    /**
     * Reapplied to the adapter on every onResume so the highlight survives a pause.
     */
    private int mCurrentSelectedIndex = 0;
    /**
     * The first tablet transaction is committed without a back stack entry. Later ones are added,
     * so Back steps through earlier child lists instead of emptying the pane.
     */
    boolean firstFragment = true;
    /**
     * At most one of the two preselect fields is set by a tablet click: setting one clears the
     * other.
     */
    String preSelectGenre = null;
    BrowseAllCategory preSelectCategory = null;

    public void displayNewFragment(Fragment f) {
        FragmentActivity activity = getActivity();
        if (UserInterfaceUtil.isTablet(activity.getApplicationContext())) {
            FragmentManager mFragmentManager = getChildFragmentManager();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // For example, the first category click only replaces the pane, and a second genre
            // click replaces it and pushes an entry.
            if (!firstFragment) {
                ft.addToBackStack(CHILD_FRAGMENT_TAG);
            }
            firstFragment = false;
            ft.replace(R.id.ll_browse_all_content, f);
            ft.commit();
        } else {
            // On phones, if the host is not a MainActivity, the fragment is built but never shown.
            if(activity instanceof MainActivity) {
                getMainActivity().displayFragment(f, true);
            }
        }
    }

    @Override
    public void episodeCategoryClicked(int position, BrowseAllCategory category) {
        // Live TV only posts a LiveTabEvent; the selection and the content pane stay unchanged.
        if (category == BrowseAllCategory.LIVE_TV) {
            eventBus.post(new LiveTabEvent());
        } else {
            // On tablets onResume never clears the preselect fields. Recording the click here
            // makes each later resume reopen this category.
            if(UserInterfaceUtil.isTablet(getActivity().getApplicationContext())) {
                preSelectCategory = category;
                preSelectGenre = null;
            }
            mAdapter.setSelectedListPosition(position);
            mAdapter.notifyDataSetChanged();
            mCurrentSelectedIndex = position;
            // Both branches highlight the row and open a list. Only the metadata logged to
            // NielsenHelper differs: "allShows" or the category's key.
            if (category == BrowseAllCategory.ALL_SHOWS_A_Z) {
                ShowListFragment fragment = ShowListFragment.newAtoZInstance();
                mAdapter.setSelectedListPosition(position);
                displayNewFragment(fragment);
                NielsenHelper.getInstance(getActivity()).logStaticMetadata("allShows");
            } else {
                mAdapter.setSelectedListPosition(position);
                EpisodeListFragment frag = BrowseAllCategoryEpisodeListFragment.newInstance(category);
                displayNewFragment(frag);
                NielsenHelper.getInstance(getActivity()).logStaticMetadata(category.key);
            }
        }
    }

    private void fetchDataFromDatabase() {
        // Clearing first keeps a reload from duplicating genres.
        mGenres.clear();
        mGenres.addAll(dataModel.allGenres());
    }


    @Override
    public void genreClicked(int position, String showGenre) {
        // Same tablet bookkeeping as for categories, so a resume reopens this genre.
        if(UserInterfaceUtil.isTablet(getActivity().getApplicationContext())) {
            preSelectGenre = showGenre;
            preSelectCategory = null;
        }
        mAdapter.setSelectedListPosition(position);
        mAdapter.notifyDataSetChanged();
        mCurrentSelectedIndex = position;
        ShowListFragment showListFragment = ShowListFragment.newGenreInstance(showGenre);
        displayNewFragment(showListFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which is where the component is built.
        getComponent().inject(this);
        Bundle b = getArguments();
        if(b != null) {
            // The no-argument newInstance passes an empty bundle, so this skips the reads. A
            // missing category key yields null, and Class.cast(null) returns null.
            if(b.size() > 0) {
                preSelectGenre = b.getString(DATA_PRE_SELECT_GENRE, null);
                preSelectCategory = BrowseAllCategory.class.cast(b.getSerializable(DATA_PRE_SELECT_CATEGORY));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_browse_all, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty, so a database that returned no genres is queried
        // again on the next resume.
        if (mGenres == null || mGenres.size() == 0) {
            fetchDataFromDatabase();
        }
        // A genre needs loaded genres to find its position, and it takes precedence over a
        // category when both are set.
        if(preSelectGenre != null && mGenres.size() > 0) {
            if(!UserInterfaceUtil.isTablet(getActivity().getApplicationContext())) {
                // Pops the top entry of this fragment manager's back stack before the genre list
                // is opened again.
                getFragmentManager().popBackStack();
            }
            setPreSelectGenre();
            // On phones the genre list is pushed once, so Back returns to this list.
            if(!UserInterfaceUtil.isTablet(getActivity().getApplicationContext())) {
                preSelectGenre = null;
            }
        } else if(preSelectCategory != null) {
            setPreSelectCategory();
            // On phones the category list is pushed once, so Back returns to this list.
            if(!UserInterfaceUtil.isTablet(getActivity().getApplicationContext())) {
                preSelectCategory = null;
            }
        }
        // Runs after any replayed click, which may have changed mCurrentSelectedIndex.
        mAdapter.setSelectedListPosition(mCurrentSelectedIndex);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ListView listView = (ListView) view.findViewById(R.id.lv_browse_all_list);
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // This fragment is passed both as the category listener and as the genre listener.
            mAdapter = new BrowseAllListAdapter(getActivity(), R.layout.list_item_std, mGenres,
                    this, this);
            listView.setAdapter(mAdapter);
        }
        if(UserInterfaceUtil.isTablet(getActivity().getApplicationContext())) {
            // A tablet's first display with no category requested defaults to A–Z, which onResume
            // then opens in the content pane.
            if(firstFragment && preSelectCategory == null) {
                preSelectCategory = BrowseAllCategory.ALL_SHOWS_A_Z;
            }
        }
    }

    private void setPreSelectGenre() {
        int pos = mAdapter.getPosition(preSelectGenre);
        // The click is replayed only when the adapter reports a position greater than zero.
        if(pos > 0) {
            genreClicked(pos, preSelectGenre);
        }
    }

    private void setPreSelectCategory() {
        // The index into BrowseAllCategory.values is used as the list position. The adapter must
        // list the categories at those same indexes for the highlight to match. With no match,
        // nothing is clicked.
        for(int i=0; i<BrowseAllCategory.values.length; i++) {
            BrowseAllCategory cat = BrowseAllCategory.values[i];
            if(cat != null && cat.equals(preSelectCategory)) {
                episodeCategoryClicked(i, cat);
                break;
            }
        }
    }

    /**
     * An empty bundle still makes getArguments() non-null; the size check in onCreate then skips
     * it.
     */
    public static BrowseAllListFragment newInstance() {
        BrowseAllListFragment fragment = new BrowseAllListFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The category is stored as a Serializable and cast back in onCreate.
     */
    public static BrowseAllListFragment newInstance(BrowseAllCategory preSelectCategory) {
        BrowseAllListFragment fragment = new BrowseAllListFragment();
        Bundle b = new Bundle();
        b.putSerializable(DATA_PRE_SELECT_CATEGORY, preSelectCategory);
        fragment.setArguments(b);
        return fragment;
    }

    public static BrowseAllListFragment newInstance(String preSelectGenre) {
        BrowseAllListFragment fragment = new BrowseAllListFragment();
        Bundle b = new Bundle();
        b.putString(DATA_PRE_SELECT_GENRE, preSelectGenre);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void update(Observable observable, Object data) {}
}
