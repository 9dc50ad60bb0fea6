/*
 * Viewing state of one episode, where any field may be absent (null).
 */
package com.yahoo.mobile.client.android.plus7.api

class CDPState(
    val lastViewed: Int?,
    val lastPosition: Long?,
    val finishedWatching: Boolean?,
    val type: String?)
