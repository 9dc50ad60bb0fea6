/*
 * Reply of the plus7 episode calls. Each result may carry an episode list and its show, and either
 * may be null.
 */
package com.yahoo.mobile.client.android.plus7.api

import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show

class EpisodeListResponse(
    val plus7: Plus7
) {
    class Plus7(val result: List<Result>)
    class Result(
        val episodes: List<Episode>?,
        val show: Show?)
}
