package com.yahoo.mobile.client.android.plus7.listener;

/**
 * Listener to handle the click event of the View All episodes button
 * 
 */
public interface ViewAllEpisodesOnClickListener {
	/**
	 * Carries no arguments; the implementer decides which episodes to list.
	 */
	public void viewAllEpisodesButtonClicked();
}
