/*
 * Each nested class has exactly one field, so a reply holds a single Asset, not a list.
 */
package com.yahoo.mobile.client.android.plus7.api

import com.yahoo.mobile.client.android.plus7.model.Asset

/**
 * The nesting follows query.results.assets.asset.
 */
class AssetResponse(val query: Query) {
    class Query(val results: Results)
    class Results(val assets: Assets)
    class Assets(val asset: Asset)
}
