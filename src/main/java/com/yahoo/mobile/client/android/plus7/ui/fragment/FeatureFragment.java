/*
 * Shows featured episodes as rows of three tiles, one large and two small, alternating between two
 * grid layouts from row to row. Episodes arrive through updateListWithData, which copies them into
 * the inherited mEpisodesArray and calls updateUI. updateUI walks that array in steps of three and
 * has content build each row, and setContent fills each tile's image, title and detail. The layout
 * references are found in onViewCreated and are null before it, so until then showProgressBar and
 * updateUI do nothing. Tapping a tile hands its episode to the inherited episodeClicked.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomTriangle;
import au.com.weltalin.imageresizer.ImageResizer;

import java.util.List;

public class FeatureFragment extends EpisodesListFragment {

	/**
	 * Assigned in onViewCreated and null before then, which is why showProgressBar checks it.
	 */
	LinearLayout ll_progress_bar = null;
	/**
	 * Container that updateUI clears and refills with one inflated row per three episodes.
	 */
	LinearLayout ll_content = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after the base onCreate has run, so from here on the inherited category field holds
		// FEATURED.
		mEpisodeCategory = EpisodeCategories.EpisodeCategory.FEATURED;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated with no parent and kept in the inherited mView, which
		// onViewCreated reads instead of its view argument. The view from the super call is not
		// what gets returned.
		mView = inflater.inflate(R.layout.fragment_feature, null, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ll_progress_bar = (LinearLayout) mView.findViewById(R.id.ll_progress_bar);
		ll_content = (LinearLayout) mView.findViewById(R.id.ll_feature_content);
	}

	@Override
	public void updateListWithData(List<Episode> episodes) {
		// The stored list is replaced only by a non-empty update, so a null or empty update keeps
		// the episodes already held.
		if (episodes != null && episodes.size() > 0 && mEpisodesArray != null) {
			mEpisodesArray.clear();
			mEpisodesArray.addAll(episodes);
		}
		// Redraws whenever any episodes are held, including episodes kept from an earlier update.
		if (mEpisodesArray != null && mEpisodesArray.size() > 0) {
			showProgressBar(false);
			updateUI();
		}
	}

	public void updateUI() {
		if (ll_content != null) {
			// Clearing first keeps repeated updates from appending the same rows again.
			ll_content.removeAllViews();
			// Only complete groups of three are drawn. With 8 episodes the loop runs for i = 0 and
			// i = 3, then stops at 6 because 6 < 6 fails, so the last two are not shown. Fewer
			// than three episodes produce no rows.
			for (int i = 0; i < mEpisodesArray.size() - 2; i += 3) {
				Episode mEpisodeOne = mEpisodesArray.get(i);
				Episode mEpisodeTwo = mEpisodesArray.get(i + 1);
				Episode mEpisodeThree = mEpisodesArray.get(i + 2);
				// i is always a multiple of three, so i % 2 alternates from row to row: i = 0
				// gives true, 3 gives false and 6 gives true.
				ll_content.addView(content(mEpisodeOne, mEpisodeTwo, mEpisodeThree, i % 2 == 0));
			}
		}
	}
	
	/**
	 * Builds one row from three episodes. reverse picks the grid layout and decides which episode
	 * fills the large tile.
	 */
	private LinearLayout content(Episode mEpisodeOne,
			Episode mEpisodeTwo,
			Episode mEpisodeThree,
			boolean reverse) {
		
		LayoutInflater li = getSherlockActivity().getLayoutInflater();
		// This first inflation is replaced when reverse is true, so feature_gird_reverse is kept
		// only when reverse is false.
		LinearLayout ll_feature_grid = (LinearLayout) li.inflate(R.layout.feature_gird_reverse, null, false);
		if (reverse)
			ll_feature_grid = (LinearLayout) li.inflate(R.layout.feature_gird, null, false);
		// All three tiles come from the same item layout and are then adjusted: the small tiles
		// cap their title width in ems, while the large tile gets a taller title area and a bigger
		// font.
		ViewGroup item_large = (ViewGroup) li.inflate(R.layout.feature_grid_item, null, false);

		ViewGroup item_small_one = (ViewGroup) li.inflate(R.layout.feature_grid_item, null, false);
		ViewGroup item_small_two = (ViewGroup) li.inflate(R.layout.feature_grid_item, null, false);
		
		int ems = getResources().getInteger(R.integer.Feature_Grid_MinEMS);
		((CustomFontTextView) item_small_one.findViewById(R.id.tv_item_episode_hero_title)).setMaxEms(ems);
		((CustomFontTextView) item_small_two.findViewById(R.id.tv_item_episode_hero_title)).setMaxEms(ems);
		
		// One params object is applied to both the large title and its triangle view, so both take
		// the large title height.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.Feature_Grid_Large_Title_Height));
		((CustomFontTextView) item_large.findViewById(R.id.tv_item_episode_hero_title)).setLayoutParams(lps);
		((CustomFontTextView) item_large.findViewById(R.id.tv_item_episode_hero_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.Feature_Grid_Large_Title_FontSize));
		((CustomTriangle) item_large.findViewById(R.id.triangle_episode_item)).setLayoutParams(lps);
		
		// When reverse is true, the first episode is large and the second and third are small.
		// When it is false, the third is large and the first and second are small.
		if (reverse){
			setContent(mEpisodeOne, item_large, getResources().getDimensionPixelSize(R.dimen.Feature_Image_Large_Width), getResources().getDimensionPixelSize(R.dimen.Feature_Image_Large_Height), R.drawable.place_holder_extra_large);
			setContent(mEpisodeTwo, item_small_one, getResources().getDimensionPixelSize(R.dimen.Feature_Image_Small_Width), getResources().getDimensionPixelSize(R.dimen.Feature_Image_Small_Height), R.drawable.place_holder_normal_show_featured);
			setContent(mEpisodeThree, item_small_two, getResources().getDimensionPixelSize(R.dimen.Feature_Image_Small_Width), getResources().getDimensionPixelSize(R.dimen.Feature_Image_Small_Height), R.drawable.place_holder_normal_show_featured);
			
			item_large.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					episodeClicked(mEpisodeOne);
				}
			});

			// Right padding on the first small tile and left padding on the second leave a gap of
			// twice Feature_Small_Spacing between them. The else branch does the same.
			item_small_one.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.Feature_Small_Spacing), 0);
			item_small_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					episodeClicked(mEpisodeTwo);
				}
			});
			
			item_small_two.setPadding(getResources().getDimensionPixelSize(R.dimen.Feature_Small_Spacing), 0, 0, 0);
			item_small_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					episodeClicked(mEpisodeThree);
				}
			});
		} else {
			setContent(mEpisodeThree, item_large, getResources().getDimensionPixelSize(R.dimen.Feature_Image_Large_Width), getResources().getDimensionPixelSize(R.dimen.Feature_Image_Large_Height), R.drawable.place_holder_extra_large);
			setContent(mEpisodeOne, item_small_one, getResources().getDimensionPixelSize(R.dimen.Feature_Image_Small_Width), getResources().getDimensionPixelSize(R.dimen.Feature_Image_Small_Height), R.drawable.place_holder_normal_show_featured);
			setContent(mEpisodeTwo, item_small_two, getResources().getDimensionPixelSize(R.dimen.Feature_Image_Small_Width), getResources().getDimensionPixelSize(R.dimen.Feature_Image_Small_Height), R.drawable.place_holder_normal_show_featured);
			
			item_small_one.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.Feature_Small_Spacing), 0);
			item_small_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					episodeClicked(mEpisodeOne);
				}
			});
			
			item_small_two.setPadding(getResources().getDimensionPixelSize(R.dimen.Feature_Small_Spacing), 0, 0, 0);
			item_small_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					episodeClicked(mEpisodeTwo);
				}
			});

			item_large.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					episodeClicked(mEpisodeThree);
				}
			});
		}

		// Tiles go into named containers of whichever grid layout was inflated, so both layouts
		// must contain ll_feature_one_large and ll_feature_two.
		LinearLayout ll_feature_large = (LinearLayout) ll_feature_grid.findViewById(R.id.ll_feature_one_large);
		ll_feature_large.addView(item_large);

		// Wrap-content params are set before adding, so each small tile sizes to its own content
		// within the row.
		item_small_one.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		item_small_two.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout ll_feature_two = (LinearLayout) ll_feature_grid.findViewById(R.id.ll_feature_two);
		ll_feature_two.addView(item_small_one);
		ll_feature_two.addView(item_small_two);

		return ll_feature_grid;
	}

	/**
	 * Fills one tile from one episode. Each view is looked up inside the tile and skipped if the
	 * tile lacks it.
	 */
	public void setContent(Episode episode,
			ViewGroup ll,
			int imageWidth,
			int height,
			int defaultResource) {

		ImageView im = (ImageView) ll.findViewById(R.id.iv_item_episode_hero_thumbnail);
		if (im != null) {
			// The image URL is requested at the tile's pixel size, and defaultResource is the
			// placeholder given to UrlImageViewHelper.
			String url_image = ImageResizer.getResizeUrl(episode.image, imageWidth, height);
			UrlImageViewHelper.setUrlDrawable(im, url_image, defaultResource);
		}

		CustomFontTextView tv_title = (CustomFontTextView) ll.findViewById(R.id.tv_item_episode_hero_title);
		if (tv_title != null)
			tv_title.setText(episode.showName);

		CustomFontTextView tv_detail = (CustomFontTextView) ll.findViewById(R.id.tv_item_episode_hero_detail);
		if (tv_detail != null){
			tv_detail.setText(episode.episodeNo);
			// The detail text is given the image width so that it spans the same width as the
			// picture.
			tv_detail.setWidth(imageWidth);
		}
	}

	@Override
	public void showProgressBar(boolean show) {
		// Does nothing until onViewCreated has found the progress bar.
		if (ll_progress_bar != null)
			ll_progress_bar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
