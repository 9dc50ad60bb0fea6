package com.yahoo.mobile.client.android.plus7.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

/**
 * Brightcove video view that is capable to replace the
 * current playing video without stopping.
 */
public class ReusableBrightcoveVideoView extends BrightcoveExoPlayerVideoView {
    private static final String TAG = ReusableBrightcoveVideoView.class.getSimpleName();

    /**
     * Empty constructor for Java instantiation.
     */
    public ReusableBrightcoveVideoView(Context context) {
        super(context);

    }

    /**
     * Constructor for instantiation from XML.
     */
    public ReusableBrightcoveVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Constructor for instantiation from XML.
     */
    public ReusableBrightcoveVideoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Upcalls to the superclass after finishing inflating from XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void reset() {
        resetMetaData();
    }

    /**
     * Puts the given video at the head of the playlist and drops the one it pushed down, so index
     * 0 is swapped without touching the rest.
     */
    public void replace(Video video) {
        add(0, video);
        // Example: with [A], adding B gives [B, A], and removing index 1 leaves [B]. With [A, X]
        // the result is [B, X]. With an empty list only B remains.
        if (getList().size() > 1) { // if extra video is already added, it should be directly after 0
            remove(1); // remove the extra video if there is one
        }
    }


}
