/*
 * Carries a nullable stream list and market id; the constructor is internal to the module.
 */
package com.yahoo.mobile.client.android.plus7.event

import com.yahoo.mobile.client.android.plus7.model.LiveStream

class LiveStreamsFetchedEvent internal constructor(val streams: List<LiveStream>?, val marketId: String?)
