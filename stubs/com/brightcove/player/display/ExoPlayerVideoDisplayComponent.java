/*
 * Stand-in for the Brightcove Player SDK's ExoPlayer renderer (the SDK is not served here). It
 * decodes no stream, so the timed ID3 metadata a stream carries comes from a test, which hands the
 * frames to onStreamMetadata; they go to the listener the app set.
 */
package com.brightcove.player.display;

import com.brightcove.player.view.BrightcoveVideoView;
import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.util.List;

public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> frames);
    }

    private Id3MetadataListener metadataListener;

    public ExoPlayerVideoDisplayComponent(BrightcoveVideoView videoView) {
        super(videoView);
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        metadataListener = listener;
    }

    /** The stream's timed ID3 frames reaching the renderer. */
    public void onStreamMetadata(List<Id3Frame> frames) {
        if (metadataListener != null) {
            metadataListener.onId3Metadata(frames);
        }
    }
}
