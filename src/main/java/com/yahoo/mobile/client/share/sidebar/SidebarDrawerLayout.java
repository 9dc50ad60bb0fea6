/*
 * Wraps DrawerLayout so a left drawer (child 1), an optional right drawer (child 2) and the main
 * content (child 0) can be set up from XML attributes. The constructor reads those attributes to
 * work out each drawer's width, shadows, swipe locks and slide type, and onFinishInflate then
 * writes the widths into the drawers' layout params. Drawer callbacks pass through a chain of
 * listener decorators: the analytics tracker is always the head, the push-content decorator comes
 * next when enabled, and any listener set later is appended at the tail instead of replacing the
 * head. Touch dispatch lets multi-finger gestures through even while a child has blocked
 * interception.
 */
package com.yahoo.mobile.client.share.sidebar;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.share.sidebar.util.Analytics;

/**
 * This is a light-weight wrapper around DrawerLayout that makes it easier
 * to configure and use.
 *
 * This assumes that SidebarDrawerLayout has at least 2 children, with
 * the first being the main content and the second being the menu drawer.
 */
public class SidebarDrawerLayout extends DrawerLayout implements SidebarInterface {

    @SuppressWarnings("unused")
	private static final String TAG = "SidebarDrawerLayout";
    
    // Various width calculation modes for drawer width
    public static final int WIDTH_MODE_AUTOFIT = 0;
    public static final int WIDTH_MODE_AS_SPECIFIED = 1;
    /**
     * In percent mode the width is that percentage of the smaller screen dimension, so the result
     * is the same in portrait and landscape.
     */
    public static final int WIDTH_MODE_AS_PERCENT = 2;
    
    // LEFT SIDEBAR ATTRIBUTES
    private int mLeftMenuWidth = 0;
    /**
     * Set only in percent mode and kept at 0 in the other modes.
     */
    private int mLeftMenuWidthPercent = 0;
    
    /**
     * How the sidebar drawer's width should be handled. See SidebarDrawerLayout.WIDTH_MODE_* for more details.
     */
    private int mLeftMenuWidthMode = WIDTH_MODE_AUTOFIT;
    
    // RIGHT SIDEBAR ATTRIBUTES
    private int mRightMenuWidth = 0;
    private int mRightMenuWidthPercent = 0;
   
    /**
     * How the right drawer's width should be handled. See SidebarDrawerLayout.WIDTH_MODE_* for more details.
     */
    private int mRightMenuWidthMode = WIDTH_MODE_AUTOFIT;

    /**
     * Assigned in onFinishInflate only when child 0 is a ViewGroup; otherwise it stays null.
     */
    private ViewGroup mActivityContentView = null;
    private boolean mControlBarEnabled = false;
    private boolean mRightMenuEnabled = false;
    /**
     * Head of the decorator chain; once set, later setDrawerListener calls extend this chain
     * instead of replacing it.
     */
    private DrawerListenerDecorator mDrawerListener;
    /**
     * 1 selects push mode, where the content slides along with the drawer; any other value leaves
     * the content in place.
     */
    private int slideType = 0;

    // true while a child has requested that touch events not be intercepted
    private boolean mIsDisallowIntercept = false;

    public SidebarDrawerLayout(Context context) {
        super(context);
        init();
    }

    public SidebarDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SidebarDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

        // Every attribute read happens between here and recycle(), since the TypedArray can't be
        // used after it is recycled.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SidebarLayout, defStyle, 0);
        mLeftMenuWidthMode = t.getInt(R.styleable.SidebarLayout_sidebarWidthMode, mLeftMenuWidthMode);
        // When the right mode attribute is absent, the right drawer falls back to whatever mode
        // the left drawer resolved to.
        mRightMenuWidthMode = t.getInt(R.styleable.SidebarLayout_rightWidthMode, mLeftMenuWidthMode);
        
        if (mLeftMenuWidthMode == WIDTH_MODE_AUTOFIT) {
            // An unknown mode value matches no branch here, so the width stays 0 and setLeftDrawer
            // keeps the child's XML width.
            mLeftMenuWidth = calculateMenuWidth(context);
        } else if (mLeftMenuWidthMode == WIDTH_MODE_AS_SPECIFIED) {
            mLeftMenuWidth = (int) t.getDimension(R.styleable.SidebarLayout_sidebarWidth, 0);
        } else if (mLeftMenuWidthMode == WIDTH_MODE_AS_PERCENT) {
            mLeftMenuWidthPercent = t.getInt(R.styleable.SidebarLayout_sidebarWidthPercent, 0);
            // With 50 percent on a 1080x1920 screen, the width is 1080 * 0.5 = 540 pixels.
            mLeftMenuWidth = calculateMenuWidth(mLeftMenuWidthPercent);
        }
        
