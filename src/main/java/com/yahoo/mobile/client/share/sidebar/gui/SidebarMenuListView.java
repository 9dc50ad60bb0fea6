/*
 * A ListView that accepts only a SidebarMenuAdapter and takes over item clicks. Before each touch
 * it records the checked position. On a click it asks the clicked SidebarNode which position
 * should be selected afterwards. Section headers, expandable items and show-more or show-less
 * items are handled here by changing their UIState, attaching an animator and notifying the
 * adapter. Any other item falls through to normal ListView click handling. Each animator's
 * onFinished refreshes the adapter or selection as needed and calls the stored
 * SubMenuItemsLoadedListener.
 */
package com.yahoo.mobile.client.share.sidebar.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSectionHeader;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuShowItem;
import com.yahoo.mobile.client.share.sidebar.SidebarNode;
import com.yahoo.mobile.client.share.sidebar.adapter.SidebarMenuAdapter;
import com.yahoo.mobile.client.share.sidebar.anim.CollapseItemViewAnimator;
import com.yahoo.mobile.client.share.sidebar.anim.ExpandItemViewAnimator;
import com.yahoo.mobile.client.share.sidebar.anim.ShowLessViewAnimator;
import com.yahoo.mobile.client.share.sidebar.anim.ShowMoreViewAnimator;
import com.yahoo.mobile.client.share.sidebar.util.Analytics;
import com.yahoo.mobile.client.share.sidebar.util.ListViewSelectionHelper;
import com.yahoo.mobile.client.share.util.Util;

/**
 * An extension of {@link ListView} that supports any number of menu sections, and animations.
 */
public class SidebarMenuListView extends ListView {
    
    // The selected item before a touch event,
    // or -1 if no item was selected before the current touch event.
    private int selectedPositionBeforeTouch = -1;
    
    /**
     * Null until set; every callback site checks for null before calling it.
     */
    private SidebarComponent.SubMenuItemsLoadedListener subMenuItemsLoadedListener;
    
    public SidebarMenuListView(final Context context) {
        super(context);
    }

    public SidebarMenuListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SidebarMenuListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setSubMenuItemsLoadedListener(final SidebarComponent.SubMenuItemsLoadedListener listener) {
        subMenuItemsLoadedListener = listener;
    }
    
    public SidebarComponent.SubMenuItemsLoadedListener getSubMenuItemsLoadedListener() {
        return subMenuItemsLoadedListener;
    }
    
    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The check compares exact classes, so a subclass of SidebarMenuAdapter is rejected. Null
        // passes and clears the adapter.
        if (adapter != null && !SidebarMenuAdapter.class.equals(adapter.getClass())) {
            throw new IllegalArgumentException("Expecting a "  +
                    SidebarMenuAdapter.class.getName());
        }
        
