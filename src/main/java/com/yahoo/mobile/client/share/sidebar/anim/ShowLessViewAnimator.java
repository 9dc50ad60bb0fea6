/*
 * Collapses the extra items of a show-less row. The items are inflated as sidebar_menu_item rows
 * into the top wrapper and shrunk away, with a duration that scales with the item count up to a
 * cap.
 */
package com.yahoo.mobile.client.share.sidebar.anim;

import android.animation.ValueAnimator;
import android.view.View;

import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuShowItem;
import com.yahoo.mobile.client.share.sidebar.adapter.SidebarMenuAdapter;

public abstract class ShowLessViewAnimator extends BaseCollapseItemAnimator<SidebarMenuShowItem> {

    /**
     * Item view animator
     *
     * @param node    Node container for the item view
     */
    public ShowLessViewAnimator(final SidebarMenuShowItem node, final SidebarMenuAdapter adapter) {
        super(node,adapter);
    }

    @Override
    protected void doStart(final View itemView) {
        final SidebarMenuShowItem item = getNode();
        // false selects the top wrapper, so the items collapse above this row.
        animateCollapse(item.getItems(), itemView, false, R.layout.sidebar_menu_item);
    }

    @Override
    protected void setupCollapseAnimation(ValueAnimator anim) {
        //Max duration for sub-items animation
        final int maxDuration = getAnimationMaxDuration();
        //Duration for each sub-item
        final int unitDuration = getAnimationUnitDuration();

        // Duration is count times the unit duration, capped at the maximum. With a max of 300 and
        // a unit of 50, two items give 100 and nine give 300.
        anim.setDuration(Math.min(maxDuration,getNode().getItems().size() * unitDuration));
    }

    @Override
    protected void setupRotateIconAnimator(ValueAnimator anim) {
        //Max duration for sub-items animation
        final int maxDuration = getAnimationMaxDuration();
        //Duration for each sub-item
        final int unitDuration = getAnimationUnitDuration();

        // The same formula as the height animation, so the arrow finishes with it.
        anim.setDuration(Math.min(maxDuration,getNode().getItems().size() * unitDuration));
    }
}
