/*
 * Shows one show's details and its episodes as a list, a grid, or both; the Show object arrives in
 * the arguments under DATA_SHOW. onCreate pulls out the show and its ad space id. onViewCreated
 * fills in the fixed details, binds the episode views, and then either redraws the episodes
 * already held or calls fetchEpisodesData. Fetched episodes come back through updateEpisodesList,
 * which refreshes the stored list and calls updateEpisodeListUI to build the list, grid, count and
 * next-airing text. Taps on episodes and on the genre button push new fragments through
 * MainActivity.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.quamevik.android.userinterface.common.TSListViewUtil;
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.EpisodesGridAdapter;
import com.yahoo.mobile.client.android.plus7.adapter.EpisodesListAdapter;
import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.listener.EpisodeOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.model.Show;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomButton;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;
import com.yahoo.mobile.client.android.plus7.util.ChannelDrawables;
import com.yahoo.mobile.client.android.plus7.util.ClassificationDrawables;
import au.com.weltalin.imageresizer.ImageResizer;

import java.util.List;

public class ShowFragment extends EpisodesByShowIDBaseFragment implements EpisodeOnClickListener {

	/**
	 * Argument key for the serialized Show; IndexedShowsListFragment uses it when it opens this
	 * fragment.
	 */
	public final static String DATA_SHOW = "Data_Show";

	private final String no_data_passed_info = "No show data been passed";
	/**
	 * The episode views are bound in onViewCreated. A layout may lack any of them, so
	 * updateEpisodeListUI checks each one for null.
	 */
	private GridView gv_ep = null;
	private CustomFontTextView tv_episode_count = null;
	private CustomFontTextView tv_episode_next;
	private LinearLayout ll_episode = null;

	/**
	 * Assigned only when the show has a next channel. Otherwise it stays null and
	 * updateEpisodeListUI skips the logo.
	 */
	private ImageView im_channel;

	private RelativeLayout rl_progress_bar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Later methods read mShow fields directly, so the fragment expects a DATA_SHOW argument;
		// each missing case here only logs a message.
		if (getArguments() != null){
			if (getArguments().size() > 0){
				if (getArguments().containsKey(DATA_SHOW)){
					mShow = (Show)getArguments().getSerializable(DATA_SHOW);
					// Without a show spaceid, spaceId is left unchanged. When it is null, the ad
					// setup in onViewCreated and the view tracking in onResume are skipped.
					if (mShow.spaceid != null)
						spaceId = mShow.spaceid; // find spaceId
					else
						Log.e("ShowFragment", "No spaceid found for show!");
				} else {
					DebugUtil.printLogInfo(no_data_passed_info);
				}
			} else {
				DebugUtil.printLogInfo(no_data_passed_info);
			}
		} else {
			DebugUtil.printLogInfo(no_data_passed_info);
		}
	}

	@Override
	protected void updateEpisodesList(List<Episode> episodes) {
		// The cached episodes are replaced only by a non-empty result while the fragment is
		// attached. The UI is refreshed either way, which also hides the progress bar.
		if (mEpisodes != null && episodes.size() > 0 && getSherlockActivity() != null){
			mEpisodes.clear();
			mEpisodes.addAll(episodes);
		}
		updateEpisodeListUI();
	}

	@Override
	public void updateEpisodeListUI() {
		if (mEpisodes != null && getSherlockActivity() != null){
			if (ll_episode != null){
				// Each call creates a new ListView from the application context and appends it to
				// ll_episode.
				ListView lv_episode = new ListView(getSherlockActivity().getApplicationContext());
				lv_episode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				lv_episode.setAdapter(new EpisodesListAdapter(getSherlockActivity().getApplicationContext(), 0, this, null , mEpisodes));
				lv_episode.setDivider(getSherlockActivity().getResources().getDrawable(R.drawable.divider_plus7));
				lv_episode.setDividerHeight(1);
				lv_episode.setBackgroundColor(getSherlockActivity().getResources().getColor(R.color.black));
				TSListViewUtil.calculateListViewHeight(lv_episode);
				ll_episode.addView(lv_episode);
			}
			if (gv_ep != null)
				gv_ep.setAdapter(new EpisodesGridAdapter(getSherlockActivity().getApplicationContext(), 0, this, mEpisodes));
			if (tv_episode_count != null){
				// The plural string is used above one: 3 gives "3 " followed by
				// episodes_available, while 1 or 0 uses the singular string.
				if (mEpisodes.size() > 1){
					tv_episode_count.setText(mEpisodes.size() + " " + getResources().getString(R.string.episodes_available));
				} else {
					tv_episode_count.setText(mEpisodes.size() + " " + getResources().getString(R.string.episode_available));
				}
			}
			if (tv_episode_next != null)
				tv_episode_next.setText(mShow.nextTime);
			
			if (mShow.nextChannel != null){
				if (im_channel != null)
					im_channel.setImageDrawable(ChannelDrawables.get(getSherlockActivity().getApplicationContext(), mShow.nextChannel));
				if (tv_episode_next != null)
					tv_episode_next.setText(tv_episode_next.getText() + " on");
			}
			if (rl_progress_bar != null){
				rl_progress_bar.setVisibility(View.GONE);
			}
		}
		// Runs even when the fragment is detached or holds no episodes.
		showProgressBar(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show, null);
		return view;
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This first lookup targets tv_show_next_time. The field is rebound to tv_episode_next
		// further down, so later updates write to that view, while this one keeps the text set
		// here.
		tv_episode_next = ((CustomFontTextView) view.findViewById(R.id.tv_show_next_time));
		if (tv_episode_next != null){
			if (mShow.nextTime != null)
				tv_episode_next.setText(mShow.nextTime);
		}
		
		ImageView im_classification = (ImageView) view.findViewById(R.id.iv_show_classification);
		if (im_classification != null){
			im_classification.setImageDrawable(ClassificationDrawables.get(view.getContext(), mShow.classification));
		}
				
		// Show the next airing channel if available
		if (mShow.nextChannel != null){
			im_channel = (ImageView) view.findViewById(R.id.iv_show_channel);
			if (im_channel != null){
				im_channel.setImageDrawable(ChannelDrawables.get(view.getContext(),mShow.nextChannel));
			}
			if (tv_episode_next != null)
				tv_episode_next.setText(tv_episode_next.getText() + " on");
		}
			
		ImageView im_keyart = (ImageView) view.findViewById(R.id.iv_show_keyart);
		if (im_keyart != null){
			// Key art width is the display width minus 40 dp in pixels: a 1080 px screen at
			// density 3 gives 1080 − 120 = 960. Tablets use the Show_Details_Image integer
			// instead.
			int width = (int) (UserInterfaceUtil.getDisplayWidth(getSherlockActivity()) - 40 * getSherlockActivity().getResources().getDisplayMetrics().density);
			if (UserInterfaceUtil.isTablet(getSherlockActivity().getApplicationContext()))
				width = getSherlockActivity().getApplicationContext().getResources().getInteger(R.integer.Show_Details_Image);
			String url_image = ImageResizer.getResizeUrlMaintainAspect(mShow.keyart, width, 0);
			UrlImageViewHelper.setUrlDrawable(im_keyart, url_image);
		}
			
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_show_image);
		if (iv_image != null){
			// Same calculation with a 20 dp margin, giving 1080 − 60 = 1020 on that screen.
			int width = (int) (UserInterfaceUtil.getDisplayWidth(getSherlockActivity()) - 20 * getSherlockActivity().getResources().getDisplayMetrics().density);
			if (UserInterfaceUtil.isTablet(getSherlockActivity().getApplicationContext()))
				width = getSherlockActivity().getApplicationContext().getResources().getInteger(R.integer.Show_Details_Image);
			String url_image = ImageResizer.getResizeUrlMaintainAspect(mShow.image, width, 0);
			UrlImageViewHelper.setUrlDrawable(iv_image, url_image, R.drawable.place_holder_show_details);
		}
		
		CustomFontTextView tv_info = (CustomFontTextView) view.findViewById(R.id.tv_show_info);
		if (tv_info != null){
			tv_info.setText(mShow.info);
		}
		
		CustomFontTextView tv_cast = (CustomFontTextView) view.findViewById(R.id.tv_show_cast);
		if (tv_cast != null){
			// A missing or empty cast hides both the value and its label.
			if (mShow != null && mShow.cast!= null && mShow.cast.length() > 0)
				tv_cast.setText(mShow.cast);
			else {
				tv_cast.setVisibility(View.GONE);
				view.findViewById(R.id.show_cast_label).setVisibility(View.GONE);
			}
		}
		CustomButton button_more_genre = (CustomButton) view.findViewById(R.id.button_more_genre);
		// The button opens BrowseAllListFragment with the genre under DATA_PRE_SELECT_GENRE. When
		// the show has no genre, the button is hidden.
		if (button_more_genre != null && mShow != null && mShow.genre != null){
			button_more_genre.setText("More " + mShow.genre);
			button_more_genre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					args.putString("DATA_PRE_SELECT_GENRE", mShow.genre);
					Activity activity = getSherlockActivity();
					BrowseAllListFragment browseAllFragment = new BrowseAllListFragment();
					browseAllFragment.setArguments(args);
					if (activity instanceof MainActivity){
						(( MainActivity)activity).displayAndAddFragmentToBackStack(browseAllFragment);
					}
				}
			});
		} else if (button_more_genre != null){
			button_more_genre.setVisibility(View.GONE);
		}
		
		ll_episode = (LinearLayout) view.findViewById(R.id.ll_episode);
		tv_episode_count = ((CustomFontTextView) view.findViewById(R.id.tv_item_section_title));
		rl_progress_bar = (RelativeLayout) view.findViewById(R.id.rl_progress_bar);
		gv_ep = (GridView) view.findViewById(R.id.gv_episode);
		tv_episode_next = (CustomFontTextView) view.findViewById(R.id.tv_episode_next);
		
		// Episodes already held are redrawn without a new fetch; otherwise a fetch starts and its
		// result comes back through updateEpisodesList.
		if (mEpisodes != null && mEpisodes.size() > 0){
			updateEpisodeListUI();
		} else {
			fetchEpisodesData();
		}
		
    	// The ad is set up only when spaceId is set.
    	if (spaceId != null)
			initialiseDisappearingAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (spaceId != null)
    		trackView();
	}


	@Override
	public void episodeClicked(Episode episode) {
		Bundle bundle = new Bundle();
    	// EpisodeDetailsFragment receives the episode under EPISODE_DATA. Navigation needs a
    	// MainActivity host.
    	bundle.putSerializable("EPISODE_DATA", episode);
		EpisodeDetailsFragment fragment_episode = new EpisodeDetailsFragment();
		fragment_episode.setArguments(bundle);
		Activity activity = getSherlockActivity();
        if (activity instanceof MainActivity){
        	((MainActivity)activity).displayAndAddFragmentToBackStack(fragment_episode);
        }
	}

	@Override
	public void showProgressBar(boolean show) {
		// Relies on rl_progress_bar having been found in onViewCreated.
		rl_progress_bar.setVisibility(show ? View.VISIBLE : View.GONE);
		
	}
}
