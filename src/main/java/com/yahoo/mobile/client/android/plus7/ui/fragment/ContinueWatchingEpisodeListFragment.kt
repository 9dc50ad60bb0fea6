/*
 * Subclasses EpisodeListFragment without adding or overriding anything.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

class ContinueWatchingEpisodeListFragment : EpisodeListFragment() {

}
