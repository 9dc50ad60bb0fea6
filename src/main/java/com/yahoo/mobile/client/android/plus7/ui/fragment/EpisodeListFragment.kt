/*
 * Declares an open fragment that implements both the my-shows and the watch-list listener
 * interfaces of Plus7BaseFragment, with every callback left empty for subclasses to override.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show

open class EpisodeListFragment : Plus7BaseFragment(), Plus7BaseFragment.MyShowsListener, Plus7BaseFragment.EpisodeWatchListListener {
    override fun onMyShowAdded(show: Show?) {

    }

    override fun onMyShowRemoved(show: Show?) {

    }

    override fun onWatchListAdded(episode: Episode?) {

    }

    override fun onWatchListRemoved(episode: Episode?) {

    }

// End of class EpisodeListFragment
}
