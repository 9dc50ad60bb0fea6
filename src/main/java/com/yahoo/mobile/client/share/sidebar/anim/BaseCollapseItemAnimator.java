/*
 * Collapses an expanded menu row. animateCollapse inflates one row per item into the row's top or
 * bottom wrapper and adds up their heights. It then shrinks the wrapper from that total to zero
 * through ViewHeightEvaluator, and rotates the accessory icon at the same time when the icon
 * exists. Subclasses pick the items and layout in doStart and set durations through the two setup
 * hooks. When the height animation ends, the wrappers are emptied, the node is marked COLLAPSED, a
 * show item reverts to its show-more form, and onFinished is called.
 */
package com.yahoo.mobile.client.share.sidebar.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuShowItem;
import com.yahoo.mobile.client.share.sidebar.adapter.AdapterHelper;
import com.yahoo.mobile.client.share.sidebar.adapter.SidebarMenuAdapter;

import java.util.List;

/**
 * Base class for collapse sub-items animation
 * Allows customization of the style of the collapse animation
 */
public abstract class BaseCollapseItemAnimator<T extends SidebarMenuItem> extends BaseNodeViewAnimator<T>{

    /**
     * Supplies the context, resources and layout inflater used to build and size the temporary
     * rows.
     */
    private final SidebarMenuAdapter adapter;

    public BaseCollapseItemAnimator(final T node, final SidebarMenuAdapter adapter){
        super(node,adapter.getContext().getResources());

        this.adapter = adapter;
    }

    /**
     * under selects the bottom wrapper (true) or the top one (false), and resId is the layout
     * inflated once per item. If itemView lacks the chosen wrapper, nothing animates, the node
     * keeps its state and onFinished is never called.
     */
    protected void animateCollapse(final List<SidebarMenuItem> items, final View itemView, final boolean under, final int resId){

        final View icon = itemView.findViewById(R.id.accessory_icon);
        //to work with full expansion
        final ViewGroup wrapper = under ?
                (ViewGroup) itemView.findViewById(R.id.sidebar_item_expandable_bottom):
                (ViewGroup) itemView.findViewById(R.id.sidebar_item_expandable_top);

        if(wrapper != null) {
            int initHeight = 0;
            final int finalHeight = 0;

            // Rows without a custom layout are not measured but counted at this height. For
            // example, three default rows at 48px give initHeight 144, which is then animated down
            // to 0.
            final int defaultItemHeight = (int) adapter.getContext().getResources().getDimension(R.dimen.SidebarLayout_DefaultMenuItemHeight);
            //inflate submenu item in item's wrapping layout
            for(int i=0;i<items.size();i++) {
                final SidebarMenuItem subItem = items.get(i);

                // Inflating with wrapper as root attaches the new row. Reading child i back as
                // that row relies on the wrapper holding no children when the loop starts.
                adapter.getLayoutInflater().inflate(resId, wrapper);
                final View row = wrapper.getChildAt(i);
                AdapterHelper.initMenuItem(adapter.getContext(), subItem, row, false, null);

                // A custom layout of -1 means none. Custom rows are measured with UNSPECIFIED
                // specs so they report their natural height.
                if(subItem.getCustomLayout() != -1){
                    //try to measure custom view sub item
                    row.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    initHeight+=row.getMeasuredHeight();
                } else {
                    initHeight+=defaultItemHeight;
                }

            }

            // The evaluator writes each frame's height into the wrapper's layout params. On the
            // last frame it sets WRAP_CONTENT instead of 0.
            final ValueAnimator collapseItemAnim = ValueAnimator.ofObject(new MenuItemAnimations.ViewHeightEvaluator(wrapper),initHeight,finalHeight);
            collapseItemAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    T item = getNode();
                    // The temporary rows are cleared before the state change, so the wrappers are
                    // empty before onFinished runs.
                    removeExpanded(itemView);
                    item.setState(SidebarMenuItem.UIState.COLLAPSED);

                    if(item instanceof SidebarMenuShowItem) {
                        SidebarMenuShowItem.class.cast(item).toShowMoreItem();
                    }
                    onFinished();
                }
            });
            // Durations must be set here, before either animator is started.
            setupCollapseAnimation(collapseItemAnim);

            if(icon != null) {
                //rotate arrow
                icon.setVisibility(View.VISIBLE);
                // Turns the arrow from -180 degrees back to 0.
                final ObjectAnimator rotateIconAnim = ObjectAnimator.ofFloat(icon, "rotation", -180.0f, 0.0f);
                setupRotateIconAnimator(rotateIconAnim);

                // Both animators start together, and only the height animator's listener finishes
                // the collapse.
                final AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(collapseItemAnim,rotateIconAnim);
                animSet.start();
            } else {
                collapseItemAnim.start();
            }
        }

    }

    /**
     * Allow overriding of animation settings
     * @param anim
     */
    protected abstract void setupCollapseAnimation(ValueAnimator anim);
    /**
     * Allow overriding of rotate animation settings
     * @param anim
     */
    protected abstract void setupRotateIconAnimator(ValueAnimator anim);

    /**
     * Each non-empty wrapper is hidden at once. Emptying it, resetting its height to WRAP_CONTENT
     * and showing it again are posted to this thread's Handler, so they run after the current
     * callback returns. A Handler built with no arguments needs a Looper on the calling thread.
     */
    void removeExpanded(View view){
        if(view!= null){
            final ViewGroup bottom = (ViewGroup)view.findViewById(R.id.sidebar_item_expandable_bottom);
            if(bottom != null && bottom.getChildCount() > 0){
                bottom.setVisibility(View.GONE);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        bottom.removeAllViews();
                        bottom.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        bottom.setVisibility(View.VISIBLE);
                    }
                });

            }
            final ViewGroup top = (ViewGroup)view.findViewById(R.id.sidebar_item_expandable_top);
            if(top != null && top.getChildCount() > 0){
                top.setVisibility(View.GONE);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        top.removeAllViews();
                        top.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        top.setVisibility(View.VISIBLE);
                    }
                });

            }
        }
    }
}
