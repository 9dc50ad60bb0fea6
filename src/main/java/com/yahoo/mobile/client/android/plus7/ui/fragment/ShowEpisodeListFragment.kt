/*
 * Episode list fragment for a show, inheriting everything from `EpisodeListFragment`.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

class ShowEpisodeListFragment : EpisodeListFragment()
