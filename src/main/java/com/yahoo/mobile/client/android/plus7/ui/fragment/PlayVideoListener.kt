/*
 * Brightcove video callback that starts playback of a retrieved video on the live video fragment.
 * When the player's list already holds items, it clears the view and waits for the resulting
 * list-change event before setting up tracking and starting. Otherwise it starts at once. Weltazo
 * setup runs only for live streams, and an error clears the view.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.brightcove.player.model.Video
import com.yahoo.mobile.client.android.plus7.model.LiveStream
import com.yahoo.mobile.client.android.plus7.model.Playable

class PlayVideoListener
internal constructor(
    internal val fragment: LiveVideoFragment,
    internal val stream: Playable
) : VideoListener() {

  override fun onVideo(video: Video) {
    // only start playback while the fragment is attached to a running activity
    if (fragment.isAdded && fragment.activity != null && !fragment.activity.isFinishing) {
      if (fragment.videoView.list.size > 0) {
        // The one-shot listener is registered before clear() is called so that the list-change
        // event clear() emits is not missed.
        fragment.eventEmitter.once(
            EventType.DID_CHANGE_LIST,
            object : EventListener {
              override fun processEvent(event: Event) {
                if (stream is LiveStream) {
                  fragment.setupWeltazo(stream)
                }
                fragment.startVideo(video, stream)
              }
            })
        fragment.videoView.clear()
      } else {
        if (stream is LiveStream) {
          fragment.setupWeltazo(stream)
        }
        fragment.startVideo(video, stream)
      }
    }
  }

  override fun onError(s: String?) {
    // Clears the view whatever error text is passed, including null.
    fragment.videoView.clear()
  }
}
