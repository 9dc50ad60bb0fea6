/*
 * Same shape as ContinueWatchResponse, used for the watchlist call.
 */
package com.yahoo.mobile.client.android.plus7.api

class WatchlistResponse(
    val query: Query
) {
    class Query(val results: Results)
    class Results(val json: Json)
    class Json(val assets: Map<String, EpisodeWrapper>?)
}
