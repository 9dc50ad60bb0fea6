/*
 * Stand-in for the Google Cast framework's UIMediaController (not served here; a device is not
 * rebuilt): binds views to the media of the current cast session. The stand-in receiver reports
 * no status, so the bound views keep what the app set.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class UIMediaController {

    private final Activity activity;
    private RemoteMediaClient.Listener postRemoteMediaClientListener;

    public UIMediaController(Activity activity) {
        this.activity = activity;
    }

    public void bindViewVisibilityToMediaSession(View view, int invisibleState) {
    }

    public void bindTextViewToMetadataOfCurrentItem(TextView view, String key) {
    }

    public void bindProgressBar(ProgressBar view) {
    }

    public void bindViewToLaunchExpandedController(View view) {
    }

    public void bindImageViewToImageOfCurrentItem(ImageView view, ImageHints hints, int placeholderResId) {
    }

    public void bindImageViewToPlayPauseToggle(ImageView view, Drawable playDrawable, Drawable pauseDrawable,
                                               Drawable stopDrawable, View loadingIndicator, boolean hideWhenNotPlaying) {
    }

    public void setPostRemoteMediaClientListener(RemoteMediaClient.Listener listener) {
        postRemoteMediaClientListener = listener;
    }

    /** Releases the listener; the controller binds nothing afterwards. */
    public void dispose() {
        postRemoteMediaClientListener = null;
    }
}
