/*
 * Tints each ImageView in a node's view tree with one stored color. It does this by passing a
 * visitor to ViewTraversal, which calls the visitor on the root view and every descendant; other
 * views are left unchanged.
 */
package com.yahoo.mobile.client.share.sidebar.processor;

import android.view.View;
import android.widget.ImageView;

import com.yahoo.mobile.client.share.sidebar.SidebarNode;

public class ColorFilterProcessor extends NodePostProcessor{
    private final int color;
    
    public ColorFilterProcessor(SidebarNode holderNode, int color) {
        super(holderNode);
        this.color = color;
    }

    @Override
    public <T extends SidebarNode> void process(View nodeView, T currentNode) {
        ViewVisitor visitor = new ViewVisitor(){
            @Override
            public void visit(View v) {
                if(v instanceof ImageView){
                    ImageView.class.cast(v).setColorFilter(color);
                }
            }};

        new ViewTraversal(nodeView).accept(visitor);
    }
}
