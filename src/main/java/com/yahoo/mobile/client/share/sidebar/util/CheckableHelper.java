/*
 * Keeps the checked flag for a ViewGroup. On each change it refreshes the group's drawable state
 * and passes the flag to the group's direct Checkable children.
 */
package com.yahoo.mobile.client.share.sidebar.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class CheckableHelper {
    /**
     * A one-entry drawable state set holding state_checked.
     */
    @SuppressFBWarnings("MS_MUTABLE_ARRAY")
    public static final int[] EXTRA_DRAWABLE_STATES = new int[] {
        android.R.attr.state_checked
    };
    
    private boolean checked = false;
    
    public boolean isChecked() {
        return checked;
    }


    public void setChecked(ViewGroup owner, boolean checked) {
        this.checked = checked;
        // The refresh runs after the flag is stored, so a state query made during it sees the new
        // value; only direct children are updated, not deeper descendants.
        owner.refreshDrawableState();
        int cnt = owner.getChildCount();
        for(int i=0;i<cnt;i++){
            View child = owner.getChildAt(i);
            if(child instanceof Checkable){
                Checkable.class.cast(child).setChecked(checked);
            }
        }
    }
    
    public void toggle(ViewGroup owner){
        setChecked(owner, !checked);
    }
}
