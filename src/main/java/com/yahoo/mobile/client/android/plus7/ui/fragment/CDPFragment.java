/*
 * Hosts a CDPNavView with three buttons above a content area and shows one child list at a time.
 * The child is chosen by a PRESELECT_* value from the arguments, or by the id of the tapped nav
 * button. onCreate injects and reads the preselection. onViewCreated wires the nav buttons and
 * shows the first child. selectFragment is the single place that builds the child, marks its
 * button, swaps the content and logs NielsenHelper metadata.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.ui.view.CDPNavView;
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper;

public class CDPFragment extends Plus7BaseFragment {

    private static String ARG_PRESELECT = "ARG_PRESELECT";
    /**
     * These small constants and the R.id values of the nav buttons share one switch in
     * selectFragment.
     */
    public static final int PRESELECT_MYSHOWS = 1;
    public static final int PRESELECT_WATCHLIST = 2;
    public static final int PRESELECT_CONTINUE = 3;

    CDPNavView navView;
    View content;

    /**
     * Used when the arguments carry no ARG_PRESELECT entry.
     */
    int preselect = PRESELECT_WATCHLIST;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cdp, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navView = (CDPNavView) view.findViewById(R.id.cdp_nav);
        content = view.findViewById(R.id.cdp_content);

        navView.setNavButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the button's view id, which selectFragment matches against the R.id
                // cases.
                selectFragment(v.getId());
            }
        });

        // Runs each time the view is created, so a recreated view returns to the preselected
        // child, not the last tapped one.
        selectFragment(preselect);
    }

    private void showFragment(Fragment f) {
        // Replaces the child without a back stack entry, so Back does not step between the three
        // lists.
        getChildFragmentManager().beginTransaction().replace(R.id.cdp_content, f, f.getTag()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which is where the component is built.
        getComponent().inject(this);

        Bundle args = getArguments();

        if (args != null){
            // Without this check, getInt would return 0, which falls to the watchlist default
            // anyway.
            if (args.containsKey(ARG_PRESELECT)) {
                preselect = args.getInt(ARG_PRESELECT);
            }
        }
    }

    // Accepts either a PRESELECT_* value or a nav button id; anything else shows the watchlist.
    private void selectFragment(int selection) {
        Fragment f = null;
        switch (selection) {
            // The My Shows case is the only one that logs no NielsenHelper metadata.
            case PRESELECT_MYSHOWS:
            case R.id.cdp_nav_myshows:
                f = ShowListFragment.newMyShowsInstance();
                navView.setSelectedButton(R.id.cdp_nav_myshows);
                showFragment(f);
                break;
            case PRESELECT_CONTINUE:
            case R.id.cdp_nav_continue:
                f = LegacyEpisodeListFragment.newInstanceContinueWatching();
                navView.setSelectedButton(R.id.cdp_nav_continue);
                showFragment(f);
                NielsenHelper.getInstance(getActivity()).logStaticMetadata("continueWatching");
                break;
            default:
                f = LegacyEpisodeListFragment.newInstanceWatchlist();
                navView.setSelectedButton(R.id.cdp_nav_watchlist);
                showFragment(f);
                NielsenHelper.getInstance(getActivity()).logStaticMetadata("watchlist");
                break;
        }
    }

    public static CDPFragment newInstance() {
        return newInstance(PRESELECT_WATCHLIST);
    }

    /**
     * Any int is accepted; a value not listed in selectFragment shows the watchlist.
     */
    public static CDPFragment newInstance(int preselect) {
        Bundle b = new Bundle();
        b.putInt(ARG_PRESELECT, preselect);
        CDPFragment fragment = new CDPFragment();
        fragment.setArguments(b);
        return fragment;
    }
}
