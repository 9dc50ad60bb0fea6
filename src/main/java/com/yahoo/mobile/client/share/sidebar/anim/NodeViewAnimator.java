package com.yahoo.mobile.client.share.sidebar.anim;

import android.view.View;

/**
 * Animates the row of a sidebar node. The adapter starts it once, on the row's next bind.
 */
public interface NodeViewAnimator {

    public void start(View itemView);

    public boolean isStarted();

    public void stopIfNotFinished();

    /**
     * Called when the animation has ended.
     */
    public void onFinished();
}
