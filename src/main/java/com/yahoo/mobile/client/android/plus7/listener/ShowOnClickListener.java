package com.yahoo.mobile.client.android.plus7.listener;

import com.yahoo.mobile.client.android.plus7.model.Show;

/**
 * Listener to handle the click event of a Show
 * 
 */
public interface ShowOnClickListener {
	/**
	 * Called with the Show the user selected.
	 */
	public void showClicked(Show show);
}
