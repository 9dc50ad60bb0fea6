/*
 * Collapses a menu item's sub-items. They are inflated as sidebar_expandable_subitem rows into the
 * bottom wrapper, and the duration scales with the sub-item count up to a resource cap.
 */
package com.yahoo.mobile.client.share.sidebar.anim;

import android.animation.ValueAnimator;
import android.view.View;

import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.adapter.SidebarMenuAdapter;

public abstract class CollapseItemViewAnimator extends BaseCollapseItemAnimator<SidebarMenuItem>{

    public CollapseItemViewAnimator(final SidebarMenuItem node, final SidebarMenuAdapter adapter){
        super(node,adapter);
    }

    @Override
    protected void doStart(final View itemView) {
        final SidebarMenuItem item = getNode();
        // true selects the bottom wrapper, so the sub-items animate below the item.
        animateCollapse(item.getSubItems(), itemView, true, R.layout.sidebar_expandable_subitem);
    }

    @Override
    protected void setupCollapseAnimation(ValueAnimator anim) {
        //Max duration for sub-items animation
        final int maxDuration = getAnimationMaxDuration();
        //Duration for each sub-item
        final int unitDuration = getAnimationUnitDuration();

        // Duration is count times the unit duration, capped at the maximum. If the max were 300
        // and the unit 50, four sub-items give 200 and ten give 300. With no sub-items the
        // duration is 0.
        anim.setDuration(Math.min(maxDuration,getNode().getSubItems().size() * unitDuration));
    }

    @Override
    protected void setupRotateIconAnimator(ValueAnimator anim) {
        //Max duration for sub-items animation
        final int maxDuration = getAnimationMaxDuration();
        //Duration for each sub-item
        final int unitDuration = getAnimationUnitDuration();

        // Uses the same formula, so the arrow turn ends with the height animation.
        anim.setDuration(Math.min(maxDuration,getNode().getSubItems().size() * unitDuration));
    }

}
