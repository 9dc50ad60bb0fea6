package com.yahoo.mobile.client.share.sidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.yahoo.mobile.client.share.sidebar.util.Analytics;
import com.yahoo.mobile.client.share.sidebar.util.SidebarUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Locale;

/**
 * Layout with animation that supports viewing left/right hand side navigation/content
 * that is 'off screen' with a flick of the finger or a touch of a button.
 * Right hand side menu for RightToLeft languages are left hand side menu views in
 * LeftToRight languages.
 *
 * <p>
 * A basic SidebarLayout will need at least two children. The first child
 * is the menu view. The remaining children are moved into the content view.
 *
 *      <code>
 *  &lt;com.yahoo.mobile.client.share.sidebar.SidebarLayout
 *      android:layout_width="fill_parent"
 *      android:layout_height="fill_parent"&gt;
 *      &lt;FrameLayout
 *          android:layout_width="match_parent"
 *          android:layout_height="match_parent"&gt;
 *          &lt;fragment
 *              android:id="@+id/nav_view"
 *              android:layout_width="fill_parent"
 *              android:layout_height="fill_parent"
 *              android:layout_gravity="start"
 *              class="test.TestFragment" /&gt;
 *      &lt;/FrameLayout&gt;
 *      &lt;ImageView
 *          android:layout_width="wrap_content"
 *          android:layout_height="wrap_content"
 *              android:src="@android:drawable/ic_notification_overlay" /&gt;
 *  &lt;/com.yahoo.mobile.client.share.sidebar.SidebarLayout&gt;
 *     </code>
 *
 * </p>
 */
public class SidebarLayout extends ViewGroup implements SidebarInterface {
    /*
     * Default animation duration, in milliseconds.
     */
    private static final int CLOUSE_DURATION = 250;

    private ContentFrameLayout mContentView;
    private View mLeftMenuView;
    private View mRightMenuView;
    private ViewGroup mActivityContentView; // Content child that receives the activity's view

    // Scrollers used to animate opening and closing the menu
    private Scroller mOpenScroller;
    private Scroller mCloseScroller;
    private Scroller mCurrentScroller; // The one scroller being used

    private VelocityTracker mVelocityTracker;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mTouchSlop;
    private int mMaxFlingVelocity;
    private int mMinFlingVelocity;

    /*
     * Bounds the content may be dragged within
     */
    private int mLeftBound = Integer.MIN_VALUE;
    /**
     * The MIN_VALUE/MAX_VALUE pair means "no clamping". endDrag and onSizeChanged restore it, and
     * setLeftRightBound narrows it when a drag starts.
     */
    private int mRightBound = Integer.MAX_VALUE;
    private int mLeftMenuStart;
    private int mLeftMenuEnd;

    private int mRightMenuStart;  // points to start of view that is for right children (views on the right side of the screen)
    private int mRightMenuEnd; // points to end of view that is for right children
    private int mRightMenuOpenX; // where to go to open right children

    private LayoutDelegate mLayoutDelegate; // to delegate layout direction

    /** Different menu options */
    // Menu closed
    public static final int MENU_CLOSED = 0;
    // Content scrolled to open partially
    public static final int MENU_PARTIAL_OPEN = 1;
    // Left menu fully open
    public static final int MENU_FULL_OPEN = 2;
    // Leaving the partially open state
    static final int MENU_LEAVING_PARTIAL = 3;
    /**
     * Same value as MENU_FULL_OPEN, so the two names are interchangeable in comparisons and switch
     * cases.
     */
    public static final int MENU_LEFT_OPEN = 2;
    // Right menu open
    public static final int MENU_RIGHT_OPEN = 4;
    // Current menu status
    private int mMenuStatus;

    /*
     * Set at init of layout. All menu positions are computed relative to mMenuWidth.
     */
    private int mMenuWidthMode = WIDTH_MODE_AUTOFIT;
    public static final int WIDTH_MODE_AUTOFIT = 0;
    /** The menu width mode configured in the layout XML to allow manual value specified by user */
    public static final int WIDTH_MODE_AS_SPECIFIED = 1;
    /** Actual width in pixel for the full menu */
    private int mMenuWidth = 0;

    /*
     * Variables relating to the swipe modes. Default is to swipe anywhere to
     * open the menu. Bezel swipe mode opens only when a swipe originates on
     * the bezel (edge). Bezel width defines how far from the edge of the
     * content touches can be dragged from.
     */
    private boolean mRightMenuEnabled = false;
    private int mSwipeMode = SWIPE_MODE_FULLSCREEN;
    /**
     * Replaced in the full constructor by the XML value or the resource default.
     */
    private int mBezelWidth = 40;
    private boolean mSwipeEnabled = true;
    public static final int SWIPE_MODE_FULLSCREEN = 0;
    public static final int SWIPE_MODE_BEZEL = 1;

    /*
     * Width of the layout in pixels.
     */
    private int mScreenWidth;

    /*
     * True while the content is being dragged horizontally.
     */
    private boolean mDragging = false;

    /*
     * Set when a touch sequence scrolls vertically, so that it is not
     * intercepted for the rest of that sequence.
     */
    private boolean mNotIntercept = false;

    /*
     * Duration of the full open/close animation, in milliseconds.
     */
    private int mAnimationDuration = CLOUSE_DURATION;

    /*
     * True while a scroll animation is running.
     */
    private boolean mScrolling;

    // Callbacks
    private OnClosedListener mClosedListener;
    private OnOpenedListener mOpenedListener;
    private SidebarDrawerLayout.DrawerListenerDecorator mDrawerListener;

    /*
     * Duration of the partial open animation, in milliseconds.
     */
    int mPartialOpenAnimationDuration = 100;
    // Set to true when show partial mode enabled
    boolean partialOpenEnabled = false;
    // Policy on how/when the user can close the current menu
    int mClosePolicy = CLOSE_POLICY_DEFAULT;
    // Close policies
    public static final int CLOSE_POLICY_DEFAULT = 0;
    public static final int CLOSE_POLICY_STAY_OPEN = 1;
    public static final int CLOSE_POLICY_PARTIAL_REVEAL = 2;
    public static final int CLOSE_POLICY_PARTIAL_REVEAL_LOCKED = 3;
    public static final int CLOSE_POLICY_CUSTOM = 4;

    // Whether or not a swipe/drag originated on the content
    private boolean hitContent = false;

    //Constants for partial open area
    static final int PARTIAL_OPEN_START = 20;
    static final int PARTIAL_OPEN_END = 80;
    static final int PARTIAL_OPEN_POSITION = 50;
    int mPartialOpenPosition;
    int mPartialOpenStart;
    int mPartialOpenEnd;

    private int mShadowWidth; // Width of the Drop Shadow in px
    private Drawable mShadowDrawable; // The drop shadow drawn beside the content

    /**
     * Used to hide the soft keyboard before the content is moved.
     */
    InputMethodManager imm;

    public SidebarLayout(Context context) {
        this(context, null);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES", justification = "This code is now deprecated")
    public SidebarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The display width stands in until onSizeChanged reports the layout's real width.
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SidebarLayout, defStyle, 0);

        mMenuWidthMode = a.getInt(R.styleable.SidebarLayout_sidebarWidthMode, WIDTH_MODE_AUTOFIT);
        if (mMenuWidthMode == WIDTH_MODE_AUTOFIT) {
            mMenuWidth = calculateMenuWidth(context);
        } else {
            // Ignore the width specified in XML. The specified value should have been used in measure(),
            // so this value has no actual effect.
            // Leave this because we may need to use the specified value later. 
        	mMenuWidth = calculateMenuWidth(context);
        }
        mSwipeEnabled = a.getBoolean(R.styleable.SidebarLayout_swipeEnabled, mSwipeEnabled);
        mSwipeMode = a.getInt(R.styleable.SidebarLayout_swipeMode, SWIPE_MODE_FULLSCREEN);

