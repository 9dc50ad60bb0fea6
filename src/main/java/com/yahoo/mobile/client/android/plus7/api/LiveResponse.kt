/*
 * Reply of the live call: results per market, each with an optional list of live streams.
 */
package com.yahoo.mobile.client.android.plus7.api

import com.yahoo.mobile.client.android.plus7.model.LiveStream

class LiveResponse(val channels: Channels) {
    class Channels(val result: List<Result>)
    class Result(
        val marketId: String?,
        val asset: List<LiveStream>?)
}