        if (mRightMenuWidthMode == WIDTH_MODE_AUTOFIT) {
            mRightMenuWidth = calculateMenuWidth(context);
        } else if (mRightMenuWidthMode == WIDTH_MODE_AS_SPECIFIED) {
            mRightMenuWidth = (int) t.getDimension(R.styleable.SidebarLayout_rightWidth, 0);
        } else if (mRightMenuWidthMode == WIDTH_MODE_AS_PERCENT) {
            mRightMenuWidthPercent = t.getInt(R.styleable.SidebarLayout_rightWidthPercent, 0);
            mRightMenuWidth = calculateMenuWidth(mRightMenuWidthPercent);
        }

        // -1 is the sentinel for an absent attribute, so a shadow is only set when a drawable
        // resource was given.
        int dropShadow = t.getResourceId(R.styleable.SidebarLayout_dropShadow, -1);
        if (dropShadow != -1) {
            setShadow(Gravity.LEFT, context.getResources().getDrawable(dropShadow));
        }
        
        dropShadow = t.getResourceId(R.styleable.SidebarLayout_rightDropShadow, -1);
        if (dropShadow != -1) {
            setShadow(Gravity.RIGHT, context.getResources().getDrawable(dropShadow));
        }

        // By default the start drawer can be swiped while the end drawer stays locked closed.
        setSwipeEnabled(Gravity.START, t.getBoolean(R.styleable.SidebarLayout_swipeEnabled, true));
        setSwipeEnabled(Gravity.END, t.getBoolean(R.styleable.SidebarLayout_rightSwipeEnabled, false));
        mRightMenuEnabled = t.getBoolean(R.styleable.SidebarLayout_rightMenuEnabled, mRightMenuEnabled);
        
        slideType = t.getInt(R.styleable.SidebarLayout_slide, 0);
        // Because init already installed the tracking decorator, this push decorator is appended
        // behind it, and both run on each slide.
        if (slideType == 1) {
            setDrawerListener(new PushContentDrawerListenerDecorator(null));
        }

