/*
 * Expands a menu item's sub-items. They are inflated as sidebar_expandable_subitem rows into the
 * bottom wrapper, and the height and arrow animations share one duration that grows with the
 * sub-item count up to a cap.
 */
package com.yahoo.mobile.client.share.sidebar.anim;

import android.animation.ValueAnimator;
import android.view.View;

import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.adapter.SidebarMenuAdapter;

public abstract class ExpandItemViewAnimator extends BaseExpandItemAnimator<SidebarMenuItem> {


    /**
     * Item view animator
     *
     * @param node    Node container for the item view
     */
    public ExpandItemViewAnimator(final SidebarMenuItem node, final SidebarMenuAdapter adapter) {
        super(node,adapter);
    }


    @Override
    protected void doStart(final View itemView) {
        final SidebarMenuItem item = getNode();
        // true selects the bottom wrapper, so the rows open below the item.
        animateExpansion(item.getSubItems(), itemView, true, R.layout.sidebar_expandable_subitem);
    }

    @Override
    protected void setupExpandAnimation(ValueAnimator anim) {
        //Max duration for sub-items animation
        final int maxDuration = getAnimationMaxDuration();
        //Duration for each sub-item
        final int unitDuration = getAnimationUnitDuration();

        // Duration is count times the unit duration, capped at the maximum. With a max of 300 and
        // a unit of 50, three sub-items give 150 and eight give 300, and an empty list gives 0.
        anim.setDuration(Math.min(maxDuration,getNode().getSubItems().size() * unitDuration));
    }

    @Override
    protected void setupRotateIconAnimator(ValueAnimator anim) {
        //Max duration for sub-items animation
        final int maxDuration = getAnimationMaxDuration();
        //Duration for each sub-item
        final int unitDuration = getAnimationUnitDuration();

        // The same value as the height animation, so both animations end together.
        anim.setDuration(Math.min(maxDuration,getNode().getSubItems().size() * unitDuration));
    }
}