        int defaultBezelWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.SidebarLayout_DefaultBezelWidth);
        mBezelWidth = a.getDimensionPixelSize(R.styleable.SidebarLayout_bezelWidth, defaultBezelWidth);
        mAnimationDuration = a.getInt(R.styleable.SidebarLayout_fullOpenAnimationDuration, mAnimationDuration);
        mRightMenuEnabled = a.getBoolean(R.styleable.SidebarLayout_rightMenuEnabled, mRightMenuEnabled);

        mClosePolicy = a.getInt(R.styleable.SidebarLayout_closePolicy, 0);
        // Out-of-range values fall back to the default policy instead of failing inflation.
        if (mClosePolicy > CLOSE_POLICY_CUSTOM || mClosePolicy < 0) {
            mClosePolicy = CLOSE_POLICY_DEFAULT;
        }
        // Only PARTIAL_REVEAL turns partial opening on here. CUSTOM reads the flag from XML below,
        // and every other policy leaves it off.
        if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL) {
            partialOpenEnabled = true;
        }
        // No shadow in locked partial reveal mode
        if (mClosePolicy != CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {

            // Set up a shadow layer on the ContentLayout
            mShadowWidth = a.getDimensionPixelSize(R.styleable.SidebarLayout_shadowWidth, 0);
            int shadowId = a.getResourceId(R.styleable.SidebarLayout_dropShadow, 0);

            // A shadow is used only when both a width and a drawable are given.
            if (mShadowWidth != 0 && shadowId != 0) {
                mShadowDrawable = context.getResources().getDrawable(shadowId);
            }
        }

        // LTR/RTL support in certain API version.
        int layoutDirection = LAYOUT_DIRECTION_LTR;
        // If the attribute cannot be read as an integer, the direction stays LTR.
        try {
            layoutDirection = a.getInt(
                    R.styleable.SidebarLayout_android_layoutDirection, LAYOUT_DIRECTION_LTR);
        } catch (NumberFormatException nfex) {

        }
        // Must come before adjustMenuPosition, which chooses mirrored positions from the delegate
        // type.
        determineRightToLeft(layoutDirection);

        if (mClosePolicy == CLOSE_POLICY_CUSTOM) {
            partialOpenEnabled = a.getBoolean(R.styleable.SidebarLayout_partialOpenEnabled, false);
        }

        a.recycle();

        adjustMenuPosition();

        // Used to hide the soft keyboard before moving the content
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        mContentView = new ContentFrameLayout(context);

        initTouch(context);
    }

    public SidebarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void adjustMenuPosition() {
        Context context = getContext();

        // Figure out start and end positions for mLeftMenuStart/End, mPartialOpen
        // depending on layout.
        mPartialOpenStart = SidebarUtil.dip2px(context, PARTIAL_OPEN_START);
        mPartialOpenEnd = SidebarUtil.dip2px(context, PARTIAL_OPEN_END);
        mPartialOpenPosition = SidebarUtil.dip2px(context, PARTIAL_OPEN_POSITION);
        // This must run after determineRightToLeft. With no delegate yet, this test is false and
        // the LTR positions are used. Under RTL every position is the content's right edge,
        // mirrored. With a width of 1080 and a menu of 936: closed is 1080, left menu open is 144,
        // right menu open is 2016.
        if (mLayoutDelegate instanceof RightToLeftLayout) {
            mLeftMenuStart = mScreenWidth;
            mLeftMenuEnd = (mScreenWidth - mMenuWidth);
            mPartialOpenEnd = mScreenWidth - mPartialOpenEnd;
            mPartialOpenStart = mScreenWidth - mPartialOpenStart;
            mPartialOpenPosition =  mScreenWidth - mPartialOpenPosition;
            mRightMenuStart = mMenuWidth;
            mRightMenuEnd = 0;
            mRightMenuOpenX = mScreenWidth + mMenuWidth;  // where you have to drag to on x-axis
        } else {
            // LTR positions are the content's left edge: closed at 0, left menu open at
            // mMenuWidth, right menu open at -mMenuWidth. The right menu covers the last
            // mMenuWidth pixels of the width.
            mLeftMenuStart = 0;
            mLeftMenuEnd = (mLeftMenuStart + mMenuWidth);
            mRightMenuStart = (mScreenWidth - mMenuWidth);
            mRightMenuEnd = mScreenWidth;
            mRightMenuOpenX = -mMenuWidth;
        }
    }

    void initTouch(Context context) {
        // Create the drag helpers.
        Interpolator interpolator = new DecelerateInterpolator(2.5f);

        mOpenScroller = new Scroller(context, interpolator);
        mCloseScroller = new Scroller(context, interpolator);
        // Starting with the open scroller means mCurrentScroller is never null when
        // onInterceptTouchEvent calls isFinished().
        mCurrentScroller = mOpenScroller;

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mVelocityTracker = VelocityTracker.obtain();
        mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    static int calculateMenuWidth(Context context) {
        // Calculate the side bar size.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side is used so the result is the same in portrait and landscape. At density
        // 3.0 on a 1080 x 1920 screen: 1080 / 3 = 360 dp, giving 312 dp, or 936 px. A 300 dp side
        // gives 252 dp. At 48 dp or less the result is zero or negative and onFinishInflate
        // throws.
        int screenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        int DENSITY_SCREEN_WIDTH_DIP = 360;
        int DENSITY_SCREEN_WIDTH_DIP_SMALL = 320;
        int screenWidth = (int) (screenSize / metrics.density);
        int MENU_WIDTH_DIP;
        if (screenWidth >= DENSITY_SCREEN_WIDTH_DIP) {
            MENU_WIDTH_DIP = 312;
        } else if (screenWidth >= DENSITY_SCREEN_WIDTH_DIP_SMALL) {
            MENU_WIDTH_DIP = 272;
        } else {
            MENU_WIDTH_DIP = screenWidth - 48;
        }
        return (int) (MENU_WIDTH_DIP * metrics.density);
    }

    /*
     * Check layout directionality of the locale used to launch the app.
     * Does not anticipate changes in locale while the app is live.
     */
    @SuppressLint("NewAPI")
    @SuppressFBWarnings(value = "BIT_SIGNED_CHECK", justification = "This code is now deprecated")
    void determineRightToLeft(int layoutDirection) {
        boolean rightToLeft = false;
        // Before API 17, or when the application does not declare RTL support, the layout is
        // always LTR whatever the attribute says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            boolean hasRtlFlag = (appInfo.flags & ApplicationInfo.FLAG_SUPPORTS_RTL) > 0;
            if (hasRtlFlag) {
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    rightToLeft = true;
                }
                if (layoutDirection == LAYOUT_DIRECTION_LOCALE) {
                    rightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_RTL;
                }
            }
        }

        // Set right to left or left to right for mLayoutDelegate
        if (rightToLeft) {
            mLayoutDelegate = new RightToLeftLayout();
        } else {
            mLayoutDelegate = new LeftToRightLayout();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 becomes the left menu, and at least one more child is needed for the content.
        if (getChildCount() < 2) {
            throw new IllegalStateException("SidebarLayout should have at least 2 children");
        }
        if (mMenuWidth <= 0) {
            throw new IllegalStateException("mMenuWidth of SidebarLayout should be larger than 0");
        }

        // We should assume that the first View added is the left menu
        mLeftMenuView = getChildAt(0);

        switch (mClosePolicy) {
            case CLOSE_POLICY_PARTIAL_REVEAL_LOCKED:
                break;
            default:
                // The menu stays hidden until a drag or an open call reveals it. In locked partial
                // reveal it stays visible, because the content never fully covers it.
                mLeftMenuView.setVisibility(View.GONE);
                break;
        }

        // Move all remaining children into the content view.
        while (getChildCount() > 1) {
            // Index 1 is always taken because each removal shifts the rest down, and the loop ends
            // with only the menu left. If several children are ViewGroups, the last one becomes
            // mActivityContentView.
            View child = getChildAt(1);

            /*
             * Keep a reference to the content child so that the activity's
             * view can be added to it in installInActivity().
             */
            if (child instanceof ViewGroup) {
                mActivityContentView = (ViewGroup) child;
            }

            removeView(child);
            mContentView.addView(child);
        }
        // Added after the menus so it is drawn on top of them.
        addView(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Used to insert the collapsible layout into the window's decor view as the
     * root. The window's current content is moved into the content view.
     *
     * @param window The window to attach this to
     */
    public void installInActivity(Window window) {
        // Needs a ViewGroup among the content children, since mActivityContentView is used below.
        // The decor's first child is detached before being re-added, because a view can have only
        // one parent. It goes to index 0, under that group's other children.
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        ViewGroup outerLayout = (ViewGroup) decorView.getChildAt(0);
        decorView.removeView(outerLayout);

        mActivityContentView.addView(outerLayout, 0);
        decorView.addView(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);

            if (child == mLeftMenuView || (mRightMenuView != null && child == mRightMenuView)) {
                int menuWidthMeasureSpec
                        = MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY);
                child.measure(menuWidthMeasureSpec, heightMeasureSpec);
            } else if (child == mContentView && (mMenuStatus == MENU_PARTIAL_OPEN ||
                    mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED)) {
                // Partial reveal shrinks the content by the partial offset so its visible part
                // fits beside the menu. For example, a 1080 px width with a 150 px offset measures
                // the content 930 px wide.
                int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                // Need to reduce the size of the content view when partial open
                int mPartialOpenContentWidthMeasureSpec = MeasureSpec
                        .makeMeasureSpec(measuredWidth - SidebarUtil.dip2px(getContext(), PARTIAL_OPEN_POSITION),
                                MeasureSpec.EXACTLY);
                mContentView.measure(mPartialOpenContentWidthMeasureSpec, heightMeasureSpec);
            } else {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** {@inheritDoc} */
    @SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "This code is now deprecated")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content is always laid out with its left edge at 0, which throws away any earlier
        // offset. The switch below puts it back at the resting position for the current or
        // restored status, so a relayout keeps an open menu open.
        mContentView.layout(0, 0,
                mContentView.getMeasuredWidth(),
                mContentView.getMeasuredHeight());
        mLayoutDelegate.layoutMenu(l, t, r, b);
        if (mShadowDrawable != null) {
            mShadowDrawable.setBounds(-mShadowWidth, 0, 0, b - t);
        }

        switch (mMenuStatus) {
            default:
                break;
            case MENU_FULL_OPEN:
                mLayoutDelegate.internalOpenLeftMenu(false);
                if (mLeftMenuView.getVisibility() != View.VISIBLE) {
                    mLeftMenuView.setVisibility(View.VISIBLE);
                }
                break;
            case MENU_RIGHT_OPEN:
                mLayoutDelegate.internalOpenRightMenu(false);
                if (mRightMenuView != null && mRightMenuView.getVisibility() != View.VISIBLE) {
                    mRightMenuView.setVisibility(View.VISIBLE);
                }
                break;
            case MENU_LEAVING_PARTIAL:
            case MENU_PARTIAL_OPEN:
                mLayoutDelegate.scrollContentViewTo(mPartialOpenPosition);
                if (mLeftMenuView.getVisibility() != View.VISIBLE) {
                    mLeftMenuView.setVisibility(View.VISIBLE);
                }
                break;
        }

        if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
            mLayoutDelegate.scrollContentViewTo(mPartialOpenPosition);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All menu and partial positions depend on the width, so they are recomputed here, for
        // example after rotation.
        mScreenWidth = w;

        adjustMenuPosition();

        /*
         * mLeftBound and mRightBound represent the edges that the children cannot overstep
         */
        mLeftBound = Integer.MIN_VALUE;
        mRightBound = Integer.MAX_VALUE;
    }

    /** {@inheritDoc} */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the children so the shadow lies over the menu.
        mLayoutDelegate.drawDropShadow(canvas);
    }

    private boolean isPortrait() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "This code is now deprecated")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No interception while an animation runs or in locked mode, so a running scroll is never
        // taken over by a new drag.
        if (!mCurrentScroller.isFinished() || mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Once dragging, every move goes to onTouchEvent. A gesture that began off the
            // content, or turned vertical, is never taken.
            if (mDragging) {
                return true;
            }
            if (!hitContent || mNotIntercept) {
                return false;
            }
        }

        final int action = ev.getAction();
        switch (action) {

            case MotionEvent.ACTION_MOVE:
                if (!mSwipeEnabled || !hitContent) {
                    break;
                }

                float x = ev.getX();
                float y = ev.getY();
                final int yDiff = (int) Math.abs(y - mLastTouchY);
                // xDiff keeps its sign so isCorrectDirection can reject drags towards a menu that
                // may not open.
                final int xDiff = (int) (x - mLastTouchX);

                /*
                 * Invoked during horizontal scroll; if there is vertical
                 * scrolling, do not initiate horizontal scroll.
                 */
                final int xDiffOrigin = Math.abs(xDiff);
                // Horizontal motion must pass the touch slop and also exceed the vertical motion.
                if (xDiffOrigin > mTouchSlop && xDiffOrigin > yDiff && mLayoutDelegate.isCorrectDirection(xDiff)) {
                    // endDrag recycles the tracker, so a new one may be needed here.
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.addMovement(ev);

                    mLastTouchX = x;
                    mLastTouchY = y;
                    mDragging = true;
                    mLayoutDelegate.setLeftRightBound(xDiff);

                    // Under RTL a leftward drag reveals the left menu, so the sign tests are
                    // swapped compared with the LTR branch.
                    if (mLayoutDelegate instanceof RightToLeftLayout) {
                        if (xDiff < 0 && mMenuStatus == MENU_CLOSED &&
                                mLeftMenuView.getVisibility() != View.VISIBLE) {
                            mLeftMenuView.setVisibility(View.VISIBLE);
                        }
                        if (xDiff > 0 && mMenuStatus == MENU_CLOSED &&
                                mRightMenuView != null &&
                                mRightMenuView.getVisibility() != View.VISIBLE) {
                            mRightMenuView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (xDiff > 0 && mMenuStatus == MENU_CLOSED &&
                                mLeftMenuView.getVisibility() != View.VISIBLE) {
                            mLeftMenuView.setVisibility(View.VISIBLE);
                        }
                        if (xDiff < 0 && mMenuStatus == MENU_CLOSED &&
                                mRightMenuView != null &&
                                mRightMenuView.getVisibility() != View.VISIBLE) {
                            mRightMenuView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Leaving partial reveal lets onMeasure give the content full width again.
                    if (partialOpenEnabled && mMenuStatus == MENU_PARTIAL_OPEN) {
                        mMenuStatus = MENU_LEAVING_PARTIAL;
                    }
                    // Dismiss the keyboard while trying to scroll the content
                    if (!imm.hideSoftInputFromWindow(getWindowToken(), 0) &&
                            mMenuStatus == MENU_LEAVING_PARTIAL) {
                        requestLayout();
                    }
                    return true;
                } else if (yDiff > mTouchSlop) {
                    // Vertical movement past the slop marks the gesture, so later moves skip the
                    // checks above.
                    mNotIntercept = true;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Clears state left over from the previous gesture.
                endDrag();

                if (mSwipeEnabled) {
                    mLastTouchX = ev.getX();
                    mLastTouchY = ev.getY();
                }

                hitContent = mLayoutDelegate.hitContent(ev);
                if (hitContent) {
                    // Only intercept if menu open in portrait mode on a phone
                    if ((mMenuStatus == MENU_FULL_OPEN
                            || mMenuStatus == MENU_RIGHT_OPEN) && isPortrait() && SidebarUtil.isPhone(getContext())) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                endDrag();
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    void endDrag() {
        mDragging = false;
        mNotIntercept = false;
        hitContent = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mLeftBound = Integer.MIN_VALUE;
        mRightBound = Integer.MAX_VALUE;
    }

    @SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "This code is now deprecated")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Locked mode ignores all touches here.
        if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        float x;

        switch (action) {

            case MotionEvent.ACTION_MOVE:
                if (!mSwipeEnabled) {
                    break;
                }

                x = event.getX();
                float dx = x - mLastTouchX;

                // A drag may also start here when the down was intercepted. mLastTouchX only
                // advances once dragging, so the slop is measured from the down point.
                if (!mDragging) {
                    if (Math.abs(dx) > mTouchSlop) {
                        mDragging = true;
                        mLastTouchX = x;
                        mLayoutDelegate.setLeftRightBound((int) dx);
                    }
                } else {
                    // Each move is clamped to the bounds set when the drag started.
                    mLayoutDelegate.scrollContentViewBy((int) dx);
                    mLastTouchX = x;
                }
                break;

            case MotionEvent.ACTION_DOWN: {
                // Returning true on the down is what delivers the rest of the gesture here.
                return true;
            }

            case MotionEvent.ACTION_UP:
                // A tap on the content with a menu open closes it without fling handling.
                if (!mDragging && hitContent && (mMenuStatus == MENU_FULL_OPEN
                        || mMenuStatus == MENU_RIGHT_OPEN)) {
                    // Directly close menu
                    mLayoutDelegate.internalSmoothCloseMenu(false, false);
                } else if (mSwipeEnabled) {
                    // Units of 1000 give pixels per second, capped at the system maximum. Releases
                    // slower than the minimum fling velocity snap to the nearest resting position
                    // instead.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int initialVelocity = (int) mVelocityTracker.getXVelocity();
                    if ((Math.abs(initialVelocity) > mMinFlingVelocity)) {
                        mLayoutDelegate.handleFling(initialVelocity);
                    } else {
                        mLayoutDelegate.completeScrolling();
                    }
                }
                // Runs after the fling or snap has started. Resetting the bounds here means the
                // animation steps in computeScroll are not clamped by the drag bounds.
                endDrag();
                break;

            case MotionEvent.ACTION_CANCEL:
                handleCancel();
                endDrag();
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public int getMenuStatus() {
        return mMenuStatus;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        // Takes effect at the next animation. mCurrentScroller may still point at the previous
        // scroller until an open or close assigns it.
        mOpenScroller = new Scroller(getContext(), interpolator);
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseScroller = new Scroller(getContext(), interpolator);
    }

    public void setAnimationDuration(int ms) {
        mAnimationDuration = ms;
    }

    /** {@inheritDoc} */
    @Override
    public void computeScroll() {
        mLayoutDelegate.computeScroll();
    }

    /*
     * Handle a cancelled gesture by snapping the content back to the
     * position of the current menu status.
     */
    private void handleCancel() {
        // Puts the content back at the resting position of the current status without animation.
        // Any status other than full or partial open is treated as closed.
        if (mMenuStatus == MENU_FULL_OPEN) {
            mLayoutDelegate.internalOpenLeftMenu(true);
        } else if (mMenuStatus == MENU_PARTIAL_OPEN) {
            mLayoutDelegate.internalOpenMenuPartially();
        } else {
            mLayoutDelegate.internalCloseMenu();
        }
    }

    /**
     * Sets the listener called after a menu has opened.
     */
    public void setOnOpenedListener(OnOpenedListener l) {
        mOpenedListener = l;
    }

    /**
     * Sets the listener called after the menu has closed.
     */
    public void setOnClosedListener(OnClosedListener l) {
        mClosedListener = l;
    }

    @Override
    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        // The first listener is kept only if it is a DrawerListenerDecorator, and later listeners
        // are handed to that decorator. A plain listener passed first is dropped.
        if (mDrawerListener != null) {
            mDrawerListener.setDecoratedListener(listener);
        } else if (listener instanceof SidebarDrawerLayout.DrawerListenerDecorator) {
            mDrawerListener = (SidebarDrawerLayout.DrawerListenerDecorator) listener;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the menu status is saved. onLayout applies it to the content position after a
        // restore.
        ss.setMenuStatus(mMenuStatus);
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mMenuStatus = ss.getMenuStatus();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (mLeftMenuView != null) {
            // Insets become padding on the menus only. The left and right values also include this
            // layout's own padding, and the content view gets no padding here.
            int dLeft = getPaddingLeft() + insets.left;
            int dRight = getPaddingRight() + insets.right;
            int dTop = insets.top;
            int dBottom = insets.bottom;
            mLeftMenuView.setPadding(dLeft, dTop, dRight, dBottom);
            if (mRightMenuView != null) {
                mRightMenuView.setPadding(dLeft, dTop, dRight, dBottom);
            }
        }
        return super.fitSystemWindows(insets);
    }

    public static class SavedState extends BaseSavedState {
        private int menuStatus;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(menuStatus);
        }

        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }
        };

        SavedState(Parcel in) {
            super(in);
            // Read in the same order as writeToParcel writes, after the super state.
            menuStatus = in.readInt();
        }

        int getMenuStatus() {
            return menuStatus;
        }

        void setMenuStatus(int menuStatus) {
            this.menuStatus = menuStatus;
        }
    }

    // Set right menu view that opens from the right side of the screen.
    // Left menu view get set in onFinishInflate().
    public void setRightMenuView(View view) {
        // view must be non-null. Index 1 puts it above the left menu and below the content.
        // INVISIBLE keeps it measured and laid out while hidden.
        if (mRightMenuView != null) {
            removeView(mRightMenuView);
        }
        mRightMenuView = view;
        mRightMenuView.setVisibility(View.INVISIBLE);
        addView(mRightMenuView, 1);
    }

    /**
     * Holds all direction-dependent geometry. The LTR delegate works with the content's left edge
     * and the RTL delegate with its right edge, so every position handed to a delegate must be in
     * that delegate's terms.
     */
    private abstract class LayoutDelegate {

        void drawDropShadow(Canvas canvas) {
            if (mShadowDrawable != null && mShadowWidth > 0) {
                // onLayout sets the shadow bounds to span -mShadowWidth..0, so translating by the
                // content's left edge places it just left of the content. Nothing is drawn while
                // that edge is at or left of 0.
                if (mContentView.getLeft() > 0) {
                    canvas.save();
                    canvas.translate(mContentView.getLeft(), 0);
                    mShadowDrawable.draw(canvas);
                    canvas.restore();
                }
                if (mContentView.getRight() < mScreenWidth) {
                    canvas.save();
                    canvas.translate(mContentView.getRight() + mShadowDrawable.getIntrinsicWidth(), mContentView.getMeasuredHeight());
                    // The right-side shadow reuses the same drawable, mirrored by a 180-degree
                    // rotation.
                    canvas.rotate(180);
                    mShadowDrawable.draw(canvas);
                    canvas.restore();
                }
            }
        }

        void internalAnimateOpenLeftMenu(boolean isOnTap) {
            if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
                return;
            }
            if (mLeftMenuView.getVisibility() != View.VISIBLE) {
                mLeftMenuView.setVisibility(View.VISIBLE);
            }

            mCurrentScroller = mOpenScroller;
            // While the keyboard is being hidden, the animation is postponed 250 ms. Analytics are
            // logged right away in either case.
            if (imm.hideSoftInputFromWindow(getWindowToken(), 0)) {
                /*
                 * Wait for keyboard animation to complete for opening the menu
                 */
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        animateScrollTo(mLeftMenuEnd, mAnimationDuration);
                    }
                }, 250);
            } else {
                animateScrollTo(mLeftMenuEnd, mAnimationDuration);
            }

            Analytics.getInstance().logSidebarActionEvent(true, isOnTap ? Analytics.Action.TAP : Analytics.Action.PAN,
                    Analytics.Dest.NAVIGATION_SIDEBAR);
        }

        void internalOpenLeftMenu(boolean isAutoReveal) {
            if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
                return;
            }
            scrollContentViewTo(mLeftMenuEnd);
            // Without isAutoReveal, as when called from onLayout, only the position changes, so a
            // relayout does not re-fire listeners or analytics.
            if (isAutoReveal) {
                updateMenuStatus();
                Analytics.getInstance().logSidebarActionEvent(true, Analytics.Action.AUTO_REVEAL,
                        Analytics.Dest.NAVIGATION_SIDEBAR);
            }
        }

        void internalAnimateOpenRightMenu(boolean isOnTap) {
            if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
                return;
            }
            if (mRightMenuView != null && mRightMenuView.getVisibility() != View.VISIBLE) {
                mRightMenuView.setVisibility(View.VISIBLE);
            }
            mCurrentScroller = mOpenScroller;
            if (imm.hideSoftInputFromWindow(getWindowToken(), 0)) {
                /*
                 * Wait for keyboard animation to complete for opening the menu
                 */
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        animateScrollTo(mRightMenuOpenX, mAnimationDuration);
                    }
                }, 250);
            } else {
                animateScrollTo(mRightMenuOpenX, mAnimationDuration);
            }

            Analytics.getInstance().logSidebarActionEvent(true, isOnTap ? Analytics.Action.TAP : Analytics.Action.PAN,
                    Analytics.Dest.CUSTOM_SIDEBAR);
        }

        void internalOpenRightMenu(boolean isAutoReveal) {
            if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
                return;
            }
            scrollContentViewTo(mRightMenuOpenX);
            if (isAutoReveal) {
                updateMenuStatus();
                Analytics.getInstance().logSidebarActionEvent(true, Analytics.Action.AUTO_REVEAL,
                        Analytics.Dest.CUSTOM_SIDEBAR);
            }
        }

        /**
         * Open the menu partially, leaving a portion of the content view to be seen
         */
        void internalAnimateOpenMenuPartially() {
            if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED || !partialOpenEnabled) {
                return;
            }
            mCurrentScroller = mOpenScroller;
            // Partial reveal uses its own shorter duration.
            animateScrollTo(mPartialOpenPosition, mPartialOpenAnimationDuration);
            Analytics.getInstance().logSidebarActionEvent(true, Analytics.Action.PAN,
                    Analytics.Dest.NAVIGATION_SIDEBAR);
        }

        void internalOpenMenuPartially() {
            if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED || !partialOpenEnabled) {
                return;
            }
            scrollContentViewTo(mPartialOpenPosition);
            updateMenuStatus();
            Analytics.getInstance().logSidebarActionEvent(true, Analytics.Action.AUTO_REVEAL,
                    Analytics.Dest.NAVIGATION_SIDEBAR);
        }

        void internalAnimateCloseMenu() {
            if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
                return;
            }
            // Captured now because the close may run 250 ms later, when the status can already be
            // different.
            final boolean isLeavingPartial = mMenuStatus == MENU_PARTIAL_OPEN;

            if (imm.hideSoftInputFromWindow(getWindowToken(), 0)) {
                /*
                 * Wait for keyboard animation to complete for closing the menu
                 */
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        internalSmoothCloseMenu(isLeavingPartial, true);
                    }
                }, 250);
            } else {
                internalSmoothCloseMenu(isLeavingPartial, true);
            }
        }

        void internalCloseMenu() {
            // Taken before the status changes, because updateMenuStatus below would leave the
            // closed state.
            Analytics.Dest dest = getAnalyticsDestinationByMenuStatus(mMenuStatus);

            if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
                return;
            }

            // mLeftMenuStart is the closed position in both directions.
            scrollContentViewTo(mLeftMenuStart);
            updateMenuStatus();
            Analytics.getInstance().logSidebarActionEvent(false, Analytics.Action.AUTO_REVEAL, dest);
        }

        void internalSmoothCloseMenu(boolean isLeavingPartial, boolean isOnTap) {
            // Read before the status is overwritten below, so the event names the menu that was
            // open.
            Analytics.Dest dest = getAnalyticsDestinationByMenuStatus(mMenuStatus);
            if (isLeavingPartial) {
                // MENU_LEAVING_PARTIAL stops onMeasure from narrowing the content, so this
                // relayout gives it full width again. onLayout still holds it at the partial
                // position until the scroller moves it.
                mMenuStatus = MENU_LEAVING_PARTIAL;
                requestLayout();
            }
            int duration = mAnimationDuration;
            // With MENU_PARTIAL_OPEN this is only reached when isLeavingPartial is false, because
            // the branch above replaces that status. The shorter distance gets a third of the
            // time, e.g. 250 ms becomes 83 ms.
            if (mMenuStatus == MENU_PARTIAL_OPEN) {
                duration /= 3;
            }
            mCurrentScroller = mCloseScroller;
            // The status becomes MENU_CLOSED as soon as the animation starts, so isMenuClosed() is
            // already true while the content is still moving. Listeners fire only when
            // computeScroll sees the scroller finish.
            mMenuStatus = MENU_CLOSED;
            animateScrollTo(mLeftMenuStart, duration);

            Analytics.getInstance().logSidebarActionEvent(false, isOnTap ? Analytics.Action.TAP : Analytics.Action.PAN,
                    dest);
        }

        // Set the bounds for dragging
        abstract void setLeftRightBound(int dx);

        // Lay out the menu views
        abstract void layoutMenu(int l, int t, int r, int b);

        // Determine whether the touch falls in the area that starts a drag.
        // True if should work on the event
        abstract boolean hitContent(MotionEvent ev);

        // get proper direction for dx
        abstract boolean isCorrectDirection(int dx);

        // check if x is in partial open area
        abstract boolean isInPartialOpenArea(int x);

        // Move the content to the next position after a fling with the given velocity
        abstract void handleFling(int velocityX);

        // Update mMenuStatus by looking at view's left/right property
        abstract void updateMenuStatus();

        // animate scrolling to newX; newX depends on where menu is supposed to be (aka direction)
        // duration determines how long the scrolling takes
        abstract void animateScrollTo(int newX, int duration);

        // Move the content by dx, kept within the current bounds
        abstract void scrollContentViewBy(int dx);

        // newX depends on where menu is supposed to be (aka direction)
        abstract void scrollContentViewTo(int newX);

        // invoke common scroll code
        abstract void computeScroll();

        // finish scrolling
        abstract void completeScrolling();
    }

    // RTL = rightToLeft, more info see documentation of LayoutDelegate
    private class RightToLeftLayout extends LayoutDelegate {

        // Sets mLeftBound and mRightBound depending on direction dx (right is positive)
        // and which menu is open
        @Override
        void setLeftRightBound(int dx) {
            // Bounds apply to the content's right edge. When closed and moving right, it may
            // travel from W to W+M, towards the right menu. Otherwise it stays within W-M..W, the
            // left menu range.
            if (dx > 0) {
                if (mMenuStatus == MENU_CLOSED) {
                    mLeftBound = mScreenWidth;
                    mRightBound = mScreenWidth + mMenuWidth;
                } else {  // menu is open
                    mLeftBound = mScreenWidth - mMenuWidth;
                    mRightBound = mScreenWidth;
                }
            } else {  // Moving left
                if (mMenuStatus == MENU_RIGHT_OPEN) {
                    mLeftBound = mScreenWidth;
                    mRightBound = mScreenWidth + mMenuWidth;
                } else {
                    mLeftBound = mScreenWidth - mMenuWidth;
                    mRightBound = mScreenWidth;
                }
            }
        }

        // Lay out the two menu views
        @Override
        void layoutMenu(int l, int t, int r, int b) {
            // The left menu occupies the last mMenuWidth pixels of the width, and the right menu
            // the first.
            mLeftMenuView.layout(mLeftMenuEnd, 0, mLeftMenuStart,
                    mLeftMenuView.getMeasuredHeight());
            if (mRightMenuView != null) {
                mRightMenuView.layout(0, 0, mMenuWidth, mRightMenuView.getMeasuredHeight());
            }
        }

        @Override
        boolean hitContent(MotionEvent ev) {
            int x = (int) ev.getX();

            // In full-screen mode, or with a menu open, any touch strictly inside the content
            // counts. The comparisons are strict, so the edge pixels themselves do not.
            if (mSwipeMode == SWIPE_MODE_FULLSCREEN || mMenuStatus == MENU_RIGHT_OPEN
                    || mMenuStatus == MENU_FULL_OPEN) {
                // Measure relative to content frame... which is moved and sized depending on menu visibility
                return (x > mContentView.getLeft() && x < mContentView.getRight());
            }
            // In bezel mode only strips of mBezelWidth inside the content edges count. The right
            // strip always applies; the left strip applies only with the right menu enabled. For
            // example, a bezel of 40 with the right edge at 1080 accepts x from 1041 to 1079.
            if (mRightMenuEnabled) { // Swipe from left side. Only work if right menu enabled
                int leftA = mContentView.getLeft();
                int leftB = leftA + mBezelWidth;
                if (x > leftA && x < leftB) {
                    return true;
                }
            }
            int rightA = mContentView.getRight();
            int rightB = rightA - mBezelWidth;
            return x > rightB && x < rightA;
        }

        /*
         * check whether swipe and scroller go in correct direction (one for
         * left modality, another for right modality)
         */
        @Override
        boolean isCorrectDirection(int dx) {
            if (mRightMenuEnabled) {
                switch (mMenuStatus) {
                    case MENU_FULL_OPEN:
                        return dx > 0;
                    case MENU_RIGHT_OPEN:
                        return dx < 0;
                    default:
                        return true;
                }
            } else {
                // && binds before ||. A closed menu accepts only leftward drags, which reveal the
                // left menu, and a fully open one only rightward drags. Any other status accepts
                // both.
                return mMenuStatus != MENU_CLOSED && (dx > 0)
                        || mMenuStatus != MENU_FULL_OPEN && (dx < 0);
            }
        }

        @Override
        boolean isInPartialOpenArea(int checkpoint) {
            // Under RTL the end lies left of the start, so the range is [end, start], e.g.
            // 840..1020.
            return checkpoint >= mPartialOpenEnd && checkpoint <= mPartialOpenStart;
        }

        @Override
        void handleFling(int initialVelocity) {

            if (initialVelocity > 0) { // Moving right
                // With full-width content, a left edge of exactly mMenuWidth means the right menu
                // is fully open.
                if (mContentView.getLeft() == mMenuWidth) {
                    updateMenuStatus(); // right open
                } else if (mContentView.getLeft() > 0) {
                    // Content is moving towards the right menu. Open it.
                    internalAnimateOpenRightMenu(false);
                } else if (mContentView.getRight() != mLeftMenuStart) {
                    // Left menu is still partly shown. Close it.
                    internalSmoothCloseMenu(false, false);
                } else { // In close anchor
                    updateMenuStatus();
                }
            } else if (initialVelocity < 0) { // Moving left
                if (mContentView.getLeft() == 0) { // In close anchor
                    updateMenuStatus();
                } else if (mContentView.getLeft() > 0) {
                    // Right menu is shown. Close it
                    internalSmoothCloseMenu(false, false);
                } else if (mContentView.getRight() != mLeftMenuEnd) {
                    // Left menu not yet fully open. Open left menu
                    internalAnimateOpenLeftMenu(false);
                } else { // left open anchor
                    updateMenuStatus();
                }
            }
        }

        @Override
        void updateMenuStatus() {
            // RTL positions are tracked by the content's right edge.
            SidebarLayout.this.updateMenuStatus(mContentView.getRight());
        }

        @Override
        void animateScrollTo(int newX, int duration) {
            mScrolling = true;
            int oldX = mContentView.getRight();
            int dx = newX - oldX;
            // start the scroll for the content
            if (dx != 0) {
                mCurrentScroller.startScroll(oldX, 0, dx, 0, duration);
                invalidate();
            } else {
                // nothing to scroll to, just update the status
                updateMenuStatus();
            }
        }

        @Override
        void scrollContentViewBy(int dx) {
            int contentPos = mContentView.getRight();
            if (dx > 0) {
                // Clamps so the right edge stays within [mLeftBound, mRightBound].
                if (contentPos + dx > mRightBound) {
                    dx = mRightBound - contentPos;
                }
            } else {
                if (contentPos + dx < mLeftBound) {
                    dx = mLeftBound - contentPos;
                }
            }
            mContentView.offsetLeftAndRight(dx);
            invalidate();
        }

        @Override
        void scrollContentViewTo(int newX) {
            // Unlike scrollContentViewBy, no clamping is applied.
            int oldX = mContentView.getRight();
            int dx = newX - oldX;
            mContentView.offsetLeftAndRight(dx);
            invalidate();
        }

        @Override
        void computeScroll() {
            // Animation steps go through the clamped move. The status is updated once, on the
            // first call after the scroller finishes.
            if (!mCurrentScroller.isFinished()) {
                if (mCurrentScroller.computeScrollOffset()) {
                    int oldX = mContentView.getRight();
                    int x = mCurrentScroller.getCurrX();
                    int dx = x - oldX;
                    scrollContentViewBy(dx);
                    invalidate();
                }
            } else if (mScrolling) {
                updateMenuStatus();
                mScrolling = false;
            }
        }

        /**
         * Determine current status and then either open left menu, partial open,
         * or close the menu.
         */
        @Override
        void completeScrolling() {
            int x = mContentView.getRight();
            if (partialOpenEnabled && mLayoutDelegate.isInPartialOpenArea(x)) {
                internalAnimateOpenMenuPartially();
            } else {
                // Check against the threshold of left menu
                int mLeftMidle = mContentView.getMeasuredWidth() - mMenuWidth / 2;
                if (x <= mLeftMidle) {
                    internalAnimateOpenLeftMenu(false);
                } else {
                    internalSmoothCloseMenu(false, false);
                }
            }
        }
    }

    // LTR = leftToRight, more info see documentation of LayoutDelegate
    private class LeftToRightLayout extends LayoutDelegate {

        void setLeftRightBound(int dx) {
            // Bounds apply to the content's left edge. For example, with a 936 px menu, a
            // rightward drag from closed may move between 0 and 936.
            if (dx > 0) { // Moving Right
                if (mMenuStatus == MENU_RIGHT_OPEN) { // right open
                    mLeftBound = -mMenuWidth; // allows right menu view to fully close
                    mRightBound = 0; // to place mContentView to be the initial position
                } else {
                    mLeftBound = mLeftMenuStart;
                    mRightBound = mLeftMenuEnd; // aka mMenuWidth
                }
            } else { // Moving Left
                if (mMenuStatus == MENU_FULL_OPEN) { // full open
                    mLeftBound = 0;
                    mRightBound = mMenuWidth;
                } else {
                    mLeftBound = -mMenuWidth;
                    mRightBound = 0;
                }
            }
        }

        void layoutMenu(int l, int t, int r, int b) {
            // Lay out menu view, gets drawn under the content view
            mLeftMenuView.layout(mLeftMenuStart, 0, mLeftMenuEnd,
                    mLeftMenuView.getMeasuredHeight());
            // Lay out the right menu if set
            if (mRightMenuView != null) {
                mRightMenuView.layout(mRightMenuStart, 0, mRightMenuEnd,
                        mRightMenuView.getMeasuredHeight());
            }
        }

        @Override
        boolean hitContent(MotionEvent ev) {
            int x = (int) ev.getX(); // notice that this 'x' is *not* scrollX

            if (mSwipeMode == SWIPE_MODE_FULLSCREEN ||
                    mMenuStatus == MENU_FULL_OPEN || mMenuStatus == MENU_RIGHT_OPEN) {
                // Measure relative to content frame... which is moved and sized depending on menu visibility
                return (x > mContentView.getLeft() && x < mContentView.getRight());
            }

            // In bezel mode the left strip always applies, and the right strip only with the right
            // menu enabled.
            if (mRightMenuEnabled) { // Swipe from right side. Only work if right menu enabled
                int rightA = mContentView.getRight();
                int rightB = rightA - mBezelWidth;
                if (x > rightB && x < rightA) {
                    return true;
                }
            }

            // The content only changes the position on x-axis
            int leftA = mContentView.getLeft();
            int leftB = leftA + mBezelWidth;
            return x > leftA && x < leftB;
        }

        /*
         * check swipe and scroller go in correct direction (one for left
         * modality, another for right modality)
         */
        @Override
        boolean isCorrectDirection(int dx) {
            if (mRightMenuEnabled) {
                switch (mMenuStatus) {
                    case MENU_FULL_OPEN:
                        return dx < 0; // left menu open: only closing direction
                    case MENU_RIGHT_OPEN:
                        return dx > 0; // right menu open: only closing direction
                    default:
                        return true;
                }
            } else {
                // && binds before ||. A closed menu accepts only rightward drags, and a fully open
                // one only leftward drags. Any other status accepts both.
                return mMenuStatus != MENU_CLOSED && (dx < 0)
                        || mMenuStatus != MENU_FULL_OPEN && (dx > 0);
            }
        }

        @Override
        boolean isInPartialOpenArea(int checkpoint) {
            return checkpoint >= mPartialOpenStart && checkpoint <= mPartialOpenEnd;
        }

        @Override
        void handleFling(int initialVelocity) {
            if (initialVelocity > 0) { // Moving Right
                // A negative left edge means the right menu is at least partly revealed.
                if (mContentView.getLeft() < 0) {
                    // Right menu is shown. Close it.
                    internalSmoothCloseMenu(false, false);
                } else if (mContentView.getLeft() == 0) { // In close anchor
                    updateMenuStatus();
                } else if (mContentView.getLeft() != mLeftMenuEnd) {
                    // Left menu not yet fully open. Open it.
                    internalAnimateOpenLeftMenu(false);
                } else { // contentView is displaying left drawer
                    updateMenuStatus();
                }
            } else if (initialVelocity < 0) { // moving left
                if (mContentView.getLeft() < 0) {
                    // Right menu is partly shown. Open right menu
                    internalAnimateOpenRightMenu(false);
                } else if (mContentView.getLeft() == 0) { // In close anchor
                    updateMenuStatus();
                } else if (mContentView.getLeft() != mLeftMenuStart) {
                    // Left menu is shown. Close left menu
                    internalSmoothCloseMenu(false, false);
                } else {
                    updateMenuStatus();
                }
            }
        }

        @Override
        void updateMenuStatus() {
            SidebarLayout.this.updateMenuStatus(mContentView.getLeft());
        }

        @Override
        void animateScrollTo(int newX, int duration) {
            int currentX = mContentView.getLeft();
            int dx = newX - currentX;

            // mScrolling is set only when a scroll actually starts. A zero distance updates the
            // status immediately.
            if (dx != 0) {
                mScrolling = true;
                mCurrentScroller.startScroll(currentX, 0, dx, 0, duration);
                invalidate();
            } else {
                updateMenuStatus();
            }
        }

        @Override
        void scrollContentViewBy(int dx) {
            int currentX = mContentView.getLeft();
            // For example, bounds 0..936 with the left edge at 900 cut a dx of 100 down to 36.
            if (dx > 0) {
                if (currentX + dx > mRightBound) {
                    dx = mRightBound - currentX;
                }
            } else {
                if (currentX + dx < mLeftBound) {
                    dx = mLeftBound - currentX;
                }
            }
            mContentView.offsetLeftAndRight(dx);
            invalidate();
        }

        @Override
        void scrollContentViewTo(int newX) {
            int currentX = mContentView.getLeft();
            int dx = newX - currentX;
            mContentView.offsetLeftAndRight(dx);
            invalidate();
        }

        @Override
        void computeScroll() {
            if (!mCurrentScroller.isFinished()) {
                if (mCurrentScroller.computeScrollOffset()) {
                    int oldX = mContentView.getLeft();
                    int x = mCurrentScroller.getCurrX();
                    int dx = x - oldX;
                    // scrollContentViewBy already invalidates.
                    scrollContentViewBy(dx);
                }
            } else if (mScrolling) {
                updateMenuStatus();
                mScrolling = false;
            }
        }

        /**
         * Determine current status and then open the left or right menu,
         * open partially, or close the menu.
         */
        @Override
        void completeScrolling() {
            int x = mContentView.getLeft();
            if (x < 0) { // partially right open
                // The middle of the right menu range, e.g. (144 + 1080) / 2 = 612. A content right
                // edge at or left of it opens the right menu; otherwise the menu closes.
                int mRightMenuMiddle = (mRightMenuStart + mRightMenuEnd) / 2;
                if (mContentView.getRight() <= mRightMenuMiddle) {
                    internalAnimateOpenRightMenu(false);
                } else {
                    internalSmoothCloseMenu(false, false);
                }
            } else if (partialOpenEnabled && mLayoutDelegate.isInPartialOpenArea(x)) {
                internalAnimateOpenMenuPartially();
            } else {
                // Check against the threshold of left menu
                int mLeftMidle = mMenuWidth / 2;
                // The threshold is half the menu width, e.g. 468 for a 936 px menu.
                if (x <= mLeftMidle) {
                    internalSmoothCloseMenu(false, false);
                } else {
                    internalAnimateOpenLeftMenu(false);
                }
            }
        }
    } // end LeftToRightLayout

    static class ContentFrameLayout extends FrameLayout {

        public ContentFrameLayout(Context context) {
            super(context);
        }

        /**
         * Returning true for every event means touches on the content never fall through to this
         * layout's onTouchEvent. The drag code there only runs for gestures that
         * onInterceptTouchEvent has claimed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Consume all touches
            return true;
        }

    }

    private void updateMenuStatus(int x) {
        // Positions are matched exactly in pixels, in the delegate's coordinate: left edge for
        // LTR, right edge for RTL. Any position that is not closed, partial or right-open counts
        // as the left menu fully open.
        if (x == mLeftMenuStart) { // at start. MENU_CLOSED
            mMenuStatus = MENU_CLOSED;
            if (mClosedListener != null) {
                mClosedListener.onClosed();
            }
            if (mDrawerListener != null) {
                mDrawerListener.onDrawerClosed(mLeftMenuView);
            }
            // Both menus are hidden once closed. The drag and open paths make the needed menu
            // visible again before the content moves.
            mLeftMenuView.setVisibility(View.GONE);
            if (mRightMenuView != null) {
                mRightMenuView.setVisibility(View.GONE);
            }
        } else if (x == mPartialOpenPosition) {
            // Current open status
            mMenuStatus = MENU_PARTIAL_OPEN;
            // Re-request the layout
            requestLayout();
            if (mOpenedListener != null) {
                mOpenedListener.onOpened(MENU_PARTIAL_OPEN);
            }
            if (mLeftMenuView.getVisibility() != View.VISIBLE) {
                mLeftMenuView.setVisibility(View.VISIBLE);
            }
        } else if (x == mRightMenuOpenX) { // right menu open
            mMenuStatus = MENU_RIGHT_OPEN;
            if (mOpenedListener != null) {
                mOpenedListener.onOpened(MENU_RIGHT_OPEN);
            }
            if (mDrawerListener != null) {
                mDrawerListener.onDrawerOpened(mRightMenuView);
            }
        } else { // left part open
            mMenuStatus = MENU_FULL_OPEN;
            if (mOpenedListener != null) {
                mOpenedListener.onOpened(MENU_FULL_OPEN);
            }
            if (mLeftMenuView.getVisibility() != View.VISIBLE) {
                mLeftMenuView.setVisibility(View.VISIBLE);
            }
        }
    }

    private Analytics.Dest getAnalyticsDestinationByMenuStatus(int menuStatus) {
        // Closed and right-open statuses both report CUSTOM.
        switch (menuStatus) {
            case MENU_FULL_OPEN:
            case MENU_PARTIAL_OPEN:
            case MENU_LEAVING_PARTIAL:
                return Analytics.Dest.NAVIGATION_SIDEBAR;
            default:
                return Analytics.Dest.CUSTOM;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void toggleMenu(int gravity) {
        // Only the exact LEFT and RIGHT values act; any other gravity is ignored. Any open status
        // counts as open, so toggling either side closes whichever menu is showing.
        if (gravity == Gravity.LEFT) {
            if (mMenuStatus != MENU_CLOSED) {
                closeMenu(gravity);
            } else {
                openMenu(gravity);
            }
        } else if (gravity == Gravity.RIGHT) {
            if (mMenuStatus != MENU_CLOSED) {
                closeMenu(gravity);
            } else {
                openMenu(gravity);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void openMenu(int gravity) {
        if (gravity == Gravity.LEFT) {
            // The left menu opens only when closed. The right menu opens whenever a right view is
            // set, regardless of status or mRightMenuEnabled.
            if (mLeftMenuView != null && mMenuStatus == MENU_CLOSED) {
                mLayoutDelegate.internalAnimateOpenLeftMenu(true);
            }
        } else if (gravity == Gravity.RIGHT) {
            if (mRightMenuView != null) {
                mLayoutDelegate.internalAnimateOpenRightMenu(true);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void closeMenu(int gravity) {
        // Never close in locked mode; with a non-default policy only phones close
        if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED ||
                (mClosePolicy != CLOSE_POLICY_DEFAULT && !SidebarUtil.isPhone(getContext()))) {
            return;
        }

        if (gravity == Gravity.LEFT) {
            if (mLeftMenuView != null && mMenuStatus != MENU_CLOSED) {
                mLayoutDelegate.internalAnimateCloseMenu();
            }
        } else if (gravity == Gravity.RIGHT && mRightMenuView != null) {
            // Closes whenever a right view is set, whatever the status.
            mLayoutDelegate.internalAnimateCloseMenu();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setTrackingEnabled(boolean enabled) {
        Analytics.getInstance().setEnabled(enabled);
    }

    @Override
    public void setSwipeMode(int gravity, int swipeMode) {
        // Gravity is ignored by these setters; both sides share one state.
        if ((swipeMode == SWIPE_MODE_BEZEL) || (swipeMode == SWIPE_MODE_FULLSCREEN)) {
            mSwipeMode = swipeMode;
        } else {
            throw new IllegalArgumentException(
                    "Swipe mode should be either SWIPE_MODE_FULLSCREEN or SWIPE_MODE_BEZEL");
        }
    }

    @Override
    public void setSwipeEnabled(int gravity, boolean enabled) {
        mSwipeEnabled = enabled;
    }

    @Override
    public void setSwipeBezelWidth(int gravity, int widthPixels) {
        mBezelWidth = widthPixels;
    }

    @Override
    public void setShadowWidth(int gravity, int widthPixels) {
        mShadowWidth = widthPixels;
    }

    @Override
    public void setShadow(int gravity, Drawable shadow) {
        mShadowDrawable = shadow;
    }

    @Override
    public void setClosePolicy(int gravity, int closePolicy) {
        // Accepts 0 through CLOSE_POLICY_CUSTOM. partialOpenEnabled is derived from the policy
        // only in the constructor and is not changed here.
        if (closePolicy > CLOSE_POLICY_CUSTOM || closePolicy < 0) {
            throw new IllegalArgumentException(
                    "closePolicy must be within 0 and 3");
        }

        mClosePolicy = closePolicy;
        if (mClosePolicy == CLOSE_POLICY_PARTIAL_REVEAL_LOCKED) {
            // Moves the content by the partial offset relative to its current position. onLayout
            // later places it at mPartialOpenPosition.
            mLayoutDelegate.scrollContentViewBy(mPartialOpenPosition);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isTrackingEnabled() {
        return Analytics.getInstance().isEnabled();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isMenuOpen(int gravity) {
        // Gravity is ignored; any open status counts.
        return mMenuStatus != MENU_CLOSED;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isMenuClosed(int gravity) {
        return mMenuStatus == MENU_CLOSED;
    }

    @Override
    public boolean isSwipeEnabled(int gravity) {
        return mSwipeEnabled;
    }

    @Override
    public boolean isShadowEnabled(int gravity) {
        return mShadowDrawable != null;
    }

    @Override
    public int getClosePolicy(int gravity) {
        return mClosePolicy;
    }

    /**
     * @return The swipeMode of this sidebar
     */
    @Override
    public int getSwipeMode(int gravity) {
        return mSwipeMode;
    }

    /**
     * Is right menu enabled?
     * @return True, if this layout has a right menu/sidebar/drawer.
     */
    @Override
    public boolean isRightMenuEnabled() {
        return mRightMenuEnabled;
    }

    /**
     * Set right side menu enabled state. The right menu view itself is
     * provided via {@link #setRightMenuView}.
     *
     * @param rightMenuEnabled True - enable the right menu, false - disable the right menu.
     */
    @Override
    public void setRightMenuEnabled(boolean rightMenuEnabled) {
        mRightMenuEnabled = rightMenuEnabled;
    }

    @Override
    public void setMenuOpened(int gravity) {
        if (gravity == Gravity.LEFT) {
            // Jumps without animation and updates status, listeners and analytics immediately. The
            // right side also requires mRightMenuEnabled.
            mLayoutDelegate.internalOpenLeftMenu(true);
            if (mLeftMenuView.getVisibility() != View.VISIBLE) {
                mLeftMenuView.setVisibility(View.VISIBLE);
            }
        } else if (gravity == Gravity.RIGHT && mRightMenuEnabled) {
            mLayoutDelegate.internalOpenRightMenu(true);
            if (mRightMenuView != null && mRightMenuView.getVisibility() != View.VISIBLE) {
                mRightMenuView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setMenuClosed(int gravity) {
        // Closes regardless of gravity. It does nothing in locked partial reveal.
        mLayoutDelegate.internalCloseMenu();
    }

    /** Get the contents view. */
    ContentFrameLayout getContentView() {
        return mContentView;
    }

    /** Get the left side menu view. */
    View getLeftMenuView() {
        return mLeftMenuView;
    }

    /**
     * Get the right side menu view.
     * @return The current right side menu/drawer view
     */
    View getRightMenuView() {
        return mRightMenuView;
    }

    /**
     * Provides an interface for getting called back when a menu has
     * finished opening.
     *
     * This callback is invoked on any open action.
     */
    public interface OnOpenedListener {

        /**
         * @param menuStatus One of {@link #MENU_FULL_OPEN}, {@link #MENU_PARTIAL_OPEN}, {@link #MENU_RIGHT_OPEN}
         */
        void onOpened(int menuStatus);
    }

    /**
     * The same as {@link OnOpenedListener} with the closing
     * equivalent.
     *
     * This callback is invoked on any close action.
     */
    public interface OnClosedListener {

        void onClosed();
    }

}
