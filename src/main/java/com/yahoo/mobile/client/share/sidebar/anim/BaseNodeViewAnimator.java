/*
 * Base for animators bound to one sidebar node. It holds the node and resources, reads the
 * duration settings, and records whether start has been called. start is final: it sets the flag
 * and delegates to doStart.
 */
package com.yahoo.mobile.client.share.sidebar.anim;

import android.content.res.Resources;
import android.view.View;

import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarNode;

public abstract class BaseNodeViewAnimator<T extends SidebarNode> implements NodeViewAnimator{

    private final T node;
    private final Resources resources;
    /**
     * Becomes true on the first start and never resets, so isStarted does not report whether the
     * animation is still running.
     */
    private boolean started;

    public BaseNodeViewAnimator(final T node, final Resources res){
        this.node = node;
        this.resources = res;
    }

    protected T getNode(){
        return node;
    }

    @Override
    public final void start(View itemView) {
        // Set before doStart, so isStarted is true even if doStart throws or does nothing.
        started = true;
        doStart(itemView);
    }

    protected abstract void doStart(final View itemView);

    /**
     * Override this for custom implementation
     */
    @Override
    public void stopIfNotFinished() {
        // noop
    }

    /**
     * The cap and per-item durations come from integer resources, so subclasses scale timing from
     * them.
     */
    protected int getAnimationMaxDuration(){
        return resources.getInteger(R.integer.SidebarExpandAnimationMaxDuration);
    }

    protected int getAnimationUnitDuration(){
        return resources.getInteger(R.integer.SidebarExpandAnimationUnitDuration);
    }

    @Override
    public final boolean isStarted(){
        return started;
    }
}
