package com.yahoo.yadsdk.view;

import static com.yahoo.yadsdk.Constants.LogSensitivity.WHOLE_WORLD;
import static com.yahoo.yadsdk.Constants.LogSensitivity.YAHOO_SENSITIVE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.WebViewUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.util.YSmartAdSettings;

import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Adds and removes views and windows, so its methods are expected to run on the UI thread, like
 * any Android view code; each native state change is followed by a javascript: call so the
 * creative's mraid state tracks mMRAIDState.
 */
public class YMRAIDWebView extends YWebView {

    /**
     * Last window-focus value passed to dispatchWindowFocusChanged.
     */
    private boolean isViewable;
    /**
     * Height in pixels recorded at the first simple expand call made while LOADING or DEFAULT with
     * a non-zero height; stays 0 until then and is not reset here.
     */
    private int originalHeight = 0;
    /**
     * Set by applyOrientationLock whenever the activity orientation was not fixed; closeView
     * restores requestedOrientation only when this is true.
     */
    private boolean orientationLocked;

    /**
     * Activity orientation read by checkOrientationProperties before an expand; isOrientationFixed
     * reads this field, and closeView restores it after an expand.
     */
    private int requestedOrientation;
    /**
     * Created on the first intercepted URL and reused for every network-availability check.
     */
    private YNotificationReceiver notificationReceiver = null;
    FrameLayout expandContainer = null;   //FrameLayout for expanding the ad and to store transparent background in case of resize.
    /**
     * Built on the first expand or resize and reused across repeated resizes; released in
     * restoreWindowAfterExpand.
     */
    private ImageView closeButton;
    /**
     * Taken from the resize JSON, default true; enables FLAG_LAYOUT_NO_LIMITS, turns off on-screen
     * clamping in showResizedWindow, and tells restoreWindowAfterExpand to clear that flag again.
     */
    private boolean allowOffScreen;
    /**
     * Pixel width for the expanded view, or MATCH_PARENT (-1) to fill; after expandModal it is
     * replaced by the maximum width in pixels so the size report carries a real number.
     */
    private int expandWidth = 0;    //expand width
    private int expandHeight;       //expand height
    /**
     * True from the moment showResizedWindow adds the container to the window until
     * restoreWindowAfterExpand; decides whether a resize builds a new container and close button
     * or reuses them.
     */
    private boolean isResized = false;

    /**
     * Built lazily by initW3cKeyMap on the first recurrence key lookup.
     */
    private Map<String, String> w3cKeyMap;
    /**
     * Built lazily by initCalendarKeyMap on the first calendar key lookup.
     */
    private Map<String, String> calendarKeyMap;

    /**
     * Null when the single-argument constructor is used; only setVideoCapableWebChromeClient
     * checks for null, the event calls receive it as is.
     */
    private YAd ad;

    public YMRAIDWebView(Context context) {
        super(context);
        // The state is set before initialize so that anything it triggers already sees LOADING.
        mMRAIDState = Constants.MRAID_STATE.LOADING;
        initialize();
    }

    public YMRAIDWebView(Context context, AttributeSet attrs, YAd ad,
                         boolean isGettingPreLoaded) {
        super(context, attrs);
        mMRAIDState = Constants.MRAID_STATE.LOADING;
        this.ad = ad;
        // Must be assigned before initialize, which reads it to choose render priority and cache
        // mode.
        mIsGettingPreLoaded = isGettingPreLoaded;
        initialize();
    }

