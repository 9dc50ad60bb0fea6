/*
 * Holds the continue-watching reply, mapping keys to wrapped episodes; the map may be null.
 */
package com.yahoo.mobile.client.android.plus7.api

class ContinueWatchResponse(
    val query: Query
) {
    class Query(val results: Results)
    class Results(val json: Json)
    class Json(val assets: Map<String, EpisodeWrapper>?)
}
