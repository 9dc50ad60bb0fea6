/*
 * Carries an asset id, a single up-next item and a list of also-like recommendations.
 */
package com.yahoo.mobile.client.android.plus7.event

import com.yahoo.mobile.client.android.plus7.model.Recommendation

class RecommendationsEvent(val assetId: String, val upNext: Recommendation, val alsoLike: List<Recommendation>)