    @Override
    public void setVideoCapableWebChromeClient(VideoCapableWebChromeClient client) {
        // After the parent stores the client, the ad is handed to mVideoCapableWebChromeClient,
        // but only when this view was built with an ad.
        super.setVideoCapableWebChromeClient(client);
        if (ad != null) {
            mVideoCapableWebChromeClient.setYAd(ad);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initialize() {
        super.initialize();

        // Lets creative JavaScript open new windows without a user gesture, together with
        // multiple-window support below.
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(true);

        // A preloaded ad gets high render priority and prefers cached content, falling back to the
        // network only when the cache misses.
        if (mIsGettingPreLoaded) {
            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Transparent background so that the creative's own transparency shows through inside the
        // YAdView.
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.VISIBLE);
        setClickable(true);
        // Disabling the scroll container keeps the window from resizing this view when a soft
        // keyboard appears.
        setScrollContainer(false);

        WebViewUtils.setDownloadListener(this, getContext());
        // All page-finished, resource and navigation callbacks go to the inner client, which
        // drives the MRAID bridge.
        setWebViewClient(new YMRAIDWebViewClient());

        // Store current in order to look for rotations.
        currentOrientation = getContext().getResources().getConfiguration().orientation;
    }

    public Constants.MRAID_STATE getMRAIDState() {
        return mMRAIDState;
    }

    /**
     * Turns window-focus changes into mraid.setViewable calls and pauses or resumes an expanded
     * view. Viewable is true only with focus, VISIBLE visibility, and either the EXPANDED state or
     * the DEFAULT state with a visible parent YAdView. Any exception in the inner block, such as a
     * parent that is missing or not a YAdView, reports false; the outer catch keeps an exception
     * from escaping.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void dispatchWindowFocusChanged(boolean hasWindowFocus) {
        YAdLog.i("yadsdk_log", "YMRAIDWebView::dispatchWindowFocusChanged: " + hasWindowFocus, YAHOO_SENSITIVE);
        try {
            super.dispatchWindowFocusChanged(hasWindowFocus);
            // Recorded before any JavaScript runs, so isViewable always reflects the latest focus
            // event.
            isViewable = hasWindowFocus;
            if (!isViewable) {
                loadUrl("javascript:mraid.setViewable(\"false\")");
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");
            }

            if (isViewable && (getVisibility() == View.VISIBLE)) {
                try {
                    // An expanded view is also resumed when focus returns, matching the onPause
                    // done when focus is lost; onPause and onResume are only called on API 11 and
                    // above.
                    if (mMRAIDState == Constants.MRAID_STATE.EXPANDED) {
                        loadUrl("javascript:mraid.setViewable(\"true\")");
                        if (Build.VERSION.SDK_INT >= 11) {
                            onResume();
                        }
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:true");
                    } else if (mMRAIDState == Constants.MRAID_STATE.DEFAULT) {
                        // In the default state the ad is viewable only if its parent YAdView is
                        // visible; this cast throws if the parent is null or of another type,
                        // which the catch below turns into viewable false.
                        if (((YAdView) this.getParent()).getVisibility() == View.VISIBLE) {
                            loadUrl("javascript:mraid.setViewable(\"true\")");
                            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:true");
                        } else {
                            loadUrl("javascript:mraid.setViewable(\"false\")");
                            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");
                        }
                    } else {
                        loadUrl("javascript:mraid.setViewable(\"false\")");
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");
                    }
                } catch (Exception ex) {
                    YAdLog.w("yadsdk_log", "YMRAIDWebViewClient: The ADView is not attached to a layout or ViewGroup."
                            + "Setting viewable to false...", YAHOO_SENSITIVE, ex);
                    loadUrl("javascript:mraid.setViewable(\"false\")");
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");
                }
            } else {
                loadUrl("javascript:mraid.setViewable(\"false\")");
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");

                // Only an expanded view is paused on focus loss; an inline view keeps running.
                if ((mMRAIDState == Constants.MRAID_STATE.EXPANDED)
                        && (Build.VERSION.SDK_INT >= 11)) {
                    onPause();
                }
            }
        } catch (Exception ex) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Some problem occured while handling "
                    + "dispatchWindowFocusChanged...", YAHOO_SENSITIVE, ex);
        }
    }


    @Override
    protected void changeStateAndMakeVisible() {
        //Only the first change out of the LOADING state makes the view visible.
        if (mMRAIDState == Constants.MRAID_STATE.LOADING) {
            super.changeStateAndMakeVisible();
            mMRAIDState = Constants.MRAID_STATE.DEFAULT;
        }
    }

    @Override
    protected void handlePageFinished(WebView webView) {
        try {
            // compareAndSet flips the pending flag from true to false atomically, so the load
            // handling below runs at most once per pending flag even if onPageFinished fires
            // several times, for example for redirects.
            if (mIsAdLoadedNotificationPending.compareAndSet(true, false)) {
                super.handlePageFinished(webView);
                // Tells the creative it is placed inline; an expand later switches its state but
                // not this placement type.
                loadUrl("javascript:mraid.setPlacementType(\"inline\")");
                // A normal load moves to DEFAULT, shows the view and schedules the ad-drawn
                // notification after PAGE_FINISHED_LOADING_POST_DELAYED_MILLIS; a preloaded ad
                // stays in LOADING instead.
                if (!mIsGettingPreLoaded) {
                    changeStateAndMakeVisible();
                    mIsAdDrawnNotificationPending = true;
                    // The null check keeps a second runnable from being posted while one already
                    // exists.
                    if (mAdDrawnNotificationRunnable == null) {
                        mAdDrawnNotificationRunnable = new AdDrawnNotificationRunnable();
                        postDelayed(mAdDrawnNotificationRunnable, Constants.Defaults.PAGE_FINISHED_LOADING_POST_DELAYED_MILLIS);
                    }
                } else {
                    // For a preloaded ad both the JS state and mMRAIDState are forced back to
                    // loading, and invokeCallback reports the finished load without making the
                    // view visible.
                    loadUrl("javascript:mraid.setState(\"loading\")");
                    YAdLog.i("yadsdk_log", "YMRAIDWebView: Setting MRAID state to LOADING!!!", YAHOO_SENSITIVE);
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Setting MRAID state to LOADING!!!");
                    mMRAIDState = Constants.MRAID_STATE.LOADING;
                    invokeCallback();
                }
            } else {
                YAdLog.w("yadsdk_log", "YMRAIDWebView: Ad loaded already!", YAHOO_SENSITIVE);
            }
        } catch (Exception ex) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Exception while handling pageFinished...", YAHOO_SENSITIVE, ex);
        }
    }

    /**
     * Builds a two-button dialog on the activity context; the same listener is used for both
     * buttons and tells them apart by the which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    protected AlertDialog.Builder createConfirmationDialog(String titile, String msg, DialogInterface.OnClickListener okListner) {
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this.getActivityContext());
        confirmationDialog.setTitle(titile);
        // Not cancelable, so back or an outside tap does not dismiss it and the listener always
        // gets one of the two buttons.
        confirmationDialog.setCancelable(false);
        confirmationDialog.setMessage(msg);
        confirmationDialog.setPositiveButton("Confirm", okListner);
        confirmationDialog.setNegativeButton("Cancel", okListner);

        return confirmationDialog;
    }

    /**
     * Handles the creative's reply to mraid.getSDKExpandProperties: a comma list of height, width
     * and useCustomClose. It runs only from DEFAULT or RESIZED, with an activity context and
     * orientation properties the activity can honour. It then sizes and shows the expanded view,
     * sends the expanded state and size to JavaScript, and sets EXPANDED.
     */
    private void expandWithProperties(String value) {
        YAdLog.i("yadsdk_log", "YMRAIDWebView: Expand Properties String:" + value, YAHOO_SENSITIVE);

        //Proceed only when the state is default or resized
        if (mMRAIDState != Constants.MRAID_STATE.DEFAULT && mMRAIDState != Constants.MRAID_STATE.RESIZED) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Cannot expand from MRAID state: " + mMRAIDState, YAHOO_SENSITIVE);
            return;
        }

        // The activity context is required because expansion adds a window through the activity's
        // WindowManager and may change its requested orientation.
        Context context = null;
        try {
            context = getActivityContext();
        } catch (Throwable t) {
            if (context == null) {
                YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get ActivityContext. Ignoring expand...", YAHOO_SENSITIVE);
                return;
            }
        }

        if (context == null) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get ActivityContext. Ignoring expand...", YAHOO_SENSITIVE);
            return;
        }

        //if not honored, decide not to expand
        if (!checkOrientationProperties(context)) {
            YAdLog.i("yadsdk_log", "YMRAIDWebView: Discarding expand - orientation properties not honored  ", WHOLE_WORLD);
            return;
        }

        // Example: "300px,320px,false" gives height "300px", width "320px" and useCustomClose
        // "false"; "px" is stripped before parsing.
        String[] expandProperties = value.split(",");

        // maxSize is read as {width, height} in dip, since it is converted with convertDipToPixels
        // and index 0 bounds the width while index 1 bounds the height.
        int[] maxSize = getMaxSize();
        try {
            //expand height
            expandHeight = MiscUtils.convertDipToPixels(Integer.parseInt(expandProperties[0].replaceAll("px", "")), getContext());
            // A height of 0 or one above the maximum falls back to MATCH_PARENT. Example: with a
            // maximum height of 480 dip, a requested 600 becomes MATCH_PARENT, while 300 is kept
            // as 300 dip in pixels.
            if (expandHeight == 0 || expandHeight > MiscUtils.convertDipToPixels(maxSize[1], getContext())) {
                expandHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        } catch (Exception exception) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Height for expansion is not a valid integer! Using Default:WRAP_CONTENT", YAHOO_SENSITIVE, exception);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Height for expansion is not a valid integer! Using Default:WRAP_CONTENT");
            expandHeight = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        try {
            //expand width
            expandWidth = MiscUtils.convertDipToPixels(Integer.parseInt(expandProperties[1].replaceAll("px", "")), getContext());
            // Same rule for the width, bounded by maxSize[0].
            if (expandWidth == 0 || expandWidth > MiscUtils.convertDipToPixels(maxSize[0], getContext())) {
                expandWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        } catch (Exception exception) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Width for expansion is not a valid integer! Using Default:FILL_PARENT", YAHOO_SENSITIVE, exception);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Width for expansion is not a valid integer! Using Default:FILL_PARENT");
            expandWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        boolean useCustomClose = false;
        try {
            // parseBoolean gives true only for "true" in any letter case and false for anything
            // else; an exception here can only come from a missing third item, and then the SDK
            // close button is used.
            useCustomClose = Boolean.parseBoolean(expandProperties[2]);
        } catch (Exception exception) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: UseCustomClose for expansion is not a valid integer! Putting a close button!!!", YAHOO_SENSITIVE, exception);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: UseCustomClose for expansion is not a valid integer! Putting a close button!!!");
        }

        YAdLog.w("yadsdk_log", "YMRAIDWebView: Close button required from sdk:" + !useCustomClose, YAHOO_SENSITIVE);
        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Close button required from sdk:" + !useCustomClose);

        try {
            // Only from DEFAULT is the view still inside its YAdView, so only then is the parent
            // captured into mYAdView and switched to its landing-page mode; from RESIZED, mYAdView
            // was already set by the resize.
            if (mMRAIDState == Constants.MRAID_STATE.DEFAULT) {
                YAdLog.i("yadsdk_log", "YMRAIDWebView: Activity configured with orientation before Expand: "
                        + requestedOrientation, YAHOO_SENSITIVE);
                mYAdView = (YAdView) this.getParent();
                mYAdView.transitionToLandingPage();
                mYAdView.setChildWebView(this);
            }

            // The orientation lock is applied before the view is shown so the expanded layout
            // appears in its final orientation.
            applyOrientationLock(context);

            // expandModal must see MATCH_PARENT still in expandWidth and expandHeight to fill the
            // window; the values are replaced by pixel sizes only after it returns.
            expandModal(useCustomClose, mYAdView, context);

            // The JS state is changed before the size report so that size-change listeners in the
            // creative already see the expanded state.
            loadUrl("javascript:mraid.setState(\"expanded\");");

            // MATCH_PARENT is converted to the maximum size in pixels, so that the size posted to
            // the creative is a real width and height rather than -1.
            if (expandHeight == FrameLayout.LayoutParams.MATCH_PARENT) {
                expandHeight = MiscUtils.convertDipToPixels(maxSize[1], getContext());
            }

            if (expandWidth == FrameLayout.LayoutParams.MATCH_PARENT) {
                expandWidth = MiscUtils.convertDipToPixels(maxSize[0], getContext());
            }
            //send after the height and width is ready, sending the max window size
            loadUrl("javascript:mraid._postSizeChange(" + MiscUtils.convertPixelsToDip(expandWidth, getContext())
                    + "," + MiscUtils.convertPixelsToDip(expandHeight, getContext()) + ");");
            // The native state becomes EXPANDED only after every step above has succeeded; an
            // exception leaves the previous state.
            mMRAIDState = Constants.MRAID_STATE.EXPANDED;

            // Reports an "adlp" event for this ad through MiscUtils once the expansion is
            // complete.
            MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
            YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mMRAIDState, YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Current MRAID state:" + mMRAIDState);
        } catch (Exception exception) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while expanding Ad:" + exception.getMessage(), YAHOO_SENSITIVE, exception);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Some thing wrong happened while expanding Ad:" + exception.getMessage());
        }
    }

    /**
     * Sets the activity orientation for an expanded ad, but only when the activity's own
     * orientation (read earlier into requestedOrientation) is not fixed. With no forced
     * orientation and rotation disallowed, it locks to the current orientation. With a forced
     * orientation that the activity does not already request, it locks to it; if rotation is
     * allowed it uses the sensor variant, so either side of that orientation is possible.
     */
    @SuppressLint("InlinedApi")
    void applyOrientationLock(Context expandContext) {

        if (!isOrientationFixed(expandContext)) {

            // With no forced orientation and rotation allowed, nothing is changed here, yet
            // orientationLocked is still set below.
            if (mMRAIDForceOrientation == MRAID_FORCE_ORIENTATION.NONE) {
                //lock to the current orientation when orientation change is not allowed.
                if (!allowOrientationChange) {
                    int currentOrientation = expandContext.getResources().getConfiguration().orientation;
                    YAdLog.v("yadsdk_log", "YMRAIDWebView: No Expanded ad rotation and locking to cuurent orientation:"
                            + currentOrientation, YAHOO_SENSITIVE);
                    switch (currentOrientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            updateOrientationAndDimensions(expandContext, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            updateOrientationAndDimensions(expandContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                    }
                }
            } else if (mMRAIDForceOrientation == MRAID_FORCE_ORIENTATION.PORTRAIT) {
                // The cast assumes the context is an Activity, as getActivityContext provides; a
                // request already equal to PORTRAIT is left alone.
                if (((Activity) expandContext).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    YAdLog.i("yadsdk_log", "YMRAIDWebView: Locking the orientation to Portrait", YAHOO_SENSITIVE);
                    //if orientation change is allowed, let the sensor pick either portrait direction
                    updateOrientationAndDimensions(expandContext, allowOrientationChange ? (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (mMRAIDForceOrientation == MRAID_FORCE_ORIENTATION.LANDSCAPE) {
                if (((Activity) expandContext).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    YAdLog.i("yadsdk_log", "YMRAIDWebView: Locking the orientation to Landscape", YAHOO_SENSITIVE);
                    //if orientation change is allowed, let the sensor pick either landscape direction
                    updateOrientationAndDimensions(expandContext, allowOrientationChange ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            // Marks that closeView may need to restore requestedOrientation; it compares the
            // current request with the saved one before doing so.
            orientationLocked = true;
        }
    }

    /**
     * Returns false when the activity's orientation is fixed and contradicts a forced orientation
     * from the creative, after sending CANT_FORCE_ORIENTATION to JavaScript. Calling it also
     * refreshes requestedOrientation, which isOrientationFixed and closeView rely on, so it has to
     * run before either.
     */
    @SuppressLint("InlinedApi")
    private boolean checkOrientationProperties(Context expandContext) {
        requestedOrientation = ((Activity) expandContext).getRequestedOrientation();

        if (isOrientationFixed(expandContext)) {

            MRAID_FORCE_ORIENTATION activityOrientation = MRAID_FORCE_ORIENTATION.NONE;
            // The six fixed values fold into two groups. Example: an activity fixed to
            // REVERSE_LANDSCAPE counts as LANDSCAPE, so a creative forcing PORTRAIT is rejected,
            // while one forcing LANDSCAPE or NONE passes.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                activityOrientation = MRAID_FORCE_ORIENTATION.PORTRAIT;
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                activityOrientation = MRAID_FORCE_ORIENTATION.LANDSCAPE;
            }

            //if not same, return false
            if (mMRAIDForceOrientation != MRAID_FORCE_ORIENTATION.NONE && activityOrientation != mMRAIDForceOrientation) {
                YAdLog.v("yadsdk_log", "YMRAIDWebView: App and MRAID force orientation are not same - ", YAHOO_SENSITIVE);
                sendErrorToJS(Constants.MRAIDErrorCodes.CANT_FORCE_ORIENTATION, "orientationProperties");
                return false;
            }
        }
        return true;
    }

    /**
     * Tests the requestedOrientation field, not the passed context, so it reflects the value last
     * stored by checkOrientationProperties; sensor and unspecified modes other than the two sensor
     * variants count as not fixed.
     */
    @SuppressLint("InlinedApi")
    private boolean isOrientationFixed(Context expandContext) {
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /**
     * Moves this view into a new full-window container and shows it. In the DEFAULT state the view
     * is removed from the YAdView. In the RESIZED state the resize window is torn down first,
     * which also nulls expandContainer before a new one is made. A MATCH_PARENT height fills the
     * window; otherwise the view is centered at expandWidth by expandHeight pixels. The close
     * button is added before the container goes into the window.
     */
    private void expandModal(boolean useCustomClose, YAdView adView, Context context) throws Exception {
        if (adView == null) {
            YAdLog.e("yadsdk_log", "YMRAIDWebView: YAdView is null!!!", YAHOO_SENSITIVE);
            return;
        }

        YAdLog.i("yadsdk_log", "YMRAIDWebView: expandModal called with height: " + expandHeight
                + " , width: " + expandWidth + " , useCustomClose: " + useCustomClose, YAHOO_SENSITIVE);

        // The else-if condition is the negation of the first one, so exactly one branch runs.
        if (mMRAIDState != Constants.MRAID_STATE.RESIZED) {
            adView.removeView(this);
        } else if (mMRAIDState == Constants.MRAID_STATE.RESIZED) {
            //if it is a resized view, remove it from the window
            restoreWindowAfterExpand(context, true);
        }

        //initialize and create the view that fills the entire screen
        expandContainer = new YExpandedFrameLayout(context);
        FrameLayout.LayoutParams params = null;
        // Only the height decides between filling and centering; with a fixed height and a
        // MATCH_PARENT width the view is centered at full width.
        if (expandHeight == FrameLayout.LayoutParams.MATCH_PARENT) {
            YAdLog.i("yadsdk_log", "YMRAIDWebView: expanded height as match parent, cannot centre the ad...", YAHOO_SENSITIVE);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                    .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        } else {
            YAdLog.i("yadsdk_log", "YMRAIDWebView: expanded height as not match parent, try centring the ad...", YAHOO_SENSITIVE);
            params = new FrameLayout.LayoutParams(expandWidth, expandHeight, Gravity.CENTER);
        }

        expandContainer.addView(this, params);
        // The close button always sits at the top right for an expand, and closeOnClick false
        // makes a tap close as an expand rather than a resize.
        addCloseButton(context, useCustomClose, false, "top-right");

        // Adding the container to the window must follow adding its children, or the close button
        // would not be part of the first layout.
        addExpandedViewToWindow(context);

        // The listener is read from mYAdView, which expandWithProperties or a previous resize set;
        // the old state passed is the one before EXPANDED is assigned.
        YAdViewListener adViewListener = mYAdView.getListener();
        if (adViewListener != null) {
            adViewListener.onStateChanged(mYAdView, mMRAIDState, Constants.MRAID_STATE.EXPANDED);
        }
    }

    /**
     * Adds expandContainer as a full-screen, centered window through the activity's WindowManager,
     * covering the activity including its status bar.
     */
    void addExpandedViewToWindow(Context context) {
        YAdLog.i("yadsdk_log", "YMRAIDWebView: Adding the expanded ad to the window!!!", YAHOO_SENSITIVE);
        WindowManager wndManager = ((Activity) context).getWindow().getWindowManager();
        WindowManager.LayoutParams wnd = new WindowManager.LayoutParams();
        wnd.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wnd.height = WindowManager.LayoutParams.MATCH_PARENT;
        wnd.width = WindowManager.LayoutParams.MATCH_PARENT;
        wnd.gravity = Gravity.CENTER;

        wndManager.addView(expandContainer, wnd);
    }

    /**
     * Handles mraid close and close-button taps. From EXPANDED or RESIZED it returns the view to
     * the YAdView, restores orientation and window flags, restarts the ad view's timers, and
     * reports DEFAULT with the ad view's size in dip. From DEFAULT it hides the ad and dismisses
     * the YAdView as a user close. The resized flag only selects which window flags
     * restoreWindowAfterExpand clears: true for a resize, false for an expand.
     */
    void closeView(boolean resized) {
        try {
            YAdLog.i("yadsdk_log", "YMRAIDWebView: Closing the view : Current MRAID state:" + mMRAIDState, YAHOO_SENSITIVE);
            //handle close depending on the state
            if (mMRAIDState == Constants.MRAID_STATE.EXPANDED || mMRAIDState == Constants.MRAID_STATE.RESIZED) {
                //Proceed only if not null
                if (expandContainer != null && mYAdView != null) {
                    //Pause while the view is moved back to the ad view
                    if (Build.VERSION.SDK_INT >= 11) {
                        // The view is paused while it is detached and reattached, and resumed at
                        // the end once the new state has been sent; both calls are limited to API
                        // 11 and above.
                        onPause();
                    }

                    Context context = getActivityContext();
                    if (context == null) {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get ActivityContext. Ignoring close...", YAHOO_SENSITIVE);
                        return;
                    }

                    // Compares the activity's current request with the one saved before the
                    // expand, so the orientation is only reset when the ad's lock actually changed
                    // it.
                    int currentOrientation = ((Activity) context).getRequestedOrientation();

                    if (requestedOrientation != currentOrientation
                            && orientationLocked) {

                        YAdLog.v("yadsdk_log", "YMRAIDWebView: Expanded Orientation :" + currentOrientation
                                + "orientation before expand - " + requestedOrientation, YAHOO_SENSITIVE);
                        updateOrientationAndDimensions(context, requestedOrientation);
                    }

                    // The container must leave the window before this view is added back to the
                    // YAdView, since a view can have only one parent.
                    restoreWindowAfterExpand(context, resized);

                    // Resets the layout params, because the expand or resize gave this view the
                    // params of the container it was in.
                    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    setScrollContainer(false);
                    setVerticalScrollBarEnabled(false);
                    setHorizontalScrollBarEnabled(false);
                    // Added at the end of the YAdView's child list.
                    mYAdView.addView(this);

                    YAdViewListener adViewListener = mYAdView.getListener();
                    if (adViewListener != null) {
                        adViewListener.onStateChanged(mYAdView, mMRAIDState, Constants.MRAID_STATE.DEFAULT);
                    }

                    // Clears the child web view registered when the expand or resize began and
                    // leaves landing-page mode before restarting the ad view's auto-disappear and
                    // auto-refresh timers.
                    mYAdView.setChildWebView((WebView) null);
                    mYAdView.onLandingPage = false;
                    mYAdView.startAutoDisappearTimer();
                    mYAdView.startAutoRefreshTimer();

                    //tell the ad view that it has the focus again
                    mYAdView.dispatchWindowFocusChanged(true);

                    // The size sent is the YAdView's current size in pixels converted to dip, so
                    // the creative learns its inline size again.
                    loadUrl("javascript:mraid.setState(\"default\");" +
                            "mraid._postSizeChange(" + MiscUtils.convertPixelsToDip(mYAdView.getWidth(), mContext) + "," + (MiscUtils.convertPixelsToDip(mYAdView.getHeight(), mContext)) + ");");

                    mMRAIDState = Constants.MRAID_STATE.DEFAULT;

                    YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mMRAIDState, YAHOO_SENSITIVE);
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Current MRAID state:" + mMRAIDState);
                    if (Build.VERSION.SDK_INT >= 11) {
                        onResume();
                    }

                    // Dropping the reference makes the next expand from DEFAULT read the parent
                    // afresh.
                    mYAdView = null;

                } else {
                    YAdLog.e("yadsdk_log", "YMRAIDWebView: Frame layout or YAdView is null. Invalid state"
                            + expandContainer + ",," + mYAdView, YAHOO_SENSITIVE);
                }
            } else if (mMRAIDState == Constants.MRAID_STATE.DEFAULT) {
                // Closing an inline ad hides it: the creative is told first, then the view is gone
                // and the parent is dismissed with VIEW_DISMISS_BY_USER_CLOSE.
                loadUrl("javascript:mraid.setState(\"hidden\")");
                setVisibility(View.GONE);
                YAdView parentAdView = (YAdView) this.getParent();
                parentAdView.dismissView(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_USER_CLOSE);
                YAdViewListener adViewListener = parentAdView.getListener();
                if (adViewListener != null) {
                    // The listener receives DEFAULT as the old state because mMRAIDState is
                    // changed only afterwards.
                    adViewListener.onStateChanged(parentAdView, mMRAIDState, Constants.MRAID_STATE.HIDDEN);
                }
                mMRAIDState = Constants.MRAID_STATE.HIDDEN;
                YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mMRAIDState, YAHOO_SENSITIVE);
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Current MRAID state:" + mMRAIDState);
            } else {
                // LOADING and HIDDEN states reach this branch and nothing changes.
                YAdLog.e("yadsdk_log", "YMRAIDWebView: Encountered an invalid state while honoring a close() call!", YAHOO_SENSITIVE);
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Encountered an invalid state while honoring a close() call!");
            }
        } catch (Exception exception) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while closing the AD..." + exception.getMessage(), YAHOO_SENSITIVE, exception);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Some thing wrong happened while closing the AD..." + exception.getMessage());
        }
    }


    //removes the container from the window and clears the window flags set for resize or expand
    private void restoreWindowAfterExpand(Context context, boolean resized) throws Exception {

        // Tears down the expand or resize container. The window view is removed only if it is
        // still attached, the web view is detached from it, window flags are cleared, the close
        // button is released, and expandContainer is set to null, so the caller must re-add this
        // view to a parent.
        Window window = ((Activity) context).getWindow();
        WindowManager windowManager = window.getWindowManager();

        // getParent is non-null only while the container is attached to the window, which avoids
        // removing a view the WindowManager no longer holds.
        if (expandContainer.getParent() != null) {
            windowManager.removeView(expandContainer);
        }

        expandContainer.removeView(this);

        //clear flags
        if (resized) {
            // Clears the three flags a resize uses so that the activity window is focusable and
            // touch-modal again.
            YAdLog.v("yadsdk_log", "YMRAIDWebView: Clearing resize flags", YAHOO_SENSITIVE);
            //when resize is closed, clear the flags
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            // FLAG_LAYOUT_NO_LIMITS is cleared only when the last resize had allowed off-screen
            // placement.
            if (allowOffScreen) {
                YAdLog.v("yadsdk_log", "YMRAIDWebView: Clearing allowOffScreen flags", YAHOO_SENSITIVE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            YAdLog.v("yadsdk_log", "YMRAIDWebView: Clearing expand flags", YAHOO_SENSITIVE);
            // FLAG_FULLSCREEN is left alone when MiscUtils reports the activity itself as full
            // screen, so an app's own full-screen mode survives the close.
            if (!MiscUtils.isActivityInFullScreenMode(context)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // Reset here so that the next resize builds a new container and close button.
        isResized = false;

        // The button is detached and its bitmap recycled through MiscUtils, then the field is
        // cleared so a later expand or resize creates a new one.
        if (closeButton != null) {
            expandContainer.removeView(closeButton);
            //recycle the bitmap
            MiscUtils.recycleBitmap(closeButton);
            closeButton = null;
        }

        expandContainer = null;
    }

    /**
     * Shows the ad in a non-modal window at the requested size. x carries the height and y the
     * width, as the caller passes them, both in dip; offX and offY shift the window from the
     * view's current position. The first resize moves this view into a new container; later ones
     * reuse it. The final rectangle, read from getUpdatedPosition, is reported to JavaScript along
     * with the RESIZED state.
     */
    void resizeNonModal(int x, int y, int offX, int offY, String customClosePosition, YAdView adView) {
        if (adView == null) {
            YAdLog.e("yadsdk_log", "YMRAIDWebView: YAdView is null!!!", YAHOO_SENSITIVE);
            return;
        }

        // The ad view enters landing-page mode and registers this view as its child before
        // anything moves.
        adView.transitionToLandingPage();
        adView.setChildWebView(this);

        Context context = getActivityContext();
        if (context == null) {
            YAdLog.e("yadsdk_log", "YMRAIDWebView: activityContext is null!!!", YAHOO_SENSITIVE);
            return;
        }

        YAdLog.d("yadsdk_log", "YMRAIDWebView: resizeNonModal called with height: " + x
                + " , width: " + y + "offX = " + offX + " , offY = " + offY + " , isAllowOffScreen: "
                + allowOffScreen + " , customCloseposition = " + customClosePosition, YAHOO_SENSITIVE);

        // When not yet resized, the current position is read before the view leaves the YAdView,
        // while its on-screen location is still valid.
        int[] currentPosition = null;
        //if already not resized, frame layout is not yet provisioned.
        if (!isResized) {
            currentPosition = getCurrentPosition(isResized);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            //remove the view from adview, add it to new frame layout
            adView.removeView(this);

            // A plain FrameLayout is used for resize, unlike the YExpandedFrameLayout built for
            // expand.
            expandContainer = new FrameLayout(context);
            expandContainer.addView(this, params);
        } else {
            // On a repeat resize the position comes from the window already showing the resized
            // ad.
            currentPosition = getCurrentPosition(isResized);
        }

        //show the close button
        addCloseButton(context, true, true, customClosePosition);

        //show resized window
        showResizedWindow(context, x, y, offX, offY, currentPosition);

        //change the listener
        YAdViewListener adViewListener = adView.getListener();
        if (adViewListener != null) {
            adViewListener.onStateChanged(adView, mMRAIDState, Constants.MRAID_STATE.RESIZED);
        }

        //set the resized position
        setCurrentPosition(isResized);
        // Index 2 is sent as the width and index 3 as the height, matching the order of the
        // posOnWindow values written in showResizedWindow.
        currentPosition = getUpdatedPosition();

        loadUrl("javascript:mraid.setState(\"resized\");" +
                "mraid._postSizeChange(" + currentPosition[2] + "," + (currentPosition[3]) + ");");

        // The RESIZED state is set after the listener call above, so the listener sees the
        // previous state as the old value.
        mMRAIDState = Constants.MRAID_STATE.RESIZED;
        YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mMRAIDState, YAHOO_SENSITIVE);
        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Current MRAID state:" + mMRAIDState);
    }

    /**
     * Adds or re-adds expandContainer as an application sub-panel window positioned from the
     * top-left. Width and height are converted from dip; x and y are the current position in dip
     * converted to pixels plus the offsets, which are added unconverted. Unless off-screen
     * placement is allowed, each edge is clamped into maxSize. The final rectangle is stored in
     * dip in posOnWindow as x, y, width and height.
     */
    void showResizedWindow(Context context, int height, int width, int offX, int offY, int[] currentPosition) {
        Window window = ((Activity) context).getWindow();
        WindowManager windowManager = window.getWindowManager();

        // A sub-panel window sits above the activity's window.
        WindowManager.LayoutParams wnd = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        int[] maxSize = getMaxSize();

        // Not focusable and not touch-modal, so touches outside the resized ad reach the app
        // underneath and the ad does not take keyboard focus.
        wnd.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        if (allowOffScreen) {
            wnd.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        wnd.height = MiscUtils.convertDipToPixels(height, mContext);
        wnd.width = MiscUtils.convertDipToPixels(width, mContext);

        wnd.x = MiscUtils.convertDipToPixels(currentPosition[0], mContext) + offX;
        wnd.y = MiscUtils.convertDipToPixels(currentPosition[1], mContext) + offY;

        // Example of clamping on the right: maxSize width 320 dip, position x 200 dip, width 150
        // dip, offX 0; 200 + 150 = 350 exceeds 320, so x becomes 320 - 150 = 170 dip in pixels. A
        // negative left edge is set to 0. The vertical checks work the same way with the height.
        if (!allowOffScreen) {
            if (MiscUtils.convertDipToPixels(currentPosition[0] + width, mContext) + offX > MiscUtils.convertDipToPixels(maxSize[0], mContext)) {
                YAdLog.d("yadsdk_log", "YMRAIDWebView: going far right,moving it back to be onscreen", YAHOO_SENSITIVE);
                wnd.x = MiscUtils.convertDipToPixels(maxSize[0] - width, mContext);
            }
            if (MiscUtils.convertDipToPixels(currentPosition[0], mContext) + offX < 0) {
                YAdLog.d("yadsdk_log", "YMRAIDWebView: going far left, moving it back to be onscreen", YAHOO_SENSITIVE);
                wnd.x = 0;
            }
            if (MiscUtils.convertDipToPixels(currentPosition[1] + height, mContext) + offY > MiscUtils.convertDipToPixels(maxSize[1], mContext)) {
                YAdLog.d("yadsdk_log", "YMRAIDWebView: going below,moving it back to be onscreen", YAHOO_SENSITIVE);
                wnd.y = MiscUtils.convertDipToPixels(maxSize[1] - height, mContext);
            }
            if (MiscUtils.convertDipToPixels(currentPosition[1], mContext) + offY < 0) {
                YAdLog.d("yadsdk_log", "YMRAIDWebView: going up, moving it back to be onscreen", YAHOO_SENSITIVE);
                wnd.y = 0;
            }
        }

        YAdLog.d("yadsdk_log", "YMRAIDWebView: Moving to height: " + wnd.height + " , width: " + wnd.width + ", X = " + wnd.x + " , y = " + wnd.y, YAHOO_SENSITIVE);

        //set the position on the screen
        posOnWindow[0] = MiscUtils.convertPixelsToDip(wnd.x, mContext);
        posOnWindow[1] = MiscUtils.convertPixelsToDip(wnd.y, mContext);
        posOnWindow[2] = MiscUtils.convertPixelsToDip(wnd.width, mContext);
        posOnWindow[3] = MiscUtils.convertPixelsToDip(wnd.height, mContext);

        // TOP|LEFT gravity makes x and y measured from the top-left corner of the screen.
        wnd.gravity = Gravity.TOP | Gravity.LEFT;

        //remove and re-add to apply the attributes
        if (isResized && expandContainer.getParent() != null) {
            // A window's layout params are applied here by removing and re-adding the container;
            // on the first resize the container is not yet in the window, so only the add runs.
            windowManager.removeView(expandContainer);
        }

        YAdLog.d("yadsdk_log", "adding layout to window", YAHOO_SENSITIVE);

        windowManager.addView(expandContainer, wnd);

        // Set only after the window add has succeeded, so a failed add leaves the first-resize
        // path in place for the next attempt.
        isResized = true;
    }

    /**
     * Adds the close control to expandContainer at the position given by getGravity. Without
     * custom close it shows a 30 dip image loaded from the closebutton.png classpath resource;
     * with custom close it is a transparent 50 dip tap area over the creative's own close. It does
     * nothing without a container or context.
     */
    private void addCloseButton(Context context, final boolean useCustomClose, final boolean closeOnClick, final String customClosePosition) {
        if (this.expandContainer == null) {
            YAdLog.d("yadsdk_log", "YMRAIDWebView: FrameLayout for the expanded view is not initialized!", YAHOO_SENSITIVE);
            return;
        }

        if (context == null) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get ActivityContext. Not adding close button.", YAHOO_SENSITIVE);
            return;
        }

        YAdLog.d("yadsdk_log", "YMRAIDWebView: addCloseButtonToView called with useCustomClose: " + useCustomClose, YAHOO_SENSITIVE);

        // A new button and listener are made only when not already resized; on a repeat resize the
        // existing button, with its original closeOnClick, is reused.
        if (!isResized) {
            closeButton = new ImageView(context);
            closeButton.setClickable(true);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // closeOnClick is captured as the resized argument for closeView: true for
                    // resize and false for expand.
                    closeView(closeOnClick);
                }
            });
        }

        int gravity = getGravity(customClosePosition);

        int scaledValue = 0;
        if (!useCustomClose) {
            YAdLog.d("yadsdk_log", "YMRAIDWebView: Creating close-control with the close button image", YAHOO_SENSITIVE);

            // The image is read from the classpath root; MiscUtils turns the stream into a
            // drawable.
            InputStream closeBtnStream = getClass().getResourceAsStream("/closebutton.png");
            Drawable closeBtnIcon = MiscUtils.loadImageFromInputStream(closeBtnStream);

            closeButton.setImageDrawable(closeBtnIcon);
            // FIT_XY stretches the image to the square size chosen below.
            closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

            //scale the close button
            scaledValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F, getResources().getDisplayMetrics());
        } else {
            //Making the close button transparent, so that the publisher's close button is used.
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            YAdLog.d("yadsdk_log", "YMRAIDWebView: Creating close-control with transparent background!", YAHOO_SENSITIVE);

            //scale the close button image
            scaledValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
        }

        // scaledValue is the side of the square in pixels; at a density of 2.0, 30 dip gives 60 px
        // and 50 dip gives 100 px.
        YAdLog.d("yadsdk_log", "YMRAIDWebView: Creating close image with scaled value:" + scaledValue, YAHOO_SENSITIVE);

        //remove view first before re-adding
        if (isResized) {
            // On a repeat resize the reused button is removed first, because adding a view that
            // already has a parent would throw.
            this.expandContainer.removeView(closeButton);
        }

        // Added after this web view, so the button is drawn on top of the ad.
        this.expandContainer.addView(closeButton, new FrameLayout.LayoutParams(scaledValue, scaledValue, gravity));
    }

    /**
     * Maps a close-position string to gravity flags. Null or blank gives TOP|RIGHT; otherwise the
     * text is upper-cased with hyphens turned into underscores and looked up in CLOSE_POSITION.
     * Example: "bottom-left" becomes BOTTOM_LEFT and BOTTOM|LEFT. A name with no enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    protected int getGravity(String customClosePosition) {
        //default position is top-right
        int position = Gravity.TOP | Gravity.RIGHT;
        if (customClosePosition != null && !"".equals(customClosePosition.trim())) {

            CLOSE_POSITION closePosition = CLOSE_POSITION.valueOf(customClosePosition.toUpperCase().replace('-', '_'));
            switch (closePosition) {

                case TOP_LEFT:
                    position = Gravity.TOP | Gravity.LEFT;
                    break;
                case TOP_CENTER:
                    position = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case BOTTOM_LEFT:
                    position = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case BOTTOM_CENTER:
                    position = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case BOTTOM_RIGHT:
                    position = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case CENTER:
                    position = Gravity.CENTER;
                    break;
                default:
                    //position is already initialized to top right.
                    break;
            }
        }
        return position;
    }

    /**
     * Inserts the event described by the JSON into calendar 1 and returns its id, or -1 when the
     * input is null or empty, the values are rejected or the insert returns no URI. A reminder, if
     * present, is added as a second insert after the event id is known. JSON or parse errors are
     * thrown to the caller, which reports them to the creative.
     */
    protected long saveCalenderEvent(String paramsJson) throws Exception {
        long eventID = -1;
        if (paramsJson != null && !("").equals(paramsJson)) {
            YAdLog.i("yadsdk_log", "Adding a calendar event with input =" + paramsJson, YAHOO_SENSITIVE);
            JSONObject eventObject = new JSONObject(paramsJson);
            ContentResolver contentResolver = getContext().getContentResolver();

            // Events are always written to calendar id 1.
            int calId = 1;
            ContentValues values = getCalendarValues(eventObject, calId);

            if (values != null) {
                //insert the event
                Uri eventsUri = Uri.parse("content://com.android.calendar/events");
                Uri url = contentResolver.insert(eventsUri, values);
                if (url != null) {
                    // The new event id is the last path segment of the URI returned by the insert.
                    eventID = Long.parseLong(url.getLastPathSegment());
                    YAdLog.i("yadsdk_log", "Added a calendar event", Constants.LogSensitivity.WHOLE_WORLD);
                    YAdLog.i("yadsdk_log", "Created a calendar event  with Event Id = " + eventID, Constants.LogSensitivity.YAHOO_SENSITIVE);
                    //set reminder if available
                    if (eventObject.has("reminder")) {
                        YAdLog.i("yadsdk_log", "Event has reminders...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        int minutes = 0;
                        String tempMinutes = eventObject.getString("reminder");
                        ContentValues remValues = new ContentValues();
                        try {
                            // The reminder arrives in milliseconds and is stored as whole minutes,
                            // with the sign dropped. Example: "-900000" gives 900000 / 60000 = 15
                            // minutes. A non-numeric value leaves minutes out, while event_id and
                            // method are still written.
                            minutes = Math.abs(Integer.parseInt(tempMinutes)) / 60000;
                            remValues.put("minutes", minutes);
                        } catch (Exception ignable) {
                            // the minutes were not specified correctly, so they are left out.
                        }
                        // method 1 is the alert reminder
                        remValues.put("event_id", eventID);
                        remValues.put("method", 1);

                        Uri rUri = contentResolver.insert(Uri.parse("content://com.android.calendar/reminders"), remValues);
                        if (rUri == null) {
                            YAdLog.i("yadsdk_log", "Unable to add reminder to event +" + eventID, Constants.LogSensitivity.YAHOO_SENSITIVE);
                        }
                    }
                }
            }
        }
        return eventID;
    }

    /**
     * Turns the event JSON into calendar column values; null input gives null. Keys are renamed
     * through the calendar key map, and unknown or unsupported keys are dropped. Start and end
     * become epoch milliseconds, and a recurrence becomes an rrule string with optional exdate. It
     * returns null when the end is before the start. Without a recurrence a missing end is set to
     * the start; with one, the end is replaced by a duration.
     */
    protected ContentValues getCalendarValues(JSONObject json, int calID) throws Exception {
        if (json == null) {
            return null;
        }
        String key;
        ContentValues values = new ContentValues();

        //properties for calendar parsing
        boolean hasRRule = false;
        // 0 in start or end means that the JSON did not provide that time.
        long start = 0;
        long end = 0;

        // Keys are visited in the JSONObject's own iteration order, so the resulting columns do
        // not depend on the order in the input text.
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            key = iter.next();
            String value = json.getString(key);
            // "transparency" maps to null, so it is skipped just like any key that is not in the
            // map.
            String androidKey = convertCalendarKeysToAndroidKey(key);

            if (androidKey != null) {
                if ("dtstart".equals(androidKey) || "dtend".equals(androidKey)) {
                    //convert the date to appropriate string
                    Date date = getFormattedDate(value, "yyyy-MM-dd'T'HH:mm:ssZ");
                    // Both times are stored as millisecond strings and also kept as numbers for
                    // the checks after the loop.
                    value = date.getTime() + "";

                    if ("dtstart".equals(androidKey)) {
                        start = date.getTime();
                    } else if ("dtend".equals(androidKey)) {
                        end = date.getTime();
                    }
                } else if ("reminder".equals(androidKey)) {
                    //additional value to be set incase of reminder
                    values.put("hasAlarm", 1);
                    // The reminder itself is inserted by saveCalenderEvent; here it only sets
                    // hasAlarm, and continue keeps the raw value out of the columns.
                    continue;
                } else if ("rrule".equals(androidKey)) {
                    hasRRule = true;
                    // The recurrence value is parsed again as its own JSON object; an unsupported
                    // frequency or key yields an empty rrule.
                    JSONObject innerRRuleProperties = new JSONObject(json.getString(key));
                    value = convertRecurrenceToAndroidFormat(innerRRuleProperties);
                    //exdate should be set against the rrule
                    if (innerRRuleProperties.has("exceptionDates")) {

                        // Example: ["d1","d2"] loses its brackets, is split at the comma, and each
                        // quoted item is reparsed and rewritten as yyyy-MM-dd in UTC, then the
                        // items are joined with commas.
                        String exceptionDates = stripBrackets(innerRRuleProperties.getString("exceptionDates"));
                        //may be multiple exceptions
                        if (exceptionDates.indexOf(',') != -1) {
                            String[] dates = exceptionDates.split(",");
                            StringBuffer datesStr = new StringBuffer();
                            for (String strDate : dates) {
                                String currDate = formatToDate(strDate, "yyyy-MM-dd", "yyyy-MM-dd");
                                datesStr.append(currDate).append(",");
                            }
                            exceptionDates = datesStr.toString();
                            if (exceptionDates.length() > 0) {
                                // Drops the trailing comma that the loop appends after the last
                                // date.
                                exceptionDates = exceptionDates.substring(0, exceptionDates.length() - 1);
                            }
                        } else {
                            exceptionDates = formatToDate(exceptionDates, "yyyy-MM-dd", "yyyy-MM-dd");
                        }

                        values.put("exdate", exceptionDates);
                    }

                    //duration should be set instead of end against rrule
                    values.put("duration", "P0S");
                } else if (value == null) {
                    //if no value then, skip
                    continue;
                }
                // Every mapped key that reaches this point is stored, including the converted
                // times and the rrule.
                values.put(androidKey, value);
            }
        }
        // The event is stored in the device's current time zone, while the start and end are
        // absolute millisecond values.
        values.put("calendar_id", calID);
        values.put("eventTimezone", Time.getCurrentTimezone());

        // Example: an end before the start returns null, and saveCalenderEvent then returns -1.
        if (end != 0 && end < start) {
            YAdLog.e("yadsdk_log", "Start date is ahead of end date.", WHOLE_WORLD);
            return null;
        } else if (end == 0 && !hasRRule) {
            // A one-off event without an end becomes zero-length, ending at its start.
            values.put("dtend", start);
            end = start;
        }

        //set duration
        if (hasRRule) {
            // Example: a recurring event with start and end 90 minutes apart gets duration "P90M";
            // without an end, the placeholder "P0S" set during the loop stays.
            if (end != 0) {
                long duration = (end - start) / 60000;
                String durationValue = "P" + duration + "M"; //RFC 2445 Defines the duration format
                values.put("duration", durationValue);
            }
            // With a recurrence, dtend is always removed, so only the duration describes the
            // length of each occurrence.
            values.remove("dtend");
        }
        return values;
    }

    /**
     * Returns the calendar column for a JSON key, or null when the key is unknown or mapped to
     * null.
     */
    protected String convertCalendarKeysToAndroidKey(String key) {
        if (calendarKeyMap == null) {
            initCalendarKeyMap();
        }

        return calendarKeyMap.get(key);
    }

    /**
     * Returns the recurrence-rule part name for a JSON key, or null when the key is unknown.
     */
    protected String convertW3CKeysToAndroidKey(String key) {
        if (w3cKeyMap == null) {
            initW3cKeyMap();
        }

        return w3cKeyMap.get(key);
    }

    /**
     * Builds an rrule string such as "FREQ=WEEKLY;BYDAY=MO,WE" from recurrence JSON whose values
     * are upper-cased first. Unknown keys are skipped and exception dates are left to the caller.
     * A frequency other than daily, weekly, monthly or yearly makes the whole result empty. Null
     * input also gives "".
     */
    protected String convertRecurrenceToAndroidFormat(JSONObject object) throws Exception {
        String param = "";
        boolean isNotSupported = false;
        if (object != null) {
            Iterator<String> keyItr = object.keys();
            StringBuffer buffer = new StringBuffer();
            String key, value, androidKey, updatedValue;

            while (keyItr.hasNext()) {
                key = keyItr.next();
                // Upper-casing happens before any branch, so a frequency sent as "weekly" matches
                // "WEEKLY" below.
                value = object.getString(key).toUpperCase();
                androidKey = convertW3CKeysToAndroidKey(key);

                if (androidKey == null) {
                    continue;
                }

                //format the date values
                if ("UNTIL".equals(androidKey)) {
                    // An expiry is reparsed from the ISO form and written in UTC in the compact
                    // yyyyMMdd'T'HHmmss'Z' form used by rrule.
                    updatedValue = formatToDate(value, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyyMMdd'T'HHmmss'Z'");
                } else if ("FREQ".equals(androidKey)) {
                    //check if frequency is valid
                    if (!"DAILY".equals(value) && !"WEEKLY".equals(value) && !"MONTHLY".equals(value) && !"YEARLY".equals(value)) {
                        // break leaves the loop at once, and isNotSupported later turns the whole
                        // result into "".
                        isNotSupported = true;
                        break;
                    }
                    updatedValue = value.toUpperCase();
                } else if ("EXDATE".equals(androidKey)) {
                    // Exception dates are written as a separate exdate column by
                    // getCalendarValues, so they are left out of the rule.
                    continue;
                } else if ("BYDAY".equals(androidKey)) {
                    // Example: "[1,3]" becomes "MO,WE".
                    updatedValue = getDays(value);
                } else if ("INTERVAL".equals(androidKey)) {
                    updatedValue = value.toUpperCase();
                } else if ("BYMONTHDAY".equals(androidKey)
                        || "BYYEARDAY".equals(androidKey)
                        || "BYWEEKNO".equals(androidKey)
                        || "BYMONTH".equals(androidKey)) {
                    //strip brackets from the string
                    updatedValue = stripBrackets(value);
                } else {
                    // A mapped key with no branch above makes the whole rule unsupported.
                    isNotSupported = true;
                    break;
                }

                buffer.append(androidKey);
                buffer.append("=");
                buffer.append(updatedValue);
                buffer.append(";");
            }

            //delete last char if length is not zero
            if (buffer.length() != 0) {
                // Removes the trailing semicolon added after the last part.
                buffer.deleteCharAt(buffer.length() - 1);
            }

            param = isNotSupported ? "" : buffer.toString();
        }
        return param;
    }

    /**
     * Turns bracketed day numbers into rule day codes, 0 for SU through 6 for SA. Example: "[0,6]"
     * gives "SU,SA". A number outside 0..6 throws ArrayIndexOutOfBoundsException, and a non-number
     * throws NumberFormatException.
     */
    protected String getDays(String value) {
        String daysStr = stripBrackets(value);

        String[] daysInNumber = null;
        if (daysStr.indexOf(",") == -1) {
            daysInNumber = new String[]{daysStr};
        } else {
            daysInNumber = daysStr.split(",");
        }

        StringBuffer buffer = new StringBuffer();
        for (String nDay : daysInNumber) {
            String day = new String[]{"SU", "MO", "TU", "WE", "TH", "FR", "SA"}[Integer.parseInt(nDay)];
            buffer.append(day.toUpperCase()).append(",");
        }
        //delete last char if length is not zero
        if (buffer.length() != 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        String days = buffer.toString();
        return days;
    }

    /**
     * Drops double quotes, parses with the source pattern (time zone taken from the text itself)
     * and prints the result in UTC with the destination pattern.
     */
    protected String formatToDate(String stringDate, String sourcePattern, String destPattern) throws ParseException {
        stringDate = stringDate.replace("\"", "");
        Date date = getFormattedDate(stringDate, sourcePattern);
        return formatDateWithPattern(date, destPattern);
    }

    /**
     * A new SimpleDateFormat is made on each call, since that class keeps mutable state while
     * formatting.
     */
    protected String formatDateWithPattern(Date date, String pattern) {
        //converting to UTC
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(tz);
        return format.format(date);
    }

    /**
     * Parses a date-time whose time zone is taken from its own text, and retries with a shortened
     * pattern when the text ends early. The zone comes from a '+' offset, or from a '-' found
     * after index 10, past the date's own hyphens at indices 4 and 7; otherwise it is UTC.
     * Example: a value ending "-0800" gets zone "GMT-0800".
     */
    protected Date getFormattedDate(String stringDate, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        int index = stringDate.indexOf('+');
        String timezone = null;
        // The assignment inside the condition runs only when no '+' exists, so index then holds
        // the last '-' and is used for the substring.
        if (index != -1 || (index = stringDate.lastIndexOf("-")) > 10) {
            timezone = "GMT" + stringDate.substring(index);
        } else {
            timezone = "UTC";
        }

        format.setTimeZone(TimeZone.getTimeZone(timezone));
        // A trailing Z is turned into "+0" so the pattern's Z field can read it as a zero offset.
        stringDate = stringDate.replace("Z", "+0");
        ParsePosition pos = new ParsePosition(0);
        // Parsing with a ParsePosition returns null instead of throwing, and the error index tells
        // where the text stopped matching.
        Date date = format.parse(stringDate, pos);

        int errIndex = pos.getErrorIndex();
        // Example with pattern yyyy-MM-dd'T'HH:mm:ssZ: text that stops after the minutes fails at
        // index 16, so the pattern is cut to its first 18 characters, ending at "mm". The extra 2
        // accounts for the quotes around T. A date-only text fails at 10 and keeps "yyyy-MM-dd".
        // This second parse throws ParseException if it still fails.
        if (errIndex != -1) {
            if (errIndex > 10) { //if greater than the ISO Format part..
                pattern = pattern.substring(0, errIndex + 2); //+2 is to ignore the quote for literals
            } else {
                pattern = pattern.substring(0, errIndex);
            }
            format.applyPattern(pattern);
            date = format.parse(stringDate);
        }
        return date;
    }

    /**
     * Removes every square bracket, not just those at the ends.
     */
    private String stripBrackets(String string) {
        return string.replace("[", "").replace("]", "");
    }

    /**
     * Maps event JSON keys to calendar column names; the internal "reminder" and "rrule" names are
     * handled by getCalendarValues before they are stored.
     */
    private void initCalendarKeyMap() {
        calendarKeyMap = new HashMap<>(10);
        calendarKeyMap.put("description", "description");
        calendarKeyMap.put("summary", "title");
        calendarKeyMap.put("end", "dtend");
        calendarKeyMap.put("start", "dtstart");
        calendarKeyMap.put("location", "eventLocation");
        calendarKeyMap.put("status", "eventStatus");
        // A null value makes the lookup return null, which getCalendarValues treats as a key to
        // skip.
        calendarKeyMap.put("transparency", null); //not supported
        calendarKeyMap.put("recurrence", "rrule");
        calendarKeyMap.put("reminder", "reminder");
    }

    /**
     * Maps recurrence JSON keys to rrule part names; "exceptionDates" maps to EXDATE, which
     * convertRecurrenceToAndroidFormat skips.
     */
    private void initW3cKeyMap() {
        w3cKeyMap = new HashMap<>(10);
        w3cKeyMap.put("frequency", "FREQ");
        w3cKeyMap.put("interval", "INTERVAL");
        w3cKeyMap.put("expires", "UNTIL");
        w3cKeyMap.put("exceptionDates", "EXDATE");
        w3cKeyMap.put("daysInWeek", "BYDAY");
        w3cKeyMap.put("daysInMonth", "BYMONTHDAY");
        w3cKeyMap.put("daysInYear", "BYYEARDAY");
        w3cKeyMap.put("weeksInMonth", "BYWEEKNO");
        w3cKeyMap.put("monthsInYear", "BYMONTH");
    }

    protected boolean isSchemeMRAID(String url) {
        return url.startsWith("iab://");
    }

    /**
     * True for an expand with no url parameter, which means the creative must then be asked for
     * its expand properties.
     */
    protected boolean isSimpleExpandCall(String url) {
        return (url.startsWith("iab://expand") && !url.contains("iab://expand?url="));
    }

    protected boolean isUrlExpandCall(String url) {
        return url.startsWith("iab://expand?url=");
    }

    /**
     * Matches the text anywhere in the URL, so it is used only on yjsresult: URLs and after the
     * expand-properties check.
     */
    protected boolean isSetOrientationProperties(String url) {
        return url.contains("orientationProperties");
    }

    protected boolean isOpenCall(String url) {
        return url.startsWith("iab://open?url=");
    }

    protected boolean isCloseCall(String url) {
        return url.startsWith("iab://close");
    }

    protected boolean isJsResult(String url) {
        return url.startsWith("yjsresult:");
    }

    /**
     * Also a substring match; onLoadResource checks it before the orientation-properties check.
     */
    protected boolean isExpandProperties(String url) {
        return url.contains("expandSDKProperties");
    }

    /**
     * A substring match, unlike the prefix checks around it.
     */
    protected boolean isResizePropertiesCall(String url) {
        return url.contains("iab://resize?params=");
    }

    protected boolean isStorePicture(String url) {
        return url.startsWith("iab://storePicture?url=");
    }

    protected boolean isCreateCalanderEvent(String url) {
        return url.startsWith("iab://createCalendarEvent?params=");
    }

    protected boolean isYSmartAdOpen(String url) {
        return url.length() == "ysmart://load".length()
                && "ysmart://load".equals(url.substring(0, "ysmart://load".length()));
    }

    /**
     * Bridges the page to the native side; onLoadResource handles yjsresult: replies, and
     * shouldOverrideUrlLoading handles every navigation and consumes it.
     */
    class YMRAIDWebViewClient extends WebViewClient {
        boolean mraidCallSeen = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Removes the pending ad-loaded runnable before handlePageFinished, so the load is not
            // reported twice.
            removeCallbacks(mAdLoadedNotificationRunnable);
            YAdLog.i("yadsdk_log", "YMRAIDWebView: onPageFinished called.", YAHOO_SENSITIVE);
            handlePageFinished(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            YAdLog.v("yadsdk_log", "YMRAIDWebView: onReceivedError Called... errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl, YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Received Error:> errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Loading Resource: " + url);
            // Only yjsresult: resources carry replies from the creative's JavaScript; every
            // resource still reaches the superclass at the end.
            if (isJsResult(url)) {
                try {
                    if (isExpandProperties(url)) {
                        YAdLog.i("yadsdk_log", "YMRAIDWebView: isExpandProperties called with URL: " + url, YAHOO_SENSITIVE);
                        // The reply payload is the third colon-separated part; a shorter URL
                        // throws ArrayIndexOutOfBoundsException, caught below.
                        String urlParts[] = url.split(":");
                        String expandProperties = urlParts[2];
                        expandWithProperties(expandProperties);
                    } else if (isSetOrientationProperties(url)) {
                        YAdLog.v("yadsdk_log", "YMRAIDWebView: MRAID setOrientationProperties called with :" + url, YAHOO_SENSITIVE);
                        String urlParts[] = url.split(":");
                        String orientationPropertiesString = urlParts[2];
                        // Expects "allowOrientationChange,forceOrientation". Example:
                        // "true,portrait" allows rotation and forces PORTRAIT; an unknown
                        // orientation name makes valueOf throw, caught by the last catch.
                        String[] orientationProperties = orientationPropertiesString.split(",");
                        allowOrientationChange = Boolean.parseBoolean(orientationProperties[0]);
                        mMRAIDForceOrientation = MRAID_FORCE_ORIENTATION.valueOf(orientationProperties[1].toUpperCase());
                        YAdLog.v("yadsdk_log", "YMRAIDWebView:setOrientationProperties allowOrientationChange :"
                                + allowOrientationChange + "forceOrientation :" + mMRAIDForceOrientation, YAHOO_SENSITIVE);
                        //if expanded, apply rules
                        if (mMRAIDState == Constants.MRAID_STATE.EXPANDED) {
                            // Properties given while collapsed are only stored and take effect at
                            // the next expand; while expanded they are checked and applied at
                            // once.
                            Context expandContext = getActivityContext();
                            if (expandContext == null) {
                                YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get ActivityContext. Ignoring setOrientationProperties during expand...", YAHOO_SENSITIVE);
                                // Clearing the flag means closeView will not restore the
                                // orientation saved before the expand.
                                orientationLocked = false;
                            }
                            // checkOrientationProperties refreshes requestedOrientation from the
                            // activity before the lock is applied.
                            if (checkOrientationProperties(expandContext)) {
                                //apply the orientation properties for the expanded window
                                applyOrientationLock(expandContext);
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException aexp) {
                    // Every failure is logged and the resource load continues.
                    YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while handling the JSRESULT:" + url, YAHOO_SENSITIVE, aexp);
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Some thing wrong happened while handling the JSRESULT:" + url);
                } catch (NullPointerException npe) {
                    YAdLog.w("yadsdk_log", "YMRAIDWebView: Null pointer exception while handling the JSRESULT:" + url, YAHOO_SENSITIVE, npe);
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Null pointer exception while handling the JSRESULT:" + url);
                } catch (Exception exp) {
                    YAdLog.w("yadsdk_log", "YMRAIDWebView: Some exception while handling the JSRESULT:" + url, YAHOO_SENSITIVE, exp);
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Exception while handling the JSRESULT:" + url);
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean forceFlag = false;
            YAdLog.v("yadsdk_log", "YMRAIDWebView: Received Click URL: " + url, YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Received Click URL: " + url);

            try {
                // The receiver is created once with the application context and kept for later
                // network checks.
                if (notificationReceiver == null) {
                    notificationReceiver = new YNotificationReceiver("YMRAIDWebView", view.getContext().getApplicationContext(), null);
                }
                String finalUrl = url;

                // An open wrapper is stripped first, so that a market link inside it is still
                // recognised below.
                if (url.contains("iab://open?url=")) {
                    finalUrl = url.substring(url.indexOf("iab://open?url=") + "iab://open?url=".length());
                }
                String appIdInMarketURL = MiscUtils.getAppIdIfMarketURL(finalUrl);

                if (appIdInMarketURL != null) {
                    //market url check should happen before any scheme processing as otherwise the url will be ignored as unsupported scheme.
                    if (notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                        // A market link is honoured only from DEFAULT, where the parent YAdView
                        // enters landing-page mode, or from EXPANDED; other states drop it.
                        if (mMRAIDState == Constants.MRAID_STATE.DEFAULT) {
                            YAdView defaultYAdView = (YAdView) YMRAIDWebView.this.getParent();
                            defaultYAdView.transitionToLandingPage();
                        } else if (mMRAIDState != Constants.MRAID_STATE.EXPANDED) {
                            YAdLog.w("yadsdk_log", "YMRAIDWebView: Invalid MRAID state: " + mMRAIDState
                                    + ". Ignoring navigation to market place.", YAHOO_SENSITIVE);
                            return true;
                        }
                        // Reports the "adlp" and "apd" events through MiscUtils, the second with
                        // the market app id, before the market URL is opened.
                        MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                        MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "apd", ad, appIdInMarketURL);
                        MiscUtils.startActivity(MiscUtils.updateURLToMarketURL(finalUrl), null, getContext().getApplicationContext());
                        return true;
                    } else {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not honouring the tap!!!", YAHOO_SENSITIVE);
                        return true;
                    }
                } else if (finalUrl.contains("tel:")
                        || finalUrl.contains("sms:")
                        || finalUrl.contains("mailto:")) {
                    //let the native os handle ...
                    MiscUtils.raiseSchemeBasedIntent(finalUrl, mContext);
                    // Phone, SMS and mail links are passed to the system by MiscUtils without a
                    // network check or MRAID state check.
                    return true;
                } else if (MiscUtils.isUrlAVideoFileLink(url) || url.contains("iab://playVideo?url=")) {
                    // The video checks use the raw url, so a video inside an open wrapper is found
                    // by the substring test in isUrlAVideoFileLink.
                    if (notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                        String videoUrl;
                        // An open-wrapped or bare video link sets forceFlag, while an explicit
                        // playVideo call does not; only the former reports the "adlp" event.
                        if (url.contains("iab://open?url=")) {
                            videoUrl = url.substring(url.indexOf("iab://open?url=") + "iab://open?url=".length());
                            forceFlag = true;
                        } else if (url.contains("iab://playVideo?url=")) {
                            videoUrl = url.substring(url.indexOf("iab://playVideo?url=") + "iab://playVideo?url=".length());
                        } else {
                            forceFlag = true;
                            videoUrl = url;
                        }

                        // An empty URL after the prefix is dropped silently.
                        if (videoUrl == null || videoUrl.length() <= 0) {
                            return true;
                        }

                        if (forceFlag) {
                            MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                        }
                        //play the video
                        YAdLog.i("yadsdk_log", "YMRAIDWebView: Playing video which is part of the Ad Creative...", Constants.LogSensitivity.WHOLE_WORLD);
                        MiscUtils.startActivity(videoUrl, "video/*", getContext());
                        return true;
                    } else {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not honouring the tap!!!", YAHOO_SENSITIVE);
                        return true;
                    }
                } else if (isSchemeMRAID(url)) {
                    mraidCallSeen = true;
                    if (isSimpleExpandCall(url)) {
                        //ask the creative for its expand properties
                        if (mMRAIDState == Constants.MRAID_STATE.LOADING || mMRAIDState == Constants.MRAID_STATE.DEFAULT) {
                            // The original height is recorded only once, while the ad is still
                            // inline and already laid out with a non-zero height.
                            if (originalHeight == 0 && getHeight() != 0) {
                                originalHeight = getHeight();
                                YAdLog.v("yadsdk_log", "YMRAIDWebView: MRAID Simple Expand Call - Setting original Height:" + originalHeight, YAHOO_SENSITIVE);
                            }
                        }

                        // The expand itself happens only when the creative answers through a
                        // yjsresult: URL handled by onLoadResource and expandWithProperties.
                        loadUrl("javascript:mraid.getSDKExpandProperties()");
                        return true;
                    } else if (isCloseCall(url)) {
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID Close Called");
                        // Expanded closes as an expand (false) and resized as a resize (true); any
                        // other state passes false, and closeView then handles or ignores it by
                        // state.
                        closeView(mMRAIDState == Constants.MRAID_STATE.EXPANDED ? false : mMRAIDState == Constants.MRAID_STATE.RESIZED ? true : false);
                        return true;
                    } else if (isStorePicture(url)) { //Picture
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID storePicture Called");
                        // Everything after the prefix is the picture URL, used as given without
                        // decoding.
                        String pictureUrl = url.substring(url.indexOf("iab://storePicture?url=") + "iab://storePicture?url=".length());
                        //create a confirmation dialog
                        DialogInterface.OnClickListener positiveOnClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button starts an ImageDownloadTask for the picture
                                // URL; the negative button reports USER_CANCELLED_STORE_PICTURE to
                                // the creative.
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    //add to the external storage directory
                                    ImageDownloadTask task = new ImageDownloadTask();
                                    task.execute(new String[]{pictureUrl});
                                } else if (which == Dialog.BUTTON_NEGATIVE) {
                                    YAdLog.i("yadsdk_log", "YMRAIDWebView: User cancelled saving the picture - " + pictureUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
                                    sendErrorToJS(Constants.MRAIDErrorCodes.USER_CANCELLED_STORE_PICTURE, "storePicture");
                                }
                            }
                        };

                        // Without network or writable external storage no dialog is shown, and the
                        // matching error code is sent to JavaScript instead.
                        boolean sendErrorToJS = false;
                        int errorCode = 0;
                        if (!notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                            YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not storing the picture!!!", YAHOO_SENSITIVE);
                            sendErrorToJS = true;
                            errorCode = Constants.MRAIDErrorCodes.NO_NETWORK;
                        } else if (!MiscUtils.isExternalStorageMountedAndWritable()) {
                            YAdLog.e("yadsdk_log", "YMRAIDWebView: isStorePicture: sd card not mounted "
                                    + url, YAHOO_SENSITIVE);
                            sendErrorToJS = true;
                            errorCode = Constants.MRAIDErrorCodes.SDCARD_NOT_WRITABLE;
                        } else {
                            //create the options dialog
                            AlertDialog.Builder confirmationDialog = createConfirmationDialog("Add Photo", "Add photo to album?", positiveOnClick);
                            // show creates the dialog again from the builder, so the dialog from
                            // create is not the one shown.
                            confirmationDialog.create();
                            confirmationDialog.show();
                        }

                        //send error to JS
                        if (sendErrorToJS && errorCode != 0) {
                            sendErrorToJS(errorCode, "storePicture");
                        }
                        return true;
                    } else if (isCreateCalanderEvent(url)) {
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID createCalendar Called");
                        String params = url.substring(url.indexOf("iab://createCalendarEvent?params=") + "iab://createCalendarEvent?params=".length());
                        // The params are URL-decoded as UTF-8 before being parsed as JSON in
                        // saveCalenderEvent, which runs only after the user confirms.
                        String paramsJson = URLDecoder.decode(params, "utf-8");

                        DialogInterface.OnClickListener positiveOnClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    try {
                                        // An id of -1 is reported as CALENDAR_EVENT_WRONG, while
                                        // any exception, including JSON and date parse errors, is
                                        // reported as CALENDAR_EVENT_MISSING_PERMISSION.
                                        long id = saveCalenderEvent(paramsJson);
                                        if (id == -1) {
                                            YAdLog.w("yadsdk_log", "YMRAIDWebView: unable to add calender event", YAHOO_SENSITIVE);
                                            sendErrorToJS(Constants.MRAIDErrorCodes.CALENDAR_EVENT_WRONG, "createCalendarEvent");
                                        }
                                    } catch (Exception exp) {
                                        YAdLog.e("yadsdk_log", "YMRAIDWebView: Some exception while adding calender event" + exp.getMessage(), YAHOO_SENSITIVE);
                                        sendErrorToJS(Constants.MRAIDErrorCodes.CALENDAR_EVENT_MISSING_PERMISSION, "createCalendarEvent");
                                    }
                                } else if (which == Dialog.BUTTON_NEGATIVE) {
                                    YAdLog.i("yadsdk_log", "YMRAIDWebView: User canceled calender event", YAHOO_SENSITIVE);
                                    sendErrorToJS(Constants.MRAIDErrorCodes.USER_CANCELLED_CALENDAR, "createCalendarEvent");
                                }
                            }
                        };
                        //creating a confirmation dialog
                        AlertDialog.Builder confirmationDialog = createConfirmationDialog("Add Calendar Event", "Add event to calendar?", positiveOnClick);
                        confirmationDialog.create();
                        confirmationDialog.show();
                        return true;
                    }

                    if (!notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not honouring the tap!!!", YAHOO_SENSITIVE);
                        return true;
                    }

                    if (isUrlExpandCall(url)) {
                        String expandUrl = url.substring(url.indexOf("iab://expand?url=") + "iab://expand?url=".length());
                        YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Expand Call:" + expandUrl, YAHOO_SENSITIVE);
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID Expand Call:" + expandUrl);
                        // An expand with a URL is allowed from DEFAULT or RESIZED and opens the
                        // URL in the ad activity rather than growing this view.
                        if (mMRAIDState != Constants.MRAID_STATE.DEFAULT && mMRAIDState != Constants.MRAID_STATE.RESIZED) {
                            YAdLog.w("yadsdk_log", "YMRAIDWebView: Expand with url: " + expandUrl
                                    + " called from state other than default. Ignoring the call.", YAHOO_SENSITIVE);
                            return true;
                        }
                        // In RESIZED the YAdView stored by the resize is used; in DEFAULT it is
                        // the parent, which enters landing-page mode.
                        YAdView adView = mYAdView;
                        if (mMRAIDState == Constants.MRAID_STATE.DEFAULT) {
                            adView = (YAdView) YMRAIDWebView.this.getParent();
                            adView.transitionToLandingPage();
                        }
                        // The "adlp" event is skipped when MiscUtils says the URL redirects to the
                        // market store.
                        if (!MiscUtils.isURLRedirectToMarketStore(url)) {
                            MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                        }
                        MiscUtils.startYAdActivity(expandUrl, ad, getContext(), adView, adView.getListener());
                        // A resized ad is closed back to inline after the landing page has been
                        // started.
                        if (mMRAIDState == Constants.MRAID_STATE.RESIZED) {
                            closeView(true);
                        }
                        return true;
                    }

                    if (isOpenCall(url)) {
                        // Open is allowed from DEFAULT, EXPANDED and RESIZED; in the latter two
                        // states mYAdView was stored by the expand or resize.
                        YAdView adView = mYAdView;
                        if (mMRAIDState == Constants.MRAID_STATE.DEFAULT) {
                            adView = (YAdView) YMRAIDWebView.this.getParent();
                            adView.transitionToLandingPage();
                        } else if (mMRAIDState != Constants.MRAID_STATE.EXPANDED && mMRAIDState != Constants.MRAID_STATE.RESIZED) {
                            YAdLog.w("yadsdk_log", "YMRAIDWebView: MRAID open called from state: " + mMRAIDState
                                    + ". Ignoring the call", YAHOO_SENSITIVE);
                            return true;
                        }
                        // The URL after the prefix is passed to the ad activity as given, without
                        // decoding.
                        String openUrl = url.substring(url.indexOf("iab://open?url=") + "iab://open?url=".length());
                        YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Open Call:" + openUrl, YAHOO_SENSITIVE);
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID Open Call:" + openUrl);
                        if (!MiscUtils.isURLRedirectToMarketStore(url)) {
                            MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                        }
                        MiscUtils.startYAdActivity(openUrl, ad, getContext(), adView, adView.getListener());
                        return true;
                    }

                    if (isResizePropertiesCall(url)) {
                        YAdLog.i("yadsdk_log", "YMRAIDWebView: isResizeProperties called with URL: " + url, YAHOO_SENSITIVE);
                        String params = url.substring(url.indexOf("iab://resize?params=") + "iab://resize?params=".length());
                        // Resize is allowed from DEFAULT and RESIZED, so a resized ad can resize
                        // again.
                        if (mMRAIDState != Constants.MRAID_STATE.EXPANDED
                                && mMRAIDState != Constants.MRAID_STATE.HIDDEN
                                && mMRAIDState != Constants.MRAID_STATE.LOADING) {
                            String resizeJson = URLDecoder.decode(params, "utf-8");
                            YAdLog.d("yadsdk_log", "YMRAIDWebView: Resize with url: " + resizeJson, YAHOO_SENSITIVE);
                            // "px" is removed from the whole JSON text, so values such as "300px"
                            // parse as numbers; height and width are required and throw if
                            // missing.
                            JSONObject resizeProperties = new JSONObject(resizeJson.replaceAll("px", ""));
                            int height = resizeProperties.getInt("height");
                            int width = resizeProperties.getInt("width");
                            int offsetX = resizeProperties.optInt("offsetX", 0);
                            int offsetY = resizeProperties.optInt("offsetY", 0);
                            // Defaults: offsets 0, off-screen placement allowed, close control at
                            // top-right.
                            allowOffScreen = resizeProperties.optBoolean("allowOffscreen", true);
                            String customClosePosition = resizeProperties.optString("customClosePosition", "top-right");
                            int[] screenSize = getScreenSize();
                            // The screen size is read as {width, height}; with off-screen
                            // placement disallowed, a size larger than the screen is refused with
                            // a JS error and no state change.
                            if (!allowOffScreen && (height > screenSize[1] || width > screenSize[0])) {
                                YAdLog.e("yadsdk_log", "YMRAIDWebView: Ad cannot resize to size larger than screen size!", WHOLE_WORLD);
                                loadUrl("javascript:mraid._postError('Ad cannot resize to size larger than screen size', 'resize');");
                                return true;
                            }
                            // On the first resize the parent YAdView is stored, so later resizes,
                            // expands and closes find it.
                            if (mYAdView == null) {
                                mYAdView = (YAdView) YMRAIDWebView.this.getParent();
                            }
                            // The height is passed as x and the width as y, matching
                            // resizeNonModal's parameters.
                            resizeNonModal(height, width, offsetX, offsetY, customClosePosition, mYAdView);
                            MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                            return true;
                        }
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: Resize with url: " + params
                                + " called from state other than default/resize. Ignoring the call.", YAHOO_SENSITIVE);
                        return true;
                    }
                }

                if (isYSmartAdOpen(url)) {
                    //hand the app parameters to the YSmart JS layer
                    Map appParams = new HashMap(YSmartAdSettings.getInstance().getAppParamsForAds());
                    if (ad != null && ad.mAppParams != null) {
                        // The ad's own parameters are added last, so they override global app
                        // parameters with the same key.
                        appParams.putAll(ad.mAppParams);
                    }
                    // A null key would make the JSONObject constructor throw, so it is removed
                    // first.
                    appParams.remove(null);//just in case there were null entries
                    // JSONObject.quote turns the JSON text into a quoted JavaScript string
                    // literal, so YSmart.setParams receives a string rather than an object.
                    String jsonString = JSONObject.quote(new JSONObject(appParams).toString());
                    loadUrl("javascript:YSmart.setParams(" + jsonString + ")");
                    YAdLog.i("yadsdk_log", "YMRAIDWebView: updated the JS layer with app params = " + jsonString, YAHOO_SENSITIVE);
                    return true;
                }

                // Check if we are in mraid land
                if (mraidCallSeen) {
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID: Loading URL in same Container: " + url);
                    // Once an MRAID command has been seen, plain links load inside the ad view
                    // itself.
                    view.loadUrl(url);//just go ahead load it in this view
                    return true;
                }

                //open the url in the ad activity
                if (notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                    // Plain links before any MRAID call open in the ad activity, under the same
                    // state rules as an MRAID open call.
                    YAdView adView = mYAdView;
                    if (mMRAIDState == Constants.MRAID_STATE.DEFAULT) {
                        adView = (YAdView) YMRAIDWebView.this.getParent();
                        adView.transitionToLandingPage();
                    } else if (mMRAIDState != Constants.MRAID_STATE.EXPANDED && mMRAIDState != Constants.MRAID_STATE.RESIZED) {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: MRAID open called from state: " + mMRAIDState
                                + ". Ignoring the call", YAHOO_SENSITIVE);
                        return true;
                    }

                    YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Open Call:" + url, YAHOO_SENSITIVE);
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID Open Call:" + url);
                    if (!MiscUtils.isURLRedirectToMarketStore(url)) {
                        MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                    }
                    MiscUtils.startYAdActivity(url, ad, getContext(), adView, adView.getListener());
                    return true;
                } else {
                    YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not honouring the tap!!!", YAHOO_SENSITIVE);
                    return true;
                }
            } catch (Exception ex) {
                YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while handling the URL:" + url, YAHOO_SENSITIVE, ex);
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Some thing wrong happened while handling the URL:" + url);
            }
            // Reached only after an exception; the URL is still consumed so that the WebView does
            // not load it.
            return true;
        }
    }

}
