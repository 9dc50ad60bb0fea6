/*
 * Adapts a list of episodes to list or grid rows, in one of two modes chosen by the constructor.
 * In category mode, FEATURED shows the first episode as a full-width hero row, then a section
 * header, then the remaining episodes. In view-all mode, with the listener and flag set, a shared
 * button follows the episodes unless grid view is enabled. getCount adds these extra rows, and
 * getView dispatches by position to helpers that inflate layouts and call updateViewWithEpisode to
 * bind text, a resized thumbnail and a click listener.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.listener.EpisodeOnClickListener;
import com.yahoo.mobile.client.android.plus7.listener.ViewAllEpisodesOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories.EpisodeCategory;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomButton;
import au.com.weltalin.imageresizer.ImageResizer;

import java.util.ArrayList;

public class EpisodesListAdapter extends ArrayAdapter<Episode> {

	protected final ArrayList<Episode> mEpisodesArray;
	protected final EpisodeOnClickListener mEpisodeOnClickListener;
	protected final EpisodeCategories.EpisodeCategory mEpisodeCategory;
	protected final ViewAllEpisodesOnClickListener mViewAllEpisodesOnClickListener;
	/**
	 * Created on first request and returned for every later button row, so a single view instance
	 * serves as the last row.
	 */
	private CustomButton viewAllEpisodesButton = null; 
	
	private boolean isGridView = false;
	private boolean mShowViewAllButton = false;
	
	public EpisodesListAdapter(Context context, 
			int textViewResourceId, 
			EpisodeOnClickListener episodeOnClickListener,
			EpisodeCategory episodeCategory,
			ArrayList<Episode> episodes) {

		super(context, textViewResourceId);
		
		mEpisodesArray = episodes;
		mEpisodeCategory = episodeCategory;
		mEpisodeOnClickListener = episodeOnClickListener;
		// Null here keeps the view-all row out of getCount and getView in category mode.
		mViewAllEpisodesOnClickListener = null;
	}
	
	public EpisodesListAdapter(Context context, 
			int textViewResourceId, 
			EpisodeOnClickListener episodeOnClickListener,
			ViewAllEpisodesOnClickListener viewAllEpisodesOnClickListener,
			ArrayList<Episode> episodes,
			boolean show_view_all_button) {

		super(context, textViewResourceId);
		
		mEpisodesArray = episodes;
		// No category in this mode, so getCount adds no header row.
		mEpisodeCategory = null;
		mEpisodeOnClickListener = episodeOnClickListener;
		mViewAllEpisodesOnClickListener = viewAllEpisodesOnClickListener;
		mShowViewAllButton = show_view_all_button;
	}

	@Override
	public int getCount() {
		int add_count = 0;
		if (mEpisodeCategory == EpisodeCategory.FEATURED) {
			add_count++;
		}
		if (mViewAllEpisodesOnClickListener != null && mShowViewAllButton) {
			if (!isGridView) {
				add_count++;
			}
		}
		// Extra rows are added only to a non-empty list. For example, three FEATURED episodes give
		// 4 rows, three episodes with the button give 4, and an empty list gives 0 with no header
		// or button.
		return (mEpisodesArray == null || mEpisodesArray.size() == 0) ? 0: mEpisodesArray.size() + add_count;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = null;
		
		if (mViewAllEpisodesOnClickListener != null && mShowViewAllButton) {
			if (!isGridView ) {
				// The last position is the button because getCount added exactly one row for it in
				// this branch; e.g. with 3 episodes the button sits at position 3.
				if (position == getCount() - 1 && position > 0) {
					v = getViewAllEpisodesButtonView(convertView, parent);
				}
				else if (mEpisodeCategory == EpisodeCategory.FEATURED) {
					v = getViewForFeaturedCategory(position, convertView, parent);
				} else {
					v = getViewForNonFeaturedCategory(position, convertView, parent);
				}
			} else {
				v = getViewForNonFeaturedCategory(position, convertView, parent);	
			}
		} else if (mEpisodeCategory == EpisodeCategory.FEATURED) {
			v = getViewForFeaturedCategory(position, convertView, parent);
		} else {
			v = getViewForNonFeaturedCategory(position, convertView, parent);			
		}
		return v;
	}
	
	/**
	 * Changes both getCount and the layouts chosen, so it affects rows built after the call; this
	 * method does not refresh the adapter.
	 */
	public void enableGridView() {
		isGridView = true;
	}
	
	private View getViewAllEpisodesButtonView(View converView, ViewGroup viewGroup) {
		
		if (viewAllEpisodesButton == null) {
			viewAllEpisodesButton = new CustomButton(getContext());
			viewAllEpisodesButton.setText(R.string.view_all_episodes);
			viewAllEpisodesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewAllEpisodesOnClickListener != null) {
						mViewAllEpisodesOnClickListener.viewAllEpisodesButtonClicked();
					}
				}
			});
		}
		
		return viewAllEpisodesButton;
	}
	
	protected void updateViewWithEpisode(View v, final Episode episode) {
			
		TextView titleTextView = (TextView)v.findViewById(R.id.tv_item_episode_title);
		if (titleTextView != null) {
			titleTextView.setText(episode.showName == null ? "" : episode.showName);
		}

		TextView detailTextView = (TextView)v.findViewById(R.id.tv_item_episode_detail);
		// Headline and episode number are joined with a space and comma; e.g. Pilot and S1 E1 give
		// Pilot ,S1 E1, while a null headline leaves only the number.
		String showHeadline = episode.headline == null ? "" : episode.headline + " ,";
		String showSeries = episode.episodeNo == null ? ""	 : episode.episodeNo ;
		if (detailTextView != null) {
			detailTextView.setText(showHeadline + showSeries);
		}

		ImageView im_thumbnail = (ImageView)v.findViewById(R.id.iv_item_episode_thumbnail);
		if (im_thumbnail != null) {
			String url_image = ImageResizer.getResizeUrlMaintainAspect(episode.image, 170, 0);
			// Grid cells request width 305 and the grid placeholder, replacing the 170-wide URL
			// that list rows keep.
			if (isGridView) {
				url_image = ImageResizer.getResizeUrlMaintainAspect(episode.image, 305, 0);
				UrlImageViewHelper.setUrlDrawable(im_thumbnail, url_image, R.drawable.place_holder_episode_grid_view);
			} else {
				UrlImageViewHelper.setUrlDrawable(im_thumbnail, url_image, R.drawable.place_holder_list_thumbnail);
			}
		}

		TextView descTextView = (TextView)v.findViewById(R.id.tv_item_episode_description);
		if (descTextView != null) {

			// The first description line is indented past the thumbnail width dimension plus 10
			// pixels; getDimension already returns pixels, so a 100px dimension gives 110.
			int w = (int)(getContext().getResources().getDimension(R.dimen.Episdode_List_Image_Width) + 10);
			SpannableString ss = new SpannableString(episode.episodeAbstract == null ? "" : episode.episodeAbstract);
			ss.setSpan(new MyLeadingMarginSpan2(1, w), 0, ss.length(), 0);

			descTextView.setText(ss);
		}

		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mEpisodeOnClickListener != null) {
					mEpisodeOnClickListener.episodeClicked(episode);
				}
			}
		});
	}
	
	private View getViewForFeaturedCategory(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
        
        // Every featured row is inflated fresh and convertView is ignored, because position 0,
        // position 1 and later positions use three different layouts and a recycled row may be of
        // another kind.
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (position == 0) {
        	v = vi.inflate(R.layout.list_item_episode_hero, null);
        
        	final Episode episode = mEpisodesArray.get(position);
    		
    		TextView titleTextView = (TextView)v.findViewById(R.id.tv_item_episode_hero_title);
    		if (titleTextView != null) {
    			titleTextView.setText(episode.showName == null ? "" : episode.showName);
    		}

    		TextView detailTextView = (TextView)v.findViewById(R.id.tv_item_episode_hero_detail);
    		if (detailTextView != null) {
    			String showHeadline = episode.headline == null ? "" : episode.headline + " ,";
    			String showSeries = episode.episodeNo == null ? ""	 : episode.episodeNo ;

    			detailTextView.setText(showHeadline + showSeries);
    		}

    		ImageView im_thumbnail = (ImageView)v.findViewById(R.id.iv_item_episode_hero_thumbnail);
    		if (im_thumbnail != null) {
				// Width is the display width minus 20dp converted to pixels, and height is width
				// times the ratio; e.g. 1080px at density 3 gives 1020 by 573.
				int width = (int)(UserInterfaceUtil.getDisplayWidth(getContext()) - 20 * getContext().getResources().getDisplayMetrics().density);
				float ratio = 0.56228954F;
				String url_image = ImageResizer.getResizeUrl(episode.image, width, (int)(width * ratio));
				UrlImageViewHelper.setUrlDrawable(im_thumbnail, url_image, R.drawable.place_holder_extra_large);
    		}

    		v.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if (mEpisodeOnClickListener != null) {
    					mEpisodeOnClickListener.episodeClicked(episode);
    				}
    			}
    		});

        } else if (position == 1) {
        	v = vi.inflate(R.layout.list_item_section_header, null);
        	
    		TextView titleTextView = (TextView)v.findViewById(R.id.tv_item_section_title);
    		if (titleTextView != null) {
    			titleTextView.setText(R.string.section_header_featured);
    		}
        } else if (position > 1) {
        	v = vi.inflate(R.layout.list_item_episode, null);
        	// Shifted by one because position 1 holds the header, so position 2 shows episode 1
        	// and the last position shows the last episode.
        	Episode episode = mEpisodesArray.get(position -1);
        	updateViewWithEpisode(v, episode);
        }
        
        return v;    
	}
	
	private View getViewForNonFeaturedCategory(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		// The shared view-all button may come back as convertView, so it is never rebound as an
		// episode row; a fresh layout is inflated instead.
		if (v == null || v == viewAllEpisodesButton) {
	        
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (isGridView) {
				v = vi.inflate(R.layout.list_item_episode_hero, null);
			} else {
				v = vi.inflate(R.layout.list_item_episode, null);
			}
		}
		
		// Uses the unshifted index because in grid mode the button row is not counted, and in list
		// mode the last position went to the button before this call.
		Episode episode = mEpisodesArray.get(position);
		updateViewWithEpisode(v, episode);
		return v;
	}
	
	/**
	 * Indents the first getLeadingMarginLineCount lines by margin and every other line by 5
	 * pixels, and draws nothing in the margin itself.
	 */
	class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {

		private final int margin;
		private final int lines;

		MyLeadingMarginSpan2(int lines, int margin) {
			this.margin = margin;
			this.lines = lines;
		}

		@Override
		public int getLeadingMargin(boolean first) {
			return first ? margin : 5;
		}

		@Override
		public int getLeadingMarginLineCount() {

			return lines;
		}

		@Override
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
				int top, int baseline, int bottom, CharSequence text, int start,
				int end, boolean first, Layout layout) {
			// do nothing

		}

	}
}
