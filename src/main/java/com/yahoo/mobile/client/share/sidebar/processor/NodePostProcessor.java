/*
 * Abstract step run on a sidebar node's view. Each processor is tied to a non-null holder node,
 * and subclasses define process for a view and the current node.
 */
package com.yahoo.mobile.client.share.sidebar.processor;

import android.view.View;

import com.yahoo.mobile.client.share.sidebar.SidebarNode;

public abstract class NodePostProcessor {
    private SidebarNode holderNode;
    
    public NodePostProcessor(SidebarNode holderNode) {
        if(holderNode == null) {
            throw new NullPointerException("holderNode is null");
        }
        this.holderNode = holderNode;
    }    
    
    public SidebarNode getHolderNode() {
        return holderNode;
    }

    public abstract <T extends SidebarNode> void process(View nodeView, T currentNode);
}
