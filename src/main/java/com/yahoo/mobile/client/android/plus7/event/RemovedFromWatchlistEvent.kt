package com.yahoo.mobile.client.android.plus7.event

/**
 * Event to indicate whether content was removed from the Watchlist.
 */
class RemovedFromWatchlistEvent constructor(val success: Boolean)
