/*
 * When its event arrives, registers one listener for both READY_TO_PLAY and STOP. While the
 * display is live, that listener stops the event's default handling and propagation, seeks to the
 * live edge, emits PLAY and hides the overlay image.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import android.view.View

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType

internal class ResumeLiveRegistrar(private val fragment: LiveVideoFragment) : EventListener {
  override fun processEvent(it: Event) {
    val resumeLive =
        object : EventListener {
          override fun processEvent(event: Event) {
            if (fragment.videoView.videoDisplay.isLive) {
              // Cancelling the default action and propagation keeps the player's own handling of
              // this event from running after the jump to live.
              event.preventDefault()
              event.stopPropagation()
              fragment.videoView.seekToLive()
              fragment.eventEmitter.emit(EventType.PLAY)
              fragment.overlayImage.visibility = View.INVISIBLE
            }
          }
        }

    fragment.eventEmitter.once(EventType.READY_TO_PLAY, resumeLive)
    // The same instance is registered once per event type, so it can fire at most once for each of
    // the two events.
    fragment.eventEmitter.once(EventType.STOP, resumeLive)
  }
}
