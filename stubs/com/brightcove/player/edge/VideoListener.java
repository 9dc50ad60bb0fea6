/*
 * Stand-in for the Brightcove Player SDK's VideoListener (the SDK is not served here): receives the
 * video a Catalog found, or the reason it found none.
 */
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(String error) {
        Log.e("VideoListener", error);
    }
}
