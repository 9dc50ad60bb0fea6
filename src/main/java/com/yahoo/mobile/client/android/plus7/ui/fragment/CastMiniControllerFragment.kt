/*
 * Shows a compact Cast mini controller that is visible only while a Cast session has media.
 * onCreateView inflates the layout, binds title, subtitle, progress, artwork, play/pause and a
 * tap-to-expand area to a UIMediaController, and tints the progress bar. A post listener then
 * loads artwork from the first image URL with Picasso and hides play/pause for live streams, and
 * onResume repeats the live check. The controller is created with the view and disposed in
 * onDestroyView.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import android.app.Fragment
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController
import com.squareup.picasso.Picasso
import com.yahoo.mobile.client.android.plus7.R

class CastMiniControllerFragment : Fragment() {
    /**
     * These lateinit fields are set in onCreate or onCreateView, so reading a view field before
     * onCreateView runs throws UninitializedPropertyAccessException.
     */
    lateinit var sessionManager: SessionManager
    lateinit var uiMediaController: UIMediaController
    lateinit var container: RelativeLayout
    lateinit var thumb: ImageView
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var progress: ProgressBar
    lateinit var playPauseButton: ImageView

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        sessionManager = CastContext.getSharedInstance(activity).sessionManager
        if (sessionManager.currentCastSession == null) {
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater?,
                              viewGroup: ViewGroup?,
                              bundle: Bundle?): View? {
        // A new controller is made for each view, which pairs with the dispose call in
        // onDestroyView so that the bindings are released along with the views they target.
        uiMediaController = UIMediaController(activity)
        val view = layoutInflater?.inflate(
                R.layout.fragment_mini_controller, viewGroup, false) as ViewGroup
        // The view starts hidden; the visibility binding shows it while the session has media and
        // sets it back to GONE otherwise.
        view.visibility = View.GONE
        uiMediaController.bindViewVisibilityToMediaSession(view, View.GONE)
        container = view.findViewById(R.id.container_current) as RelativeLayout
        thumb = view.findViewById(R.id.icon_view) as ImageView
        title = view.findViewById(R.id.title_view) as TextView
        subtitle = view.findViewById(R.id.subtitle_view) as TextView
        progress = view.findViewById(R.id.progressBar) as ProgressBar
        playPauseButton = view.findViewById(R.id.play_pause_button) as ImageView
        // The nullable cast means a layout without this id yields null instead of throwing, and
        // that value is handed to the play/pause binding.
        val loadingIndicator = view.findViewById(R.id.loading) as ProgressBar?

        uiMediaController.bindTextViewToMetadataOfCurrentItem(title, MediaMetadata.KEY_TITLE)
        uiMediaController.bindTextViewToMetadataOfCurrentItem(subtitle, MediaMetadata.KEY_SUBTITLE)
        uiMediaController.bindProgressBar(progress)
        uiMediaController.bindViewToLaunchExpandedController(container)
        uiMediaController.bindImageViewToImageOfCurrentItem(thumb,
                ImageHints(2, resources.getDimensionPixelSize(R.dimen.cast_mini_controller_thumb_width), resources.getDimensionPixelSize(R.dimen.cast_mini_controller_thumb_height)),
                R.drawable.place_holder_episode_details)
        uiMediaController.bindImageViewToPlayPauseToggle(playPauseButton,
                ContextCompat.getDrawable(activity, R.drawable.cast_ic_mini_controller_play),
                ContextCompat.getDrawable(activity, R.drawable.cast_ic_mini_controller_pause),
                null, loadingIndicator, true)


        // This throws ClassCastException if the progress drawable is not a LayerDrawable; SRC_IN
        // replaces each layer's colour with the accent and keeps its alpha.
        val layerDrawable = progress.progressDrawable as LayerDrawable
        layerDrawable.setColorFilter(ContextCompat.getColor(activity, R.color.accent), PorterDuff.Mode.SRC_IN)

        // The post listener runs after the controller's own bindings have processed the same
        // update.
        uiMediaController.setPostRemoteMediaClientListener(object : RemoteMediaClient.Listener {
            override fun onStatusUpdated() {
                val mediaClient = remoteMediaClient
                // Stop when the fragment is detached, where activity may be null, or when there is
                // no media info or metadata to read.
                if (!isAdded || mediaClient == null || mediaClient.mediaInfo == null || mediaClient.mediaInfo.metadata == null) {
                    return
                }
                val mediaMetadata = mediaClient.mediaInfo.metadata
                // Only the first image is used, and a null or empty image list leaves the
                // thumbnail as the binding set it.
                if (mediaMetadata.images != null && mediaMetadata.images.size > 0) {
                    thumb.visibility = View.VISIBLE
                    val url = mediaMetadata.images[0].url
                    Picasso.with(activity)
                            .load(url)
                            .into(thumb)
                }
                if (mediaClient.isLiveStream) {
                    playPauseButton.visibility = View.GONE
                }
            }

            // Only status updates are acted on; these remaining callbacks are here to satisfy
            // RemoteMediaClient.Listener.
            override fun onMetadataUpdated() {

            }

            override fun onQueueStatusUpdated() {

            }

            override fun onPreloadStatusUpdated() {

            }

            override fun onSendingRemoteMediaRequest() {

            }

            override fun onAdBreakStatusUpdated() {

            }

        })

        return view
    }

    override fun onDestroyView() {
        // Dispose first, so the controller stops updating views that are about to be destroyed.
        uiMediaController.dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Applies the live-stream rule on resume without waiting for the next status update.
        val mediaClient = remoteMediaClient
        if (!isAdded || mediaClient == null) {
            return
        }
        if (mediaClient.isLiveStream) {
            playPauseButton.visibility = View.GONE
        }
    }

    /**
     * Reads the session again on every access instead of caching it, and returns null unless a
     * Cast session exists and is connected.
     */
    private val remoteMediaClient: RemoteMediaClient?
        get() {
            val session = CastContext.getSharedInstance(activity).sessionManager.currentCastSession
            return if (session != null && session.isConnected) session.remoteMediaClient else null
        }
} // end of class CastMiniControllerFragment
