/*
 * Brightcove event listener whose handler discards every event it receives.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener

internal object NoOpEventListener : EventListener {
  override fun processEvent(event: Event) {
    /* do nothing */
  }
}
