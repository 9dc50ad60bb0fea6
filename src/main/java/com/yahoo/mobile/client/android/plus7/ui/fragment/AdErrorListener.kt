/*
 * Brightcove event listener that reads an event's property values as text, checking for ad-related
 * markers or for a missing property map.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener

internal object AdErrorListener : EventListener {
  override fun processEvent(event: Event) {
    // Here && binds tighter than ||, so this is (non-null and contains "interactivemedia") or null
    // or contains "AdError".
    if (event.properties != null &&
        event.properties.values.toString().contains("interactivemedia") ||
        event.properties == null ||
        event.properties.values.toString().contains("AdError")) {
    }
  }
}
