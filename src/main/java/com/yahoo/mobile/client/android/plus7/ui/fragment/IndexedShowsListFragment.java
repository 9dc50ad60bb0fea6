/*
 * Lists all shows grouped by index key, as read from DataManager, in a fast-scroll list, a grid,
 * or both, depending on which views the layout contains. Tapping a show opens a ShowFragment. The
 * fragment passes itself to the adapter as the click listener, so taps arrive at showClicked.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevik.android.networking.commons.TSNetworkUtil;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.IndexedShowsListAdapter;
import com.yahoo.mobile.client.android.plus7.db.DataManager;
import com.yahoo.mobile.client.android.plus7.listener.ShowOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.Show;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;

import java.util.HashMap;
import java.util.List;

public class IndexedShowsListFragment extends BaseListFragment implements ShowOnClickListener{

	private IndexedShowsListAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_indexed_shows_all, null, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DataManager dataManager = DataManager.getInstance(getSherlockActivity());
		HashMap<String,List<Show>> shows = dataManager.getIndexedShows();
		
		// The adapter is built once per fragment instance. If the view is recreated, the existing
		// adapter is reused and the map read just above is not passed to it.
		if (mAdapter == null){
			mAdapter = new IndexedShowsListAdapter(getSherlockActivity(), R.layout.list_item_std, shows, this);
		}
		
		ListView listView = (ListView)view.findViewById(R.id.lv_indexed);
		if ( listView != null){
			listView.setAdapter(mAdapter);
			listView.setFastScrollEnabled(true);
			// setFastScrollAlwaysVisible exists only from API level 11 onward, hence the version
			// check.
			if (Build.VERSION.SDK_INT >= 11)
				listView.setFastScrollAlwaysVisible(true);
		}
		
		GridView gridView = (GridView)view.findViewById(R.id.gv_browse_all);
		if ( gridView != null){
			// Grid mode is switched on before the adapter is attached, so the grid uses it from
			// the first bind. The list and the grid share this one adapter.
			mAdapter.enableGridView();
			gridView.setAdapter(mAdapter);	
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only shows a warning when offline; the list still shows whatever DataManager returned.
		if (!TSNetworkUtil.isNetworkAvailable(getSherlockActivity()))
			Toast.makeText(getSherlockActivity(), R.string.fail_to_update_data_message, Toast.LENGTH_LONG).show();
		trackView("985251097");
	}

	@Override
	public void showClicked(Show show) {
		Bundle bundle = new Bundle();
    	// The show is passed under ShowFragment.DATA_SHOW, the key that ShowFragment.onCreate
    	// reads. Navigation happens only when the host is MainActivity; with any other host the
    	// tap is ignored.
    	bundle.putSerializable(ShowFragment.DATA_SHOW, show);
		ShowFragment fragment_show = new ShowFragment();
		fragment_show.setArguments(bundle);
		Activity activity = getSherlockActivity();
        if (activity instanceof MainActivity){
        	((MainActivity)activity).displayAndAddFragmentToBackStack(fragment_show);
        } 
	}
}
