/*
 * Shows one episode's details together with its show's data, a sponsored ad slot and a short list
 * of the show's other episodes. onCreate reads the Episode from the arguments, looks up its Show
 * through DataManager and sets the ad space id and the episode query limit. onViewCreated fills
 * the views, sets up the ad, then either redraws cached episodes or calls the base class's
 * fetchEpisodesData, whose database or server callbacks return through updateEpisodesList, which
 * trims the list before updateEpisodeListUI draws it. Episode, view-all and genre clicks push
 * fragments onto MainActivity's back stack, the thumbnail starts VideoPlayActivity, and the ad
 * view is released on pause and set up again on resume once an ad has surfaced.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.quamevik.android.userinterface.common.TSListViewUtil;
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.adapter.EpisodesListAdapter;
import com.yahoo.mobile.client.android.plus7.commons.DebugUtil;
import com.yahoo.mobile.client.android.plus7.constants.GlobalConstants;
import com.yahoo.mobile.client.android.plus7.db.DataManager;
import com.yahoo.mobile.client.android.plus7.listener.EpisodeOnClickListener;
import com.yahoo.mobile.client.android.plus7.listener.ViewAllEpisodesOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;
import com.yahoo.mobile.client.android.plus7.util.ChannelDrawables;
import com.yahoo.mobile.client.android.plus7.util.ClassificationDrawables;
import com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity;
import au.com.weltalin.imageresizer.ImageResizer;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.view.YAdView;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as both click listeners handed to EpisodesListAdapter, so taps in the other-episodes list
 * come back to episodeClicked and viewAllEpisodesButtonClicked here.
 */
