/*
 * Keeps a fixed orientation and answers RecyclerView's scroll-direction queries from it.
 * Subclasses therefore receive deltas on one axis only and use isVertical() to tell the scroll
 * direction from the cross direction.
 */
package com.yahoo.mobile.client.android.plus7.ui.view.twoway;

import android.support.v7.widget.RecyclerView;

/**
 * A layout manager that scrolls along one orientation, horizontal or vertical.
 */
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private final Orientation orientation;

    public TwoWayLayoutManager(Orientation orientation) {
        this.orientation = orientation;
    }

    protected boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Exactly one axis scrolls: horizontal here whenever the orientation is not vertical.
        return !isVertical();
    }

    @Override
    public boolean canScrollVertically() {
        return isVertical();
    }
}