        t.recycle();
    }

    /**
     * Does preliminary setup for this Sidebar layout
     */
    private void init() {
        // mDrawerListener is still null here, so this decorator goes straight to the superclass
        // and becomes the permanent head of the chain.
        setDrawerListener(new TrackingDrawerListenerDecorator(null));
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // Remembered because dispatchTouchEvent needs to know whether a child currently blocks
        // interception.
        mIsDisallowIntercept = b;
        super.requestDisallowInterceptTouchEvent(b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatchEventToChild;

        // if user is trying to pinch but we have disallowed intercept, allow
        // it so that sidebar can close and pinch can work
        if (event.getPointerCount() > 1 && mIsDisallowIntercept) {
            // Interception is lifted for this one event so the drawer can react, then restored, so
            // the child's request still holds for later single-finger events.
            requestDisallowInterceptTouchEvent(false);
            dispatchEventToChild = super.dispatchTouchEvent(event);
            requestDisallowInterceptTouchEvent(true);
        } else {
            dispatchEventToChild = super.dispatchTouchEvent(event);
        }

        return dispatchEventToChild;
    }

    /**
     * Guards against an IllegalArgumentException thrown by the superclass
     * during multi-touch handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Treats the failed event as not intercepted, so it continues to the children instead
            // of crashing the touch pass.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Picks a width from the smaller screen side in dp. At density 3 on a 1080x1920 screen the
     * side is 360dp, giving 936px. A 340dp side gives 272dp, and a 300dp side gives 252dp (the
     * side minus 48).
     */
    private int calculateMenuWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int smallestDisplaySize = Math.min(metrics.widthPixels, metrics.heightPixels);
        int smallestDisplayDp = (int) (smallestDisplaySize / metrics.density);

        if (smallestDisplayDp >= 360) {
            return (int) (312 * metrics.density);
        } else if (smallestDisplayDp >= 320) {
            return (int) (272 * metrics.density);
        } else {
            return (int) ((smallestDisplayDp - 48) * metrics.density);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Checked before any child is read, since the left drawer and the content are found by
        // index.
        if (getChildCount() < 2) {
            throw new IllegalStateException("SidebarLayout should have at least 2 children");
        }

        // Set up left drawer
        setLeftDrawer(getChildAt(1));

        // Set up right drawer if enabled
        if (mRightMenuEnabled) {
            // The right drawer is always the third child; it is only sized when the right menu was
            // enabled through the attribute.
            setRightDrawer(getChildAt(2));
        }

        View childView = getChildAt(0);
        if (childView instanceof ViewGroup) {
            mActivityContentView = (ViewGroup) childView;
        }
    }

    public void setLeftDrawer(View child) {
        // Apply the computed width when one is set
        if (mLeftMenuWidth != 0) {
            // A width of 0 (for example, a specified width with no attribute, or 0 percent) keeps
            // the width from the child's own layout params.
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            layoutParams.width = mLeftMenuWidth;
            child.setLayoutParams(layoutParams);
        }
    }

    public void setRightDrawer(View child) {
        // Re-checks the flag, so calls made while the right menu is disabled leave the child
        // untouched.
        if (isRightMenuEnabled() && mRightMenuWidth != 0) {
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            layoutParams.width = mRightMenuWidth;
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * Opens or closes the drawer that corresponds with the given gravity
     */
    @Override
    public void toggleMenu(int gravity) {
        if (!isDrawerOpen(gravity)) {
            openDrawer(gravity);
        } else {
            closeDrawer(gravity);
        }
    }

    private int calculateMenuWidth(int percentage) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int smallestDisplaySize = Math.min(metrics.widthPixels, metrics.heightPixels);

        // Truncates toward zero: 33 percent of 1080 is 356.4, which becomes 356.
        int menuWidth = (int) (smallestDisplaySize * (percentage / 100.0));

        return menuWidth;
    }

    private boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Opens the drawer that corresponds with the given gravity
     */
    @Override
    public void openMenu(int gravity) {
        openDrawer(gravity);
    }

    /**
     * Closes the drawer that corresponds with the given gravity
     */
    @Override
    public void closeMenu(int gravity) {
        closeDrawer(gravity);
    }

    /**
     * Do Nothing
     */
    @Override
    public void setSwipeMode(int gravity, int mode) {
        
    }

    @Override
    public void setSwipeEnabled(int gravity, boolean enabled) {
        // Disabling uses LOCKED_CLOSED, which also keeps the drawer closed, not just unswipeable.
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED, gravity);
    }

    @Override
    public void setSwipeBezelWidth(int gravity, int widthPixels) {
        
    }

    @Override
    public void setShadowWidth(int gravity, int widthPixels) {
        
    }

    @Override
    public void setShadow(int gravity, Drawable drawable) {
        setDrawerShadow(drawable, gravity);
    }

    @Override
    public void setClosePolicy(int gravity, int closePolicy) {
        
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        Analytics.getInstance().setEnabled(enabled);
    }

    @Override
    public boolean isMenuOpen(int gravity) {
        return isDrawerOpen(gravity);
    }

    @Override
    public boolean isMenuClosed(int gravity) {
        return !isDrawerOpen(gravity);
    }

    @Override
    public boolean isSwipeEnabled(int gravity) {
        // Only a fully unlocked drawer counts as swipeable; a drawer locked open or locked closed
        // reports false.
        return getDrawerLockMode(gravity) == LOCK_MODE_UNLOCKED;
    }

    @Override
    public boolean isShadowEnabled(int gravity) {
        return false;
    }

    @Override
    public boolean isTrackingEnabled() {
        return Analytics.getInstance().isEnabled();
    }

    @Override
    public int getSwipeMode(int gravity) {
        return -1;
    }

    @Override
    public int getClosePolicy(int gravity) {
        return -1;
    }

    @Override
    public void setRightMenuEnabled(boolean enabled) {
        mRightMenuEnabled = enabled;
        if (mRightMenuEnabled) {
            setRightDrawer(getChildAt(2));
        }
    }

    @Override
    public boolean isRightMenuEnabled() {
        return mRightMenuEnabled;
    }

    @Override
    public void setMenuOpened(int gravity) {
        // Locking open moves the drawer to the open state, and unlocking right away leaves it free
        // to be swiped shut afterwards.
        setDrawerLockMode(LOCK_MODE_LOCKED_OPEN, gravity);
        setDrawerLockMode(LOCK_MODE_UNLOCKED, gravity);
    }

    @Override
    public void setMenuClosed(int gravity) {
        // Same trick as setMenuOpened: force the drawer closed, then give swipe control back to
        // the user.
        setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, gravity);
        setDrawerLockMode(LOCK_MODE_UNLOCKED, gravity);
    }

    @Override
    public void setDrawerListener(DrawerListener listener) {
        // Once a head exists, the new listener goes to the end of the chain. After tracking and
        // push are installed, a user listener becomes push's target; a second user listener
        // replaces the first instead of stacking.
        if (mDrawerListener != null) {
            mDrawerListener.setDecoratedListener(listener);
        } else {
            super.setDrawerListener(listener);
            if (listener instanceof DrawerListenerDecorator) {
                mDrawerListener = (DrawerListenerDecorator) listener;
            }
        }
    }

    private class TrackingDrawerListenerDecorator extends DrawerListenerDecorator {

        /**
         * Records whether a drag happened since the last open or close, which decides between PAN
         * and TAP in the analytics event.
         */
        private boolean wasDragging = false;

        private TrackingDrawerListenerDecorator(DrawerListener drawerListener) {
            super(drawerListener);
        }

        @Override
        public void onDrawerOpened(View v) {
            // Logs before forwarding and clears the flag, so the next open or close starts as TAP
            // unless a new drag happens.
            Analytics.getInstance().logSidebarActionEvent(true, wasDragging ? Analytics.Action.PAN
                    : Analytics.Action.TAP, Analytics.Dest.NAVIGATION_SIDEBAR);
            wasDragging = false;
            super.onDrawerOpened(v);
        }

        @Override
        public void onDrawerClosed(View v) {
            Analytics.getInstance().logSidebarActionEvent(false, wasDragging
                    ? Analytics.Action.PAN : Analytics.Action.TAP, Analytics.Dest.NAVIGATION_SIDEBAR);
            wasDragging = false;
            super.onDrawerClosed(v);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // Only the dragging state sets the flag; the opened and closed callbacks are what
            // clear it.
            if (newState == STATE_DRAGGING) {
                wasDragging = true;
            }
            super.onDrawerStateChanged(newState);
        }
    }

    private class PushContentDrawerListenerDecorator extends DrawerListenerDecorator {

        private PushContentDrawerListenerDecorator(DrawerListener drawerListener) {
            super(drawerListener);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // The content moves away from the drawer: right for a drawer on the left, left for one
            // on the right, whichever side START and END resolve to.
            boolean isRtl = getRtlDirection(drawerView);
            // START and END are resolved against the view's layout direction, so an RTL start
            // drawer counts as a right drawer.
            int drawerGravity = Gravity.getAbsoluteGravity(((LayoutParams) drawerView.getLayoutParams()).gravity, isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            int rtlMultiplier = 1;
            if ((drawerGravity & Gravity.RIGHT) == Gravity.RIGHT) {
                rtlMultiplier = -1;
            }

            // With a 900px right drawer at offset 0.5, the content moves to translationX = 900 *
            // 0.5 * -1 = -450.
            ObjectAnimator pushContentAnimation = ObjectAnimator.ofFloat(getChildAt(0), "translationX", drawerView.getWidth() * slideOffset * rtlMultiplier);
            // A zero-duration animation applies the new translation at once on each slide
            // callback.
            pushContentAnimation.setDuration(0);
            pushContentAnimation.start();

            super.onDrawerSlide(drawerView, slideOffset);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private boolean getRtlDirection(View v) {
            // Before API 17 layout direction isn't available, so the layout is treated as LTR.
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // After a resize such as a rotation, an open start drawer in push mode has its offset set
        // again, using the configured left width instead of the drawer's measured width.
        if (isDrawerOpen(Gravity.START) && slideType == 1) {
            ObjectAnimator pushContentAnimation = ObjectAnimator.ofFloat(getChildAt(0), "translationX", mLeftMenuWidth);
            pushContentAnimation.setDuration(0);
            pushContentAnimation.start();
        }
    }

    /**
     * Forwards each callback to the wrapped listener when there is one. Subclasses do their own
     * work and then call super to pass the event down the chain.
     */
    public abstract static class DrawerListenerDecorator
            implements DrawerListener {

        private DrawerListener decorated;

        protected DrawerListenerDecorator(DrawerListener decorated) {
            this.decorated = decorated;
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (decorated != null) {
                decorated.onDrawerSlide(drawerView, slideOffset);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (decorated != null) {
                decorated.onDrawerOpened(drawerView);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (decorated != null) {
                decorated.onDrawerClosed(drawerView);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (decorated != null) {
                decorated.onDrawerStateChanged(newState);
            }
        }

        void setDecoratedListener(DrawerListener decorated) {
            // Walks down through nested decorators and sets the target on the last one, so the
            // chain keeps every decorator and changes only its tail.
            if (this.decorated instanceof DrawerListenerDecorator) {
                DrawerListenerDecorator.class.cast(this.decorated).setDecoratedListener(decorated);
            } else {
                this.decorated = decorated;
            }
        }
    }
}
