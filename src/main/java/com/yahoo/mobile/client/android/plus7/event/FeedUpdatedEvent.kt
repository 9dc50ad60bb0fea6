/*
 * Carries a feed key with an episode list and show, either of which may be null.
 */
package com.yahoo.mobile.client.android.plus7.event

import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show

class FeedUpdatedEvent(val key: String, val episodes: List<Episode>?, val show: Show?)
