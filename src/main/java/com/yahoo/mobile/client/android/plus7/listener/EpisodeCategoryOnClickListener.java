package com.yahoo.mobile.client.android.plus7.listener;

import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;

/**
 * Listener to handle the click event of an Episode Category
 * 
 */
public interface EpisodeCategoryOnClickListener {
	/**
	 * Receives both the list position and the category shown there.
	 */
	public void episodeCategoryClicked(int position,
			EpisodeCategories.EpisodeCategory episodeCategory);
}
