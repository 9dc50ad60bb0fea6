/*
 * Expands a menu row. animateExpansion inflates one row per item into the row's top or bottom
 * wrapper and sums their heights. It then grows the wrapper from zero to that total through
 * ViewHeightEvaluator, and spins the accessory icon in parallel when the icon exists. Subclasses
 * choose the items and layout in doStart and set durations through the two setup hooks. When the
 * height animation ends, the wrappers are emptied, the node is marked EXPANDED, a show item's
 * parent section is flagged as showing all items, and onFinished is called.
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

public abstract class BaseExpandItemAnimator<T extends SidebarMenuItem> extends BaseNodeViewAnimator<T> {

    /**
     * Supplies the context, resources and inflater for building and sizing the rows shown during
     * the animation.
     */
    private final SidebarMenuAdapter adapter;

    public BaseExpandItemAnimator(final T node, final SidebarMenuAdapter adapter){
        super(node,adapter.getContext().getResources());

        this.adapter = adapter;
    }

    /**
     * under picks the bottom wrapper (true) or the top one (false), and resId is the per-item
     * layout. A missing wrapper means no animation, no state change and no onFinished call.
     */
    protected void animateExpansion(final List<SidebarMenuItem> items, final View itemView, final boolean under, final int resId){

        final View icon = itemView.findViewById(R.id.accessory_icon);
        //to work with full expansion
        final ViewGroup wrapper = under?
                (ViewGroup) itemView.findViewById(R.id.sidebar_item_expandable_bottom):
                (ViewGroup) itemView.findViewById(R.id.sidebar_item_expandable_top);

        if(wrapper != null) {
            final int initHeight = 0;
            // Accumulated from each row. For example, two default rows at 48px plus one custom row
            // measuring 60 give 156.
            int finalHeight = 0;

            final int defaultItemHeight = (int) adapter.getContext().getResources().getDimension(R.dimen.SidebarLayout_DefaultMenuItemHeight);

            //inflate submenu item in item's wrapping layout
            for(int i=0;i<items.size();i++) {
                final SidebarMenuItem subItem = items.get(i);

                // The new row is read back as child i, which assumes the wrapper was empty before
                // the loop.
                adapter.getLayoutInflater().inflate(resId, wrapper);

                final View row = wrapper.getChildAt(i);
                AdapterHelper.initMenuItem(adapter.getContext(), subItem, row, false, null);

                // A nested sub-item that is expandable and already EXPANDED has toggleExpansion
                // called on it while its row is built.
                if(subItem.isExpandable() && subItem.getState() == SidebarMenuItem.UIState.EXPANDED){
                    subItem.toggleExpansion();
                }

                // A custom layout of -1 means none. Custom rows are measured unconstrained; all
                // others count as the default height.
                if(subItem.getCustomLayout() != -1){
                    //try to measure custom view sub item
                    row.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    finalHeight+=row.getMeasuredHeight();
                } else {
                    finalHeight+=defaultItemHeight;
                }
            }

            // Grows from 0 to finalHeight. On the last frame the evaluator sets WRAP_CONTENT, so
            // the wrapper keeps its natural size.
            final ValueAnimator expandItemAnim = ValueAnimator.ofObject(new MenuItemAnimations.ViewHeightEvaluator(wrapper),initHeight,finalHeight);
            expandItemAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    final T item = getNode();
                    // The inflated rows only serve the animation and are cleared here, before the
                    // state is set to EXPANDED.
                    removeExpanded(itemView);
                    item.setState(SidebarMenuItem.UIState.EXPANDED);

                    if(item instanceof SidebarMenuShowItem) {
                        // Only show items reach this; it marks their parent section as showing
                        // every item.
                        SidebarMenuShowItem.class.cast(item).getParentAsSection().setShowingFull(true);
                    }
                    onFinished();
                }
            });

            // Durations are applied before start, because the AnimatorSet below starts both
            // animators at once.
            setupExpandAnimation(expandItemAnim);

            if(icon != null) {
                //rotate arrow
                icon.setVisibility(View.VISIBLE);

                // The arrow turns from 180 degrees to 0 while the rows grow.
                final ObjectAnimator rotateIconAnim = ObjectAnimator.ofFloat(icon, "rotation", 180.0f, 0.0f);
                setupRotateIconAnimator(rotateIconAnim);

                final AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(expandItemAnim,rotateIconAnim);
                animSet.start();
            } else {
                expandItemAnim.start();
            }
        }
    }

    /**
     * Allow overriding of animation settings
     * @param anim
     */
    protected abstract void setupExpandAnimation(ValueAnimator anim);
    /**
     * Allow overriding of rotate animation settings
     * @param anim
     */
    protected abstract void setupRotateIconAnimator(ValueAnimator anim);

    /**
     * Hides each non-empty wrapper now. Removing its children, restoring WRAP_CONTENT and making
     * it visible again are posted to this thread's Handler and run after the end callback returns.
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
