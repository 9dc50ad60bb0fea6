/*
 * Reply of the recommendations call; its result list may be null.
 */
package com.yahoo.mobile.client.android.plus7.api

import com.yahoo.mobile.client.android.plus7.model.Recommendation

class RecommendationsResponse(val episodes: Recommendations) {
    class Recommendations(val result: List<Recommendation>?)
}
