package com.yahoo.mobile.client.android.plus7.listener;

import com.yahoo.mobile.client.android.plus7.model.Episode;

/**
 * Listener to handle the click event of an Episode
 * 
 */
public interface EpisodeOnClickListener {
	/**
	 * Called with the Episode the user selected.
	 */
	public void episodeClicked(Episode episode);
}
