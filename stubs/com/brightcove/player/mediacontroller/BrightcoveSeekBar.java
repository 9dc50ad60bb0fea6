/*
 * Stand-in for the Brightcove Player SDK's seek bar (the SDK is not served here): a SeekBar that
 * keeps the colour and width of its cue point markers.
 */
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BrightcoveSeekBar extends SeekBar {

    private int markerColor;
    private float markerWidth;

    public BrightcoveSeekBar(Context context) {
        super(context);
    }

    public BrightcoveSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarkerColor(int color) {
        markerColor = color;
    }

    public void setMarkerWidth(float width) {
        markerWidth = width;
    }
}
