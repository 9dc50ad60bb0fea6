package com.yahoo.mobile.client.share.sidebar.anim;

import android.animation.ValueAnimator;
import android.view.View;

import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuShowItem;
import com.yahoo.mobile.client.share.sidebar.adapter.SidebarMenuAdapter;

/**
 * Reveals a show item's items in the top wrapper with the plain menu item layout.
 */
public abstract class ShowMoreViewAnimator extends BaseExpandItemAnimator<SidebarMenuShowItem> {


    /**
     * Item view animator
     *
     * @param node    Node container for the item view
     */
    public ShowMoreViewAnimator(final SidebarMenuShowItem node, final SidebarMenuAdapter adapter) {
        super(node,adapter);
    }


    @Override
    protected void doStart(final View itemView) {
        final SidebarMenuShowItem item = getNode();
        animateExpansion(item.getItems(), itemView, false, R.layout.sidebar_menu_item);
    }

    @Override
    protected void setupExpandAnimation(ValueAnimator anim) {
        //Max duration for sub-items animation
        final int maxDuration = getAnimationMaxDuration();
        //Duration for each sub-item
        final int unitDuration = getAnimationUnitDuration();

        // One unit per item, capped. E.g. unit 100, cap 400: 3 items give 300ms.
        anim.setDuration(Math.min(maxDuration,getNode().getItems().size() * unitDuration));
    }

    @Override
    protected void setupRotateIconAnimator(ValueAnimator anim) {
        //stay out for a bit unitDuration
        anim.setStartDelay(getAnimationUnitDuration());

        //Max duration for sub-items animation
        final int maxDuration = getAnimationMaxDuration();
        //Duration for each sub-item
        final int unitDuration = getAnimationUnitDuration();

        // Two units fewer than the item count, but never below one unit. E.g. unit 100, cap 400: 5
        // items turn for 300ms after a 100ms delay and end at 400ms, level with the height
        // animation. 1 or 2 items still turn for 100ms.
        anim.setDuration(Math.min(maxDuration,Math.max(1,getNode().getItems().size()-2) * unitDuration));
    }
}
