/*
 * Callback for a genre click, passing the genre id and its description.
 */
package com.yahoo.mobile.client.android.plus7.listener;

public interface ShowGenreOnClickListener {
    void genreClicked(int genreId, String genreDesc);
}
