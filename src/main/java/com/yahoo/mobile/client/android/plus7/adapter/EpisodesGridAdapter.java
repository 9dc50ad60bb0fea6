/*
 * Adapts an externally owned list of episodes to grid cells. The base ArrayAdapter is built
 * without the list, so getCount and getItem read mEpisodesArray directly. getView reuses a
 * recycled cell or inflates one. updateViewWithEpisode then fills the episode number, loads a
 * resized image asynchronously with a placeholder and forwards taps to the click listener.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.listener.EpisodeOnClickListener;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import au.com.weltalin.imageresizer.ImageResizer;

import java.util.ArrayList;

public class EpisodesGridAdapter extends ArrayAdapter<Episode> {

	private Context mContext = null;
	
	protected final ArrayList<Episode> mEpisodesArray;
	protected final EpisodeOnClickListener mEpisodeOnClickListener;
	
	public EpisodesGridAdapter(Context context, 
			int textViewResourceId, 
			EpisodeOnClickListener episodeOnClickListener,
			ArrayList<Episode> episodes) {

		super(context, textViewResourceId);
		
		mContext = context;
		mEpisodesArray = episodes;
		mEpisodeOnClickListener = episodeOnClickListener;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells, so the grid asks getView for no positions.
		return mEpisodesArray == null ? 0: mEpisodesArray.size();
	}
	
	@Override
	public Episode getItem(int position) {
		return mEpisodesArray.get(position);
	}
	
	protected void updateViewWithEpisode(View v, final Episode episode) {
		
		TextView titleTextView = (TextView)v.findViewById(R.id.tv_epispode_next);
		if (titleTextView != null) {
			titleTextView.setText(episode.episodeNo);
		}

		ImageView iv_image = (ImageView)v.findViewById(R.id.iv_episode_image);
		if (iv_image != null) {
			// The requested width comes from the Episdode_Grid_Image_Size integer resource, so it
			// can differ per resource configuration.
			String url_image = ImageResizer.getResizeUrlMaintainAspect(episode.image,
					mContext.getResources().getInteger(R.integer.Episdode_Grid_Image_Size), 0);
			UrlImageViewHelper.setUrlDrawable(iv_image, url_image, R.drawable.place_holder_episode_grid_view);
		}

		// Set on every bind, so a recycled cell reports the episode it now shows rather than the
		// one it showed before.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mEpisodeOnClickListener != null) {
					mEpisodeOnClickListener.episodeClicked(episode);
				}
			}
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_grid_episode, null);
		}
		
		Episode episode = getItem(position);
		updateViewWithEpisode(v, episode);
		
		return v;
	}
}
