/*
 * Wraps the show catalogue reply and turns its lists of show keys into lists of Show objects. Only
 * the first result is read, so an empty result list throws.
 */
package com.yahoo.mobile.client.android.plus7.api

import com.yahoo.mobile.client.android.plus7.database.Show

class ShowListResponse(val plus7shows: Plus7Shows) {
    class Plus7Shows(val result: List<Result>)
    class Result(
        val genre: Map<String, List<String>>,
        val index: Map<String, List<String>>,
        val show_data: Map<String, Show>)

    private val _index: HashMap<String, List<Show>> = HashMap()
    private val _genre: HashMap<String, List<Show>> = HashMap()

    /**
     * Built on the first call by looking up each key in show_data. For example, index {"A":
     * ["s1"]} with s1 mapped to ShowA gives {"A": [ShowA]}. A key missing from show_data throws.
     * An empty source map leaves the cache empty, so the loop runs again on each call.
     */
    public fun getIndex(): Map<String, List<Show>> {
        if (_index.size == 0) {
            for ((i, show_key_list) in plus7shows.result[0].index) {
                _index[i] = show_key_list.map { plus7shows.result[0].show_data[it]!! }
            }
        }
        return _index
    }

    /**
     * Same lazy build as getIndex, but over the genre map.
     */
    public fun getGenre(): Map<String, List<Show>> {
        if (_genre.size == 0) {
            for ((i, show_key_list) in plus7shows.result[0].genre) {
                _genre[i] = show_key_list.map { plus7shows.result[0].show_data[it]!! }
            }
        }
        return _genre
    }

    public fun getShowData() = plus7shows.result[0].show_data
}