        super.setAdapter(adapter);
    }
    
    /**
     * ListView wraps the adapter in a HeaderViewListAdapter when header or footer views are
     * present, so it is unwrapped first. A missing adapter fails the instanceof test and throws
     * IllegalStateException.
     */
    private SidebarMenuAdapter getMenuAdapter() {
        ListAdapter adapter = super.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = HeaderViewListAdapter.class.cast(adapter).getWrappedAdapter();
        }
        
        if (adapter instanceof SidebarMenuAdapter) {
            return (SidebarMenuAdapter) adapter;
        }
        
        throw new IllegalStateException("Expected a " + SidebarMenuAdapter.class.getName());
    }
        
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Store the checked position before dispatching the touch event.
        selectedPositionBeforeTouch = getCheckedItemPosition();
        // ListView reports -1 (INVALID_POSITION) when nothing is checked, which matches this
        // field's "no selection" value.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean performItemClick(View view, final int position, final long id) {
        boolean result;
        // Positions come from getAdapter(), which may be the header wrapper, so header rows are
        // counted in the position.
        final SidebarNode itemNode = (SidebarNode) getAdapter().getItem(position);
        
        if(itemNode == null) {
            // Clicking on header, just defer to onItemClick
            result = super.performItemClick(view, position, id);
        } else {
            // Otherwise respond to the click event
            final int itemViewType = getAdapter().getItemViewType(position);
            // Certain views can change the selected position after the user clicks, 
            // prevent this change.
            final int currentSelectedIndex = selectedPositionBeforeTouch;
            // The recorded position is consumed once per click, so a later click without a new
            // touch does not reuse it.
            selectedPositionBeforeTouch = -1;
            
            // A value of -3 means restore the position held before the touch, and -1 means clear
            // the selection. Any value is then passed on below as the scroll index. For example,
            // if row 4 was checked and the node returns -3 for a click on row 7, row 4 is
            // reselected after 10 ms.
            final int nextSelectedIndex = itemNode.getSelectionAfter(
                    position, currentSelectedIndex);
            if (nextSelectedIndex == -3) {
                // Posting the change runs it on the view's queue after the current click handling
                // returns, so it replaces any checked state set during that handling.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This is a special case to be able to reset selection
                        // to what it was before a user clicked on
                        ListViewSelectionHelper.selectItem(SidebarMenuListView.this, currentSelectedIndex);
                    }
                }, 10);
            } else if (nextSelectedIndex == -1) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListViewSelectionHelper.deselectItem(SidebarMenuListView.this);
                    }
                }, 10);
            }
            
            // View type 2 is a section header
            if(itemViewType == 2) {
                SidebarMenuSectionHeader header = (SidebarMenuSectionHeader) itemNode;
                SidebarMenuSection section = header.getParentAsSection();
                
                // Clicks on headers of sections that cannot collapse fall through with no change
                // besides the posted selection update.
                if (section != null && section.isCollapsible()) {
                    section.toggleCollapse();
                    ListViewSelectionHelper.selectItem(this, nextSelectedIndex);
                    getMenuAdapter().notifyDataSetChanged();
                }
                
                // False is returned without calling super, so no OnItemClickListener fires for
                // header clicks.
                result = false;
            } else {
                SidebarMenuItem menuItem = (SidebarMenuItem) itemNode;
                final Analytics analytics = Analytics.getInstance();
                
                // An item is treated as an expander only when it has sub-items, is expandable and
                // has not disabled expansion on click.
                if(!Util.isEmpty(menuItem.getSubItems()) &&
                        menuItem.isExpandable() && 
                        !menuItem.isExpansionDisabledOnItemClick()) {
                    // Only COLLAPSED leads to expansion. EXPANDED, EXPANDING and COLLAPSING all go
                    // to collapseItem, which acts only on EXPANDED, so a click during an animation
                    // only logs the event.
                    if(menuItem.getState() == SidebarMenuItem.UIState.COLLAPSED) {
                        analytics.logMenuItemExpandCollapseEvent(menuItem, true);
                        expandItem(menuItem, nextSelectedIndex);
                    } else {
                        analytics.logMenuItemExpandCollapseEvent(menuItem, false);
                        collapseItem(menuItem, nextSelectedIndex);
                    }
                    
                    result = false;
                } else if(menuItem.getItemId() == R.id.sidebar_item_show_more) {
                    analytics.logShowMoreLess(menuItem, true);
                    SidebarMenuShowItem showMoreMenuItem =
                            SidebarMenuShowItem.class.cast(menuItem);
                    // The raw adapter position is passed separately because showMore uses it for
                    // keyboard-mode scrolling, while nextSelectedIndex drives the checked row.
                    showMore(showMoreMenuItem, nextSelectedIndex, position);
                    result = false;
                } else if (menuItem.getItemId() == R.id.sidebar_item_show_less) {
                    analytics.logShowMoreLess(menuItem, false);
                    SidebarMenuShowItem showMoreMenuItem =
                            SidebarMenuShowItem.class.cast(menuItem);
                    showLess(showMoreMenuItem, nextSelectedIndex, position);
                    result = false;
                }  else { 
                    /*
                     * Presumably the view has already changed the selected position,
                     * so we stop preventing selected item from changing.
                     */
                    selectedPositionBeforeTouch = -1;
                    // Only here does the normal item click listener run, with the selection change
                    // left to ListView.
                    result = super.performItemClick(view, position, id);
                }
            }
        }
        
        return result;
    }

    /**
     * Acts only from COLLAPSED; in any other state the click changes nothing.
     */
    private void showMore(final SidebarMenuShowItem showMoreMenuItem, final int scrollIndex, final int adapterIndex) {
        if(showMoreMenuItem.getState() == SidebarMenuItem.UIState.COLLAPSED) {
            showMoreMenuItem.setState(SidebarMenuItem.UIState.EXPANDING);
            final SidebarMenuAdapter adapter = getMenuAdapter();
            showMoreMenuItem.setAnimator(new ShowMoreViewAnimator(showMoreMenuItem, adapter) {
                @Override
                public void onFinished() {
                    adapter.notifyDataSetChanged();
                    
                    ListViewSelectionHelper.selectItem(SidebarMenuListView.this, scrollIndex);
                    
                    // Scroll to reveal all values
                    if (!SidebarMenuListView.this.isInTouchMode()) {
                        // setSelection also scrolls, and it is used only outside touch mode, such
                        // as during keyboard or trackball navigation.
                        SidebarMenuListView.this.setSelection(adapterIndex);
                    }
                    
                    // Notify that the sub menu items were loaded
                    if (SidebarMenuListView.this.subMenuItemsLoadedListener != null) {
                        SidebarMenuListView.this.subMenuItemsLoadedListener.onSubMenuItemsLoaded();
                    }
                }
            });
            // The adapter is notified once now so the list redraws the item in EXPANDING state,
            // and again in onFinished.
            adapter.notifyDataSetChanged();
            
            // Scroll to the clicked element if needed
            final int toShow = showMoreMenuItem.getItems().size();
            // While the rows are being revealed, the selection is shifted back by the number of
            // items to show. For example, a scroll index of 9 with 3 items selects row 6 now and
            // row 9 when the animation finishes. An index below the count gets no interim
            // selection.
            if (scrollIndex >= toShow) {
                ListViewSelectionHelper.selectItem(this, scrollIndex - toShow);
            }
        }
    }
    
    /**
     * Acts only from EXPANDED. Once the toHide rows are hidden, the show-less row will sit at
     * adapterIndex - toHide.
     */
    private void showLess(final SidebarMenuShowItem showMoreMenuItem, final int scrollIndex, final int adapterIndex) {
        if(showMoreMenuItem.getState() == SidebarMenuItem.UIState.EXPANDED) {
            final int toHide = showMoreMenuItem.getItems().size();
            // The collapse is animated only if that target row is at or below the first visible
            // row. For example, with adapterIndex 12 and 4 items, it animates when the first
            // visible position is 8 or less; otherwise the state jumps straight to COLLAPSED.
            final boolean animate = (getFirstVisiblePosition() <= adapterIndex - toHide);
            final SidebarMenuAdapter adapter = getMenuAdapter();
            
            // The section stops showing its full list before either branch runs.
            showMoreMenuItem.getParentAsSection().setShowingFull(false);
            if (animate) {

                showMoreMenuItem.setState(SidebarMenuItem.UIState.COLLAPSING);
                showMoreMenuItem.setAnimator(new ShowLessViewAnimator(showMoreMenuItem, adapter) {
                    @Override
                    public void onFinished() {
                        // Only the animated path calls the listener; the immediate COLLAPSED path
                        // below does not.
                        adapter.notifyDataSetChanged();
                        
                        // Notify that the sub menu items were loaded
                        if (SidebarMenuListView.this.subMenuItemsLoadedListener != null) {
                            SidebarMenuListView.this.subMenuItemsLoadedListener.onSubMenuItemsLoaded();
                        }
                    }
                });
            } else {
                // If the show more button is not within the scroller window,
                // no need to animate
                showMoreMenuItem.setState(SidebarMenuItem.UIState.COLLAPSED);
                showMoreMenuItem.getParentAsSection().setShowingFull(false);
            }
            adapter.notifyDataSetChanged();
            
            ListViewSelectionHelper.selectItem(this, scrollIndex);
            
            // Scroll to the show more button
            if (!isInTouchMode()) {
                // Outside touch mode the list scrolls to the row's position after hiding, 8 in the
                // example above.
                setSelection(adapterIndex - toHide);
            }
        }
    }

    /**
     * Acts only from COLLAPSED. It follows the same pattern as showMore: set EXPANDING, attach the
     * animator and notify the adapter now, then notify again and select scrollIndex when finished.
     */
    protected void expandItem(final SidebarMenuItem menuItem, final int scrollIndex) {
        if(menuItem.getState() == SidebarMenuItem.UIState.COLLAPSED) {
            final SidebarMenuAdapter adapter = getMenuAdapter();
            
            menuItem.setState(SidebarMenuItem.UIState.EXPANDING);
            menuItem.setAnimator(new ExpandItemViewAnimator(menuItem, adapter) {
                @Override
                public void onFinished() {
                    adapter.notifyDataSetChanged();                    
                    ListViewSelectionHelper.selectItem(SidebarMenuListView.this, scrollIndex);
                    // Notify that the sub menu items were loaded
                    if (SidebarMenuListView.this.subMenuItemsLoadedListener != null) {
                        SidebarMenuListView.this.subMenuItemsLoadedListener.onSubMenuItemsLoaded();
                    }
                }
            });
            adapter.notifyDataSetChanged();
            
            final int toExpand = menuItem.getSubItems().size();
            // The selection is shifted back by the sub-item count while the rows appear. For
            // example, an index of 5 with 2 sub-items selects row 3 until the animation finishes.
            if (scrollIndex >= toExpand) {
                ListViewSelectionHelper.selectItem(this, scrollIndex - toExpand);
            }
        }
    }
    
    /**
     * Acts only from EXPANDED. The selection is applied at once, and the animator's onFinished
     * only calls the listener, without notifying the adapter or reselecting.
     */
    protected void collapseItem(final SidebarMenuItem menuItem, final int scrollIndex) {
        if(menuItem.getState() == SidebarMenuItem.UIState.EXPANDED) {
            final SidebarMenuAdapter adapter = getMenuAdapter();
            
            menuItem.setState(SidebarMenuItem.UIState.COLLAPSING);
            menuItem.setAnimator(new CollapseItemViewAnimator(menuItem, adapter) {
                @Override
                public void onFinished() {
                    if (SidebarMenuListView.this.subMenuItemsLoadedListener != null) {
                        SidebarMenuListView.this.subMenuItemsLoadedListener.onSubMenuItemsLoaded();
                    }
                }
            });
            adapter.notifyDataSetChanged();
            
            ListViewSelectionHelper.selectItem(this, scrollIndex);
        }
    }
    
}
