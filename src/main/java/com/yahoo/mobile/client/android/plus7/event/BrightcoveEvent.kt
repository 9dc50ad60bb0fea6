/*
 * Wraps one Brightcove player Event so it can be passed on as a payload.
 */
package com.yahoo.mobile.client.android.plus7.event

import com.brightcove.player.event.Event

class BrightcoveEvent constructor(val event: Event)
