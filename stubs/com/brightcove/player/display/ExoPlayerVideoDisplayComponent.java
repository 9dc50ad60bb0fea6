/*
 * Stand-in for the Brightcove Player SDK's ExoPlayer renderer (the SDK is not served here). It
 * decodes no stream, so the ID3 listener it keeps is never given frames.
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
}
