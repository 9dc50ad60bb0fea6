/*
 * Brightcove event listener that writes one debug log line under the live video fragment's tag for
 * each event it receives, whatever the event's type.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import android.util.Log

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener

internal object AdFailureLogger : EventListener {
  override fun processEvent(event: Event) {
    Log.d(LiveVideoFragment.TAG, "processEvent: DID_FAIL_TO_PLAY_AD")
  }
}