public class EpisodeDetailsFragment extends EpisodesByShowIDBaseFragment implements EpisodeOnClickListener,
		ViewAllEpisodesOnClickListener {

	/**
	 * Argument key for the Serializable Episode; episodeClicked uses the same key when it opens
	 * the next details screen.
	 */
	public static final String DATA_EPISODE = "EPISODE_DATA";

	private final String no_data_passed_info = "No episode data has been passed.";
	private final String no_data_found_info = "No show data has been found for episode id.";

	/**
	 * Set only in onCreate when the arguments hold DATA_EPISODE; onViewCreated, playVideo and
	 * updateEpisodesList read its fields without a null check, so the fragment must be created
	 * with that argument.
	 */
	private Episode mEpisode = null;

	private LinearLayout ll_episode = null;
	private LinearLayout ll_list_section_header = null;
	private RelativeLayout rl_progress_bar;

	/**
	 * Computed in updateEpisodesList and passed to the adapter, which decides from it whether to
	 * offer the view-all entry.
	 */
	private boolean mShowViewAllButton = false;
	private YAdView btyb;
	/**
	 * Set by adListener once an ad has surfaced; onResume sets the ad up again only when this is
	 * true.
	 */
	private boolean adAvailable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The limit is one more than the number of other episodes shown, so the current episode
		// can be dropped and still leave a full list. For a count of 4 the string is "5".
		mEpisodesDBQueryLimit = ""
				+ (getSherlockActivity().getApplicationContext().getResources()
						.getInteger(R.integer.Episdode_Details_Other_Episodes_Count) + 1);

		if (getArguments() != null) {
			// extract the data
			if (getArguments().size() > 0) {

				if (getArguments().containsKey(EpisodeDetailsFragment.DATA_EPISODE)) {

					mEpisode = (Episode) getArguments().getSerializable(EpisodeDetailsFragment.DATA_EPISODE);

					// The show comes from the local database by the episode's showId; later code
					// treats a null mShow as missing show data and hides show-only views.
					mShow = DataManager.getInstance(getSherlockActivity().getApplicationContext()).getShowByID(
							mEpisode.showId);

					if (mShow == null) {
						DebugUtil.printLogInfo(no_data_found_info);

						// Handling if no show details available.
						Toast.makeText(getSherlockActivity().getApplicationContext(),
								"No show details available.", Toast.LENGTH_LONG).show();

						// Leaves this screen when no show is found, after the toast has been
						// shown.
						getActivity().getSupportFragmentManager().popBackStack();
					} else if (mShow.spaceid != null) {
						// spaceId is a base-class field; without it no ad is set up and onResume
						// skips trackView.
						spaceId = mShow.spaceid;
					} else {
						Log.e("EpisodeDetailsFragment", "No spaceid found for show");
					}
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the fragment manager attaches the view itself.
		return inflater.inflate(R.layout.fragment_episode, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mShow != null) {

			CustomFontTextView tv_next_time = (CustomFontTextView) view.findViewById(R.id.tv_show_next_time);
			if (tv_next_time != null && mShow.nextTime != null) {
				tv_next_time.setText(mShow.nextTime + " on");
			}

			ImageView im_channel = (ImageView) view.findViewById(R.id.iv_show_channel);
			if (mShow.nextChannel != null && im_channel != null)
				im_channel.setImageDrawable(ChannelDrawables.get(view.getContext(), mShow.nextChannel));

			ImageView im_classification = (ImageView) view.findViewById(R.id.iv_episode_classification);
			if (im_classification != null)
				im_classification.setImageDrawable(ClassificationDrawables.get(view.getContext(),
						mShow.classification));

			// The header row is hidden only when all three show values are absent; any one of them
			// keeps it visible.
			if (mShow.nextTime == null && mShow.nextChannel == null && mShow.classification == null) {
				RelativeLayout header = (RelativeLayout) view.findViewById(R.id.tv_show_header);
				if (header != null)
					header.setVisibility(View.GONE);
			}
			// The ad setup depends on spaceId, which onCreate set only when the show had one.
			if (spaceId != null) {
				initialiseDisappearingAd();
			}

		}

		ImageView im_video_thumb = (ImageView) view.findViewById(R.id.iv_video_thumb);
		if (im_video_thumb != null) {
			// The multiplication runs before the subtraction, so 20 dp of margin is removed: a 720
			// px wide screen at density 2.0 gives 720 - 40 = 680 px.
			int width = (int) (UserInterfaceUtil.getDisplayWidth(getSherlockActivity()) - 20
					* getSherlockActivity().getResources().getDisplayMetrics().density);

			// On tablets a fixed width from resources replaces the screen-based width.
			if (UserInterfaceUtil.isTablet(getSherlockActivity().getApplicationContext()))
				width = getResources().getInteger(R.integer.Episode_Details_Episode_Image);

			// height follows the thumbnail's fixed aspect ratio
			String url = ImageResizer.getResizeUrl(mEpisode.image, width, (int) (width * 0.56228954F));
			UrlImageViewHelper.setUrlDrawable(im_video_thumb, url, R.drawable.place_holder_episode_details);

			im_video_thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVideo();
				}
			});
		}

		CustomFontTextView tv_title = (CustomFontTextView) view.findViewById(R.id.tv_episode_title);
		if (tv_title != null)
			tv_title.setText(mEpisode.showName);

		CustomFontTextView tv_details = (CustomFontTextView) view.findViewById(R.id.tv_episode_details);
		if (tv_details != null)
			tv_details.setText(mEpisode.episodeNo);

		CustomFontTextView tv_discription = (CustomFontTextView) view.findViewById(R.id.tv_episode_discription);
		// The abstract is shown only when the show was found.
		if (tv_discription != null && mShow != null) {
			tv_discription.setText(mEpisode.episodeAbstract);
		}

		CustomFontTextView tv_duration = (CustomFontTextView) view.findViewById(R.id.tv_episode_duration);
		if (tv_duration != null)
			tv_duration.setText(mEpisode.getDurationString());

		CustomFontTextView tv_expires = (CustomFontTextView) view.findViewById(R.id.tv_episode_expires);
		// When there is no expiry notice, both the expiry row and its separator are hidden so no
		// empty row or stray line remains.
		if (tv_expires != null && mEpisode.expiresNotice != null && !mEpisode.expiresNotice.equals(""))
			tv_expires.setText(mEpisode.expiresNotice);
		else {
			LinearLayout ll_episode_expires = (LinearLayout) view.findViewById(R.id.ll_episode_expires);
			if (ll_episode_expires != null)
				ll_episode_expires.setVisibility(View.GONE);

			View view_sep = view.findViewById(R.id.view_sep);
			if (view_sep != null)
				view_sep.setVisibility(View.GONE);
		}
		Button btn_offical = (Button) view.findViewById(R.id.button_label_episode_offical_website);
		if (btn_offical != null) {
			// ACTION_VIEW with the show's url hands the link to whatever app handles it; without a
			// url the button is hidden.
			if (mShow != null && mShow.url != null) {
				btn_offical.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mShow.url));
						getSherlockActivity().startActivity(myIntent);
					}
				});
			} else {
				btn_offical.setVisibility(View.GONE);
			}
		}
		Button btn_more = (Button) view.findViewById(R.id.button_label_episode_more);
		if (btn_more != null && mShow != null && mShow.genre != null) {
			btn_more.setText("More " + mShow.genre);
			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Prepare the data
					Bundle args = new Bundle();
					Activity activity = getSherlockActivity();

					Fragment fragment;

					// Tablets open the browse-all list with the genre preselected, while phones
					// open a genre-filtered show list.
					if (UserInterfaceUtil.isTablet(getSherlockActivity())) {

						args.putString("DATA_PRE_SELECT_GENRE", mShow.genre);

						fragment = new BrowseAllListFragment();
						fragment.setArguments(args);
					} else {
						args.putString("EXTRA_GENRE", mShow.genre);
						fragment = ShowListFragment.newGenreInstance(mShow.genre);
					}

					// Navigation runs only inside MainActivity; in any other host activity the
					// click does nothing.
					if (activity instanceof MainActivity) {
						((MainActivity) activity).displayAndAddFragmentToBackStack(fragment);
					}
				}
			});
		} else if (btn_more != null) {
			btn_more.setVisibility(View.GONE);
		}

		// These three views are kept in fields because updateEpisodeListUI and showProgressBar use
		// them later, from async callbacks.
		ll_episode = (LinearLayout) view.findViewById(R.id.ll_episode_more);
		rl_progress_bar = (RelativeLayout) view.findViewById(R.id.rl_progress_bar);
		ll_list_section_header = (LinearLayout) view.findViewById(R.id.ll_list_section_header);

		ImageView iv_show_image = (ImageView) view.findViewById(R.id.iv_show_image);
		if (iv_show_image != null && mShow != null) {
			int width = (int) (getResources().getInteger(R.integer.Episode_Details_Header)
					* getResources().getDisplayMetrics().density);
			String url = ImageResizer.getResizeUrlMaintainAspect(mShow.keyart, width, 0);
			UrlImageViewHelper.setUrlDrawable(iv_show_image, url);
		}

		// set episode casting text
		CustomFontTextView tv_episode_casting = (CustomFontTextView) view.findViewById(R.id.tv_episode_casting);
		if (tv_episode_casting != null) {
			if (mShow != null && mShow.cast != null && mShow.cast.length() > 0) {
				tv_episode_casting.setText(mShow.cast);
			} else {
				tv_episode_casting.setVisibility(View.GONE);
				if (view.findViewById(R.id.tv_episode_casting_label) != null) {
					view.findViewById(R.id.tv_episode_casting_label).setVisibility(View.GONE);
				}
				if (view.findViewById(R.id.tv_episode_casting_divider) != null) {
					view.findViewById(R.id.tv_episode_casting_divider).setVisibility(View.GONE);
				}
			}
		}

		// set text value for "More episode" in details View
		CustomFontTextView episode_more_episode = (CustomFontTextView) view.findViewById(R.id.episode_more_episode);
		if (episode_more_episode != null && mShow != null) {
			// The show's own "available" text replaces the default label when present.
			episode_more_episode.setText(mShow.available == null ? getResources().getString(R.string.episode_more_episode) : mShow.available);
			}

		setupBtyb();
		// mEpisodes lives on the fragment instance, so when the view is rebuilt while the instance
		// survives, the list is redrawn without fetching again.
		if (mEpisodes != null && mEpisodes.size() > 0) {

			updateEpisodeListUI();

		} else {

			// fetch the episodes of this show
			if (mShow != null && mShow.id != null)
				fetchEpisodesData();

		}
	}

	@Override
	public void onPause() {
		// The ad is released on every pause. onResume sets it up again if an ad has surfaced
		// before.
		if (btyb != null) {
			btyb.release();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (spaceId != null) {
			trackView();
		}
		// The view is looked up again because onPause released the previous ad view.
		btyb = (YAdView) getView().findViewById(R.id.adView);
		if (adAvailable) {
			setupBtyb();
		}
	}

	/**
	 * Builds the ad-call parameters and initializes the banner with adListener; it does nothing
	 * without the ad view or a spaceId.
	 */
	protected void setupBtyb() {
		btyb = (YAdView) getView().findViewById(R.id.adView);
		if (btyb != null && spaceId != null) {
			HashMap<String, String> mAdCallParameters = new HashMap<String, String>();
			mAdCallParameters.put("PartnerName", "yahoo_mobile_au_app");
			mAdCallParameters.put("PropertyId", "659");

			final String str_samsungau = "samsungau";
			{
				// The checked string is a non-empty constant, so the tsrc entry is always added.
				boolean hasSamsungAuTsrc = (str_samsungau != null) & (str_samsungau.length() != 0);

				if (hasSamsungAuTsrc) {
					mAdCallParameters.put("tsrc", "samsungau");
				}
			}

			mAdCallParameters.put("SpaceId", spaceId);
			mAdCallParameters.put("AdPosition", "BTYB");
			// Results arrive through adListener: the view becomes visible when an ad surfaces and
			// is hidden when none is available.
			btyb.initialize(mAdCallParameters, "banner", getActivity(), adListener);
			// With auto refresh off, later reloads happen only through setupBtyb in onResume.
			btyb.disableAutoRefresh();
			btyb.disableAnimation();
		}
	}

	/**
	 * Only the ready and not-available callbacks change state; the others are empty or only log.
	 */
	private YAdViewListener adListener = new YAdViewListener() {

		@Override
		public void onViewReadyToSurface(YAdView adView) {
			adView.setVisibility(View.VISIBLE);
			// Recording availability is what lets onResume re-initialize the ad after a pause.
			adAvailable = true;

		}

		@Override
		public void onAdRendered(YAdView arg0) {

		}

		@Override
		public void onAdRefreshFailed(YAdView arg0, YAdError arg1) {
			Log.e("ADS", "REFRESH FAILED");
		}

		@Override
		public void onAdRefreshSuccessful(YAdView arg0) {

		}

		@Override
		public void onViewDismissed(YAdView arg0, com.yahoo.yadsdk.YAdViewListener.ReturnCode arg1) {

		}

		@Override
		public void onAdNotAvailable(YAdView adView, YAdError arg1) {
			Log.e("ADS", "NOT AVAILABLE");
			// Hides the ad view so an empty slot takes no space.
			adView.setVisibility(View.GONE);

		}
	};

	@Override
	protected void updateEpisodesList(List<Episode> episodes) {
		// With an empty result or a detached fragment the old list is kept, but the UI is still
		// refreshed below.
		if (mEpisodes != null) {
			if (episodes.size() > 0) {
				if (getSherlockActivity() != null) {

					// clearing the existing data
					mEpisodes.clear();

					int count = 0;

					int maxCount = getSherlockActivity().getApplicationContext().getResources()
							.getInteger(R.integer.Episdode_Details_Other_Episodes_Count);

					// if number of episodes greater than max episodes.. show view all
					mShowViewAllButton = episodes.size() > maxCount;

					// Takes episodes in order, skipping the current one, until maxCount are held.
					// With maxCount 3 and [A, B(current), C, D, E] it keeps A, C, D and sets the
					// view-all flag, since 5 > 3.
					for (Episode e : episodes) {

						// Ids are compared ignoring case.
						if (!e.id.equalsIgnoreCase(mEpisode.id)) {
							// adding episode to list
							mEpisodes.add(e);

							count++;
						}

						// Break out if we have collected enough
						if (count >= maxCount) {
							break;
						}
					}
				}
			}
		}

		// Runs even when nothing changed, which also hides the progress bar.
		updateEpisodeListUI();
	}

	@Override
	public void updateEpisodeListUI() {

		if (mEpisodes != null) {
			if (getSherlockActivity() != null) {
				if (ll_episode != null) {

					// With no other episodes the list section and its header are hidden, but a
					// list is still built and added below.
					if (mEpisodes.size() == 0) {

						if (ll_episode != null)
							ll_episode.setVisibility(View.GONE);

						if (ll_list_section_header != null)
							ll_list_section_header.setVisibility(View.GONE);
					}

					if (getSherlockActivity() != null && getSherlockActivity().getApplicationContext() != null) {
						// A new ListView is created and appended to ll_episode on each call.
						ListView lv_episode = new ListView(getSherlockActivity().getApplicationContext());
						if (UserInterfaceUtil.isTablet(getSherlockActivity().getApplicationContext())) {
							// Tablets get a 50 px dark-grey divider; phones keep the default
							// divider.
							lv_episode.setDividerHeight(50);
							lv_episode.setDivider(getResources().getDrawable(R.drawable.divider_dark_grey));
						}
						lv_episode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

						// This fragment is passed twice, once as the episode click listener and
						// once as the view-all listener.
						lv_episode.setAdapter(new EpisodesListAdapter(getSherlockActivity(), 0, this, this, mEpisodes,
								mShowViewAllButton));

						// Sets the list height after the adapter is attached, since the height
						// depends on the rows the adapter supplies.
						TSListViewUtil.calculateListViewHeight(lv_episode);

						ll_episode.addView(lv_episode);
					} else {
						DebugUtil
								.printLogWarning("Episode Details Fragment - context null hence the list view isnt visible.");
					}
				}

				if (rl_progress_bar != null)
					rl_progress_bar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showProgressBar(boolean show) {

		// Called by the base class's database fetch with true and by its completion callback with
		// false.
		rl_progress_bar.setVisibility((show) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void episodeClicked(Episode episode) {

		// Prepare the data
		Bundle bundle = new Bundle();
		// Stored under DATA_EPISODE so the new fragment's onCreate finds it.
		bundle.putSerializable(EpisodeDetailsFragment.DATA_EPISODE, episode);

		EpisodeDetailsFragment fragment_episode = new EpisodeDetailsFragment();
		fragment_episode.setArguments(bundle);

		Activity activity = getSherlockActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).displayAndAddFragmentToBackStack(fragment_episode);
		}
	}

	public void playVideo() {

		// Without a uuid the thumbnail tap does nothing.
		if (mEpisode.uuid != null) {

			// Underscores become dashes for the play url, so "ab_cd" becomes "ab-cd".
			String underScoreToDashId = mEpisode.uuid.replace('_', '-');
			String url = "http://m.yahoo.com/video/play?id=" + underScoreToDashId
					+ "&intl=au&lang=en-US&site=australia";

			Intent intent = new Intent(getSherlockActivity().getApplicationContext(), VideoPlayActivity.class);
			intent.setData(Uri.parse(url));
			intent.putExtra(VideoPlayActivity.ASSET_ID, mEpisode.id).putExtra(VideoPlayActivity.BRIGHTCOVE_ACCOUNT_ID, mEpisode.bcid);
			// The result comes back to this fragment's onActivityResult under that request code.
			startActivityForResult(intent, GlobalConstants.VIDEO_PLAY_ATTEMPT_FAILURE);
		}
	}

	@Override
	public void viewAllEpisodesButtonClicked() {

		// Prepare the data
		Bundle bundle = new Bundle();
		// ShowFragment receives the whole show object under the "Data_Show" key.
		bundle.putSerializable("Data_Show", mShow);

		ShowFragment fragment_show = new ShowFragment();
		fragment_show.setArguments(bundle);

		Activity activity = getSherlockActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).displayAndAddFragmentToBackStack(fragment_show);
		}
	}
}
