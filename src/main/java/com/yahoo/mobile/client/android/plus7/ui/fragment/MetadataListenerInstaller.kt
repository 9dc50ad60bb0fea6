/*
 * When its event arrives, installs an ID3 metadata listener on the fragment's ExoPlayer display
 * that reads a timestamp from the first PRIV frame and converts it to stream time in seconds. That
 * time, less the stream's encode delay, updates the tracker's progress. It also decides when to
 * post the fragment's reload runnable: at once when the next schedule entry has started, or when
 * the fragment's next reload time has passed. Any failure during this work is caught and printed.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import android.util.Log

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.google.android.exoplayer.metadata.id3.Id3Frame
import com.google.android.exoplayer.metadata.id3.PrivFrame

internal class MetadataListenerInstaller(private val fragment: LiveVideoFragment) : EventListener {

  override fun processEvent(it: Event) {
    (fragment.videoView.videoDisplay as ExoPlayerVideoDisplayComponent).setMetadataListener(
        object :
            ExoPlayerVideoDisplayComponent.Id3MetadataListener {
          override fun onId3Metadata(list: List<Id3Frame>) {
            try {
              // An empty list or a first frame that is not a PRIV frame throws here, and the catch
              // below absorbs it.
              val frame = list[0] as PrivFrame
              val privateData = frame.privateData
              val date = String(privateData)
              var streamTime = LiveVideoFragment.ID3FRAME_TS.parse(date).time / 1000L
              val stream = fragment.currentStream
              if (stream != null) {
                val nextStartTime = stream.tvapiData.schedule[1].start_time.time / 1000L
                val currentStartTime = stream.tvapiData.schedule[0].start_time.time / 1000L
                // Example: an ID3 time of 1000 s, an encode delay of 10 and a current start of 900
                // give a stream time of 990 and a progress of 90.
                streamTime -= stream.tvapiData.encode_delay.toLong()
                val progress = streamTime - currentStartTime
                // Frames stamped before the current entry's start are ignored entirely.
                if (progress >= 0) {
                  fragment.weltazoTracker.updateVideoProgress(streamTime)
                  Log.i(
                      LiveVideoFragment.TAG,
                      "id3Frames Weltazo Progress=$progress $streamTime $currentStartTime")
                  if (nextStartTime - streamTime < 0) {
                    fragment.onNextScheduleStarted()
                    // Removing any pending reload before posting leaves only one reload queued.
                    fragment.handler.removeCallbacks(fragment.reloadRunnable)
                    fragment.handler.post(fragment.reloadRunnable)
                  } else {
                    if (fragment.nextReloadTime - streamTime < 0) {
                      fragment.handler.removeCallbacks(fragment.reloadRunnable)
                      fragment.handler.post(fragment.reloadRunnable)
                    }
                  }
                }
              }
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
        })
  }
}
