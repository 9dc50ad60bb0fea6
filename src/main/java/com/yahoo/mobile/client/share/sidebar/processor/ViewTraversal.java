/*
 * Visits a view tree depth-first, calling the visitor on each view before its children.
 */
package com.yahoo.mobile.client.share.sidebar.processor;

import android.view.View;
import android.view.ViewGroup;

public class ViewTraversal {
    private View view;
    
    public ViewTraversal(View view) {
        this.view = view;
    }
    
    public void accept(ViewVisitor visitor) {
        visitor.visit(view);
        if(view instanceof ViewGroup) {
            ViewGroup grp = ViewGroup.class.cast(view);
            for(int i=0;i< grp.getChildCount();i++) {
                // The field is pointed at each child before recursing, while siblings are still
                // taken from the local grp.
                view = grp.getChildAt(i);
                accept(visitor);
            }
        }
    }
}
