package com.yahoo.mobile.client.android.plus7.api

import com.yahoo.mobile.client.android.plus7.database.Episode

// An episode entry of a YQL list, with its timestamp and viewing state
class EpisodeWrapper(
    val ts: Long?,
    val episode: Episode?,
    val state: CDPState?
)
