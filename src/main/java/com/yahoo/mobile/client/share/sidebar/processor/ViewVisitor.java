package com.yahoo.mobile.client.share.sidebar.processor;

import android.view.View;

/**
 * Called by {@link ViewTraversal} for each view of a tree.
 */
public interface ViewVisitor {

    public void visit(View v);
}
