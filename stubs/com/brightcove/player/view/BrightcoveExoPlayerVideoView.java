/*
 * Stand-in for the Brightcove Player SDK's ExoPlayer-backed video view (the SDK is not served
 * here): the view of BrightcoveVideoView with the ExoPlayer renderer's display component.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.display.VideoDisplayComponent;

public class BrightcoveExoPlayerVideoView extends BrightcoveVideoView {

    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected VideoDisplayComponent createVideoDisplay() {
        return new ExoPlayerVideoDisplayComponent(this);
    }
}
