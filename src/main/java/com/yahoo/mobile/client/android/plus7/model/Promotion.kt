/*
 * A home screen feed item that holds no data and always reports the PROMOTION item type.
 */
package com.yahoo.mobile.client.android.plus7.model

class Promotion : HomeScreenFeedContent {
    override fun getHomeScreenItemType(): HomeScreenFeedContent.ItemType {
        return HomeScreenFeedContent.ItemType.PROMOTION
    }
}
