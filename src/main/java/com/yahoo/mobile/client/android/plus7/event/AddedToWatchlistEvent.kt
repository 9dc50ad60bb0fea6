/*
 * Carries a single success flag for adding to the watchlist.
 */
package com.yahoo.mobile.client.android.plus7.event

class AddedToWatchlistEvent constructor(val success: Boolean)
