/*
 * Wraps a fetched Asset; the internal constructor keeps creation inside this module.
 */
package com.yahoo.mobile.client.android.plus7.event

import com.yahoo.mobile.client.android.plus7.model.Asset

class AssetFetchedEvent internal constructor(val asset: Asset)
