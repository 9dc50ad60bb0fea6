/*
 * Stand-in for the Brightcove Player SDK's VideoDisplayComponent (the SDK is not served here): the
 * video view's renderer, asked whether what it shows is a live stream (a video with no duration).
 */
package com.brightcove.player.display;

import com.brightcove.player.view.BrightcoveVideoView;

public class VideoDisplayComponent {

    private final BrightcoveVideoView videoView;

    public VideoDisplayComponent(BrightcoveVideoView videoView) {
        this.videoView = videoView;
    }

    public boolean isLive() {
        return videoView.getCurrentVideo() != null && videoView.getCurrentVideo().getDuration() <= 0;
    }
}
