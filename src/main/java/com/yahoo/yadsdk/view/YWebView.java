package com.yahoo.yadsdk.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.JSResponder;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YBitmapHTTPHandler;
import com.yahoo.yadsdk.util.YHTTPResponseBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView used for an ad view. Provides the MRAID helpers shared by its subclasses.
 *
 */
public class YWebView extends WebView {

    protected static final String IAB_SCHEME = "iab://";
    protected static final String IAB_OPEN = IAB_SCHEME + "open?url=";
    protected static final String IAB_RESIZE = IAB_SCHEME + "resize?params=";
    protected static final String IAB_CLOSE = IAB_SCHEME + "close";
    protected static final String IAB_SIMPLE_EXPAND = IAB_SCHEME + "expand";
    protected static final String IAB_URL_EXPAND = IAB_SIMPLE_EXPAND + "?url=";
    protected static final String IAB_CREATE_CALENDAR = IAB_SCHEME + "createCalendarEvent?params=";
    protected static final String IAB_PLAYVIDEO = IAB_SCHEME + "playVideo?url=";
    protected static final String IAB_STORE_PICTURE = IAB_SCHEME + "storePicture?url=";
    protected static final String CONTENT_CALENDAR_EVENTS_URI = "content://com.android.calendar/events";
    protected static final String CONTENT_CALENDAR_REMINDERS_URI = "content://com.android.calendar/reminders";

    protected AdDrawnNotificationRunnable mAdDrawnNotificationRunnable = null;
    protected AdLoadedNotificationRunnable mAdLoadedNotificationRunnable = null;

    protected final static String JS_RESULT              = "yjsresult:";
    protected final static String JS_RESULT_EXPAND_PROPERTIES     = "expandSDKProperties";
    protected final static String JS_RESULT_SET_ORIENTATION         = "orientationProperties";
    protected final static String YSMARTAD_LOAD        = "ysmart://load";
    protected Context mContext;
    protected JSResponder jsResp;
    /** Whether the ad drawn notification is still to be sent. */
    protected volatile boolean mIsAdDrawnNotificationPending = false;
    /** Set once the ad loading timeout has been scheduled. */
    protected volatile AtomicBoolean mIsAdLoadedNotificationPending = new AtomicBoolean(false);
    protected int mOnDrawCalledCount = 0;
    protected VideoCapableWebChromeClient mVideoCapableWebChromeClient = null;

    protected Constants.MRAID_STATE mMRAIDState;

    protected enum MRAID_FORCE_ORIENTATION {
        NONE,
        PORTRAIT,
        LANDSCAPE,
    };

    protected enum CLOSE_POSITION {
        TOP_LEFT,
        TOP_RIGHT,
        CENTER,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP_CENTER,
        BOTTOM_CENTER,
    };

    protected MRAID_FORCE_ORIENTATION mMRAIDForceOrientation = MRAID_FORCE_ORIENTATION.NONE;
    protected boolean allowOrientationChange = true;

    protected YAdView.YAdViewFinishedLoading mYAdViewFinishedDrawing;
    protected YAdView mYAdView = null;
    protected Context mActivityContext = null;
    protected int[] posOnWindow = new int[]{0, 0, 0, 0};
    private String imageExtension = "jpg";

    /* Keeps track if we are getting pre-loaded */
    protected boolean mIsGettingPreLoaded = false;
    protected int currentOrientation;

    /**
     * Constructor.
     *
     * @param context the context of the view
     */
    public YWebView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Constructor.
     *
     * @param context the context of the view
     * @param attrs optional view attributes
     */
    public YWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Initializes the desired settings for the WebView and assigns custom objects.
     */
    protected void initialize() {
        jsResp = new JSResponder();
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Loads the given data. When pre-loading, schedules a timeout that finishes
     * the page loading if no notification arrives.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
            String mimeType, String encoding, String historyUrl) {

        // Because compareAndSet runs before the pre-load check, the first call claims the flag
        // even when not pre-loading. Later loads then schedule no timeout, since nothing in this
        // class clears the flag.
        if ( mIsAdLoadedNotificationPending.compareAndSet(false, true) && mIsGettingPreLoaded == true) {
            mAdLoadedNotificationRunnable = new AdLoadedNotificationRunnable();
            // If no page-finished notification has arrived 5000 ms after the first pre-loading
            // load, the runnable calls handlePageFinished so loading can complete.
            postDelayed(mAdLoadedNotificationRunnable, Constants.Defaults.AD_LOADING_DELAYED_MILLIS);
        }

        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Hook called once the page has finished loading; does nothing here.
     * Child classes should implement the onPageFinished method of the
     * WebViewClient associated with this WebView to call this method upon
     * completion of page load.
     *
     * @param view WebView that received the onPageFinished notification. Should
     * always be 'this' in practice but explicitly stated for safety.
     */
    protected void handlePageFinished(WebView view) {
    }

    /**
     * When the AdView is first displayed, onDraw is called multiple times
     * by the Android OS.  During that time, we know the AdView has effectively
     * been fully loaded.  Here, we remove all previously queued callbacks and queue
     * a new one in order to notify.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsAdDrawnNotificationPending && mYAdViewFinishedDrawing != null) {

            // Counts only draws made while a notification is pending and a callback is set.
            // invokeCallback resets it to 0 so a later pending cycle gets a fresh 100-draw window.
            mOnDrawCalledCount++;

            // After 100 onDraw calls stop re-posting, so the pending Ad Drawn notification goes through...
            if (mOnDrawCalledCount < Constants.Defaults.ONDRAW_CALL_THRESHOLD) {
                if (mAdDrawnNotificationRunnable != null) {
                    // Remove an older callback if exists
                    YAdLog.v("yadsdk_log", "YWebView: Removing older notification...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    removeCallbacks(mAdDrawnNotificationRunnable);
                    mAdDrawnNotificationRunnable = null;
                }

                // Each qualifying draw pushes the notification to 500 ms after the latest draw.
                // For example, draws every 16 ms keep postponing it until drawing stops or the
                // 100th draw, whichever comes first.
                mAdDrawnNotificationRunnable = new AdDrawnNotificationRunnable();
                postDelayed(mAdDrawnNotificationRunnable, Constants.Defaults.ONDRAW_POST_DELAYED_MILLIS);
            }
        }
    }

    protected void setMRAIDV2Objects(boolean isTryingResizeOrExpand) {

        YAdLog.i("yadsdk_log", "YWebView: Updating the mraid js layer with default values before setting mraid state to Default...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        updateDimensions();
        // This order sends screen and max size first, then the current position, the default
        // position and finally the supported features.
        setCurrentPosition(isTryingResizeOrExpand);
        setDefaultPosition();
        getDeviceSupportedFeatures();
    }

    /**
     * Notifies Activity once the AdView has finished drawing.
     */
    protected void invokeCallback() {
        // In this class this runs only from AdDrawnNotificationRunnable, which onDraw posts only
        // while mYAdViewFinishedDrawing is non-null.
        mYAdViewFinishedDrawing.onPageFinishedLoading();
        mIsAdDrawnNotificationPending = false;
        mAdDrawnNotificationRunnable = null;
        mOnDrawCalledCount = 0;
    }

    /**
     * Stores the VideoCapableWebChromeClient for the WebView.
     *
     * @param chromeClient the chrome client to store
     */
    public void setVideoCapableWebChromeClient(VideoCapableWebChromeClient chromeClient) {
        mVideoCapableWebChromeClient = chromeClient;
    }

    /**
     * Sets the callback to notify once the WebView has finished drawing.
     *
     * @param yavf the callback to notify
     */
    public void setAdFinishedLoadingCallback(YAdView.YAdViewFinishedLoading yavf) {
        mYAdViewFinishedDrawing = yavf;
    }

        /**
     * Gets the current location of view on the screen
     * @return 			array containing x,y,width and height (in that order)
     */
    public int[] getCurrentPosition() {
        return getCurrentPosition(false);
    }

    /**
     * Gets the current location of view on the screen or window
     * @param trySize Defines whether the stored window position or the on-screen location will be used
    * @return 		array containing x,y,width and height (in that order)
    */
    public int[] getCurrentPosition(boolean trySize) {

        int[] location = new int[]{-1,-1};
        int[] pos = new int[]{0,0,0,0};

        if (!trySize) {

            YAdLog.v("yadsdk_log", "YWebView: getCurrentPosition(): getting coordinates from screen", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // getLocationOnScreen overwrites both -1 placeholders. Pixel values are then converted
            // to dips, so all four entries share one unit.
            getLocationOnScreen(location);

            int height = getHeight();
            int width = getWidth();

            height = MiscUtils.convertPixelsToDip(height, mContext);
            width  = MiscUtils.convertPixelsToDip(width, mContext);

            // convert these pixels to DIPs
            int xDash = MiscUtils.convertPixelsToDip(location[0], mContext);
            int yDash = MiscUtils.convertPixelsToDip(location[1], mContext);

            // store results in temp array
            pos[0] = xDash;
            pos[1] = yDash;
            pos[2] = width;
            pos[3] = height;
        }
        else {
            YAdLog.v("yadsdk_log", "YWebView: getCurrentPosition(): getting coordinates from window", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // getUpdatedPosition supplies x, y, width and height as already stored, with no dip
            // conversion here. The default returns the posOnWindow array itself, so a caller
            // writing into the result changes the stored position.
            pos = getUpdatedPosition();
        }
        YAdLog.v("yadsdk_log", "YWebView: getCurrentPosition(): x == " + pos[0] + ", y = " + pos[1], Constants.LogSensitivity.YAHOO_SENSITIVE);
        YAdLog.v("yadsdk_log", "YWebView: getCurrentPosition(): height == "+ pos[3] + ", width = " + pos[2], Constants.LogSensitivity.YAHOO_SENSITIVE);

        return pos;
    }

    // Default implementation returns the stored window position
    protected int[] getUpdatedPosition() {
        return posOnWindow;
    }

    /**
     * Sends current location data to JavaScript.
     * @param  trySize indicates whether to get sizes using window size or not
     * @return 		   boolean indicating whether the JavaScript callback succeeded or not
     */
    public boolean setCurrentPosition(boolean trySize) {
        boolean status = false;
        int[] pos = getCurrentPosition(trySize);

        JSONObject json = new JSONObject();
        try {
            json.put("x" , pos[0]);
            json.put("y", pos[1]);
            json.put("width", pos[2]);
            json.put("height", pos[3]);
        } catch (JSONException je) {
            return status;
        }

        // JSONObject.quote wraps the JSON text as an escaped string literal, so the script
        // receives a string. For example, {"x":0} is passed as "{\"x\":0}".
        String js = "mraid._setCurrentPosition(" + JSONObject.quote(json.toString()) + ")";
        status = jsResp.sendResponse(this, js);
        return status;
    }
    
    /**
     * Gets maximum size of the viewable area for mraid ad, does not take into
     * account navigation bar size.
     * @return 		array containing width and height of the maximum viewable 
     * 				rectangle (in that order).
     */
    public int[] getMaxSize(){
    
    	// get the width and height of the complete device screen
    	DisplayMetrics metrics = new DisplayMetrics();
    	((Activity)getActivityContext()).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	int height = metrics.heightPixels;
    	int width = metrics.widthPixels;

    	// subtract the status bar height
        
    	height = MiscUtils.convertPixelsToDip(height, mContext) - getStatusBarHeight();
        width = MiscUtils.convertPixelsToDip(width, mContext);
    	YAdLog.v("yadsdk_log", "YWebView: getMaxSize(): height == "+ height + ", width = " + width, Constants.LogSensitivity.YAHOO_SENSITIVE);

    	int[] size =  new int[] { width, height };
    	return size;
    }

    /**
     * Sends maximum viewable area to JavaScript.
     * @return 		   boolean indicating whether the JavaScript callback succeeded or not
     */
    public boolean setMaxSize(){
    	// Only JSON errors are turned into a false result. Exceptions from getMaxSize, such as a
    	// null or non-Activity context, propagate to the caller.
    	boolean status = false;
    	int[] size = getMaxSize();

        JSONObject json = new JSONObject();
        try {
            json.put("width", size[0]);
            json.put("height", size[1]);
        } catch (JSONException je) {
            return status;
        }

        String js = "mraid._setMaxSize(" + JSONObject.quote(json.toString()) + ")";
        status = jsResp.sendResponse(this, js);
        return status;
    }
    
    /**
     * Gets size of the device's screen
     * @return 		array containing width and height of the full screen (in 
     * 				that order).
     */
    public int[] getScreenSize() {

    	// get screen height and width
    	DisplayMetrics metrics = new DisplayMetrics();
    	((Activity)getActivityContext()).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	int height = metrics.heightPixels;
    	int width = metrics.widthPixels;
    	
    	// convert to device independent pixels
        height = MiscUtils.convertPixelsToDip(height, mContext);
        width = MiscUtils.convertPixelsToDip(width, mContext);
        YAdLog.v("yadsdk_log", "YWebView: getScreenSize(): height == "+ height + ", width = " + width, Constants.LogSensitivity.YAHOO_SENSITIVE);
    	
        // return width and height
    	int[] size = new int[]{width, height};
    	return size;
    }

    /**
     * Sends size of full device screen to JavaScript.
     * @return 		   boolean indicating whether the JavaScript callback succeeded or not
     */
    public boolean setScreenSize() {
    	// As in setMaxSize, exceptions from getScreenSize propagate and only JSON errors yield
    	// false.
    	boolean status = false;
    	int[] size = getScreenSize();

        JSONObject json = new JSONObject();
        try {
            json.put("width", size[0]);
            json.put("height", size[1]);
        } catch (JSONException je) {
            return status;
        }

        String js = "mraid._setScreenSize(" + JSONObject.quote(json.toString()) + ")";
        status = jsResp.sendResponse(this, js);
        return status;

    }
    
    /**
     * Gets default view area onscreen
     * @return 		array containing x,y,width and height of the view's default size
     */
    public int[] getDefaultPosition(){
        // The default position is the current on-screen rectangle at the moment of the call.
        // setMRAIDV2Objects sends it before any resize or expand.
        return getCurrentPosition(false);
    }

    /**
     * Sends default position of view to JavaScript.
     * @return 		   boolean indicating whether the JavaScript callback succeeded or not
     */
    public boolean setDefaultPosition(){
    	boolean status = false;
    	int[] pos = getDefaultPosition();

        JSONObject json = new JSONObject();
        try {
            json.put("x", pos[0]);
            json.put("y", pos[1]);
            json.put("width", pos[2]);
            json.put("height", pos[3]);
        } catch (JSONException je) {
            return status;
        }

        String js = "mraid._setDefaultPosition(" + JSONObject.quote(json.toString()) + ")";
        status = jsResp.sendResponse(this, js);
    	return status;
    }

    /**
     * Compute the current height of the status bar
     * @return		height of status bar (if present) in device independent pixels
     */
    public int getStatusBarHeight() {

    	Rect rect = new Rect();
    	DisplayMetrics metrics = new DisplayMetrics();

    	Window window = ((Activity)getActivityContext()).getWindow();
    	window.getDecorView().getWindowVisibleDisplayFrame(rect);
    	window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// rect.top is the top of the visible window frame, which is 0 when no status bar is shown.
    	// rect.top is int and density is float, so this is float division truncated toward zero:
    	// 75 / 3.0 gives 25, and 50 / 1.5 gives 33.
    	int statusBarHeight = (int) (rect.top / metrics.density);

    	YAdLog.v("yadsdk_log", "YWebView: Status bar height == " + statusBarHeight, Constants.LogSensitivity.YAHOO_SENSITIVE);
    	return statusBarHeight;
    }

    /**
     * Change the mraid state to default simulating ad onPageFinished equivalent.
     */
    protected void changeStateAndMakeVisible() {

        /* send expose/visible callback before */
        loadUrl("javascript:mraid.setViewable(\"true\")");
        YAdLog.i("yadsdk_log", "YWebView: Set Viewable: true!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        YAdLog.log_share(getContext().getApplicationContext(), "YWebView: Set Viewable: true");

        // Runs after the viewable call. Both go through loadUrl with javascript: instead of
        // jsResp.
        loadUrl("javascript:mraid.setState(\"default\")");
        YAdLog.i("yadsdk_log", "YWebView: Setting MRAID state to default!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        YAdLog.log_share(getContext().getApplicationContext(), "YWebView: Set MRAID state: default");
    }

    /**
     * get reference to enclosing YAdView
     * @return reference to enclosing YAdView if available or else null
     */
    public YAdView getYAdView() {
        // A stored mYAdView always wins. The parent lookup below is not cached and runs on every
        // call when none is stored.
        if (mYAdView != null) {
            return mYAdView;
        }

        ViewParent v = getParent();
        YAdView yAdView;

        if (v instanceof YAdView) {
            yAdView = (YAdView) v;
        } else {
            YAdLog.w("yadsdk_log", "YWebView: Unable to get YAdView", Constants.LogSensitivity.YAHOO_SENSITIVE);
            yAdView = null;
        }

        return yAdView;
    }

    /**
     * get reference to context of enclosing activity
     */
    protected Context getActivityContext() {

        if (mActivityContext != null) {
            return mActivityContext;
        }

        Context context = getContext();

        // An Application context cannot be cast to Activity as getMaxSize, getScreenSize and
        // getStatusBarHeight require, so the enclosing YAdView's context is used instead.
        if (context instanceof Application) {
            // fall back to the context of the enclosing YAdView
            YAdView yad = getYAdView();

            if (yad != null) {
                context = yad.getContext();
                mActivityContext = context;
            }
            else {
                YAdLog.w("yadsdk_log", "YWebView: Unable to find activity context.", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // The null result is not cached, so the next call tries the YAdView lookup again.
                context = null;
            }
        }
        else {
            // Any context that is not an Application is cached and returned as is.
            mActivityContext = context;
        }

        return context;
    }

    /**
     * Sends the various v2mraid device supported features to JavaScript.
     * @return         boolean indicating whether the JavaScript callback succeeded or not
     */

    public boolean getDeviceSupportedFeatures()
    {
        JSONObject object = null;
        boolean res = false;

        try {
            object = new JSONObject();
            object.put("sms", true);
            object.put("tel", true);
            // calendar and storePicture reflect this app's granted permissions. storePicture also
            // needs writable external storage. sms and tel are always reported true.
            object.put("calendar", isPermissionEnabledByApp("android.permission.WRITE_CALENDAR"));
            object.put("storePicture", isPermissionEnabledByApp("android.permission.WRITE_EXTERNAL_STORAGE") && MiscUtils.isExternalStorageMountedAndWritable());
            // isHardwareAccelerated is only called on API 12 and above. Older devices always
            // report inlineVideo as false.
            object.put("inlineVideo", (Build.VERSION.SDK_INT >= 12)? isHardwareAccelerated():false);

            String exposeCall = "mraid._setSupports(" + JSONObject.quote(object.toString()) + ");";
            res = jsResp.sendResponse(this, exposeCall);
        }
        catch(Exception e) {
            // Any failure here, including in sendResponse, leaves the result false.
            YAdLog.w("yadsdk_log", "YWebView::getDeviceSupportedFeatures: some exception while creating and sending jsonObject", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }

        return res;
    }

    public boolean isPermissionEnabledByApp(String permission) {

        // Checks the host app's own package, so the answer is whether the app embedding the ad
        // holds the permission.
        int res = getContext().getPackageManager().checkPermission(permission, getContext().getPackageName());
        YAdLog.v("yadsdk_log", "YWebView:isPermissionEnabledByApp: " + res, Constants.LogSensitivity.YAHOO_SENSITIVE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Save the image picture to the specified picture directory.
     * 
     * @param pictureFilePath where the picture needs to be saved      
     * @param bitMap Bitmap of the downloaded image.
     * @return true if successful save or false.
     */

    protected boolean saveImageToDisk (File pictureFilePath, Bitmap bitMap) {

        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(pictureFilePath);
            // Always encodes as JPEG at quality 100. Any exception returns false, and the stream
            // is closed in finally either way.
            boolean result =  bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            YAdLog.i("yadsdk_log", "YWebView saveImageToDisk: image saved to disk ? " + result, Constants.LogSensitivity.WHOLE_WORLD);
            return result;
        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YWebView saveImageToDisk: Exception during bitmap compress" +  e, Constants.LogSensitivity.WHOLE_WORLD);
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    YAdLog.e("yadsdk_log", "YWebView saveImageToDisk: Exception while closing the stream", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            }
        }

        return false;
    }

    /**
     * Gets the picture directory where the picture needs to be saved.
     * 
     * @param name The name of the image to be saved to disk. 
     * @return the file where the picture needs to be saved.
     */
    protected File getPicturesDirectory(String name) {

        File file = null;
        try {
            // Uses the shared public Pictures directory and creates it when missing. Returns null
            // if it cannot be created or anything throws.
            File pictureDirectoryHandle = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            if (!pictureDirectoryHandle.exists())
            {
                if (!pictureDirectoryHandle.mkdirs())
                {
                    YAdLog.e("yadsdk_log", "YWebView getPicturesDirectory: Unable to create pictures directory", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    return null;
                }
            }
            file = new File(pictureDirectoryHandle, name);

        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YWebView getPicturesDirectory: Exception while creating the picture directory", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return null;
        }

        YAdLog.v("yadsdk_log", "YWebView getPicturesDirectory: Picture to be saved :  " + file, Constants.LogSensitivity.YAHOO_SENSITIVE);
        return file;
    }

    /**
     * Does the media scan after a picture is saved.
     * 
     * @param imageFileHandle file handle of the image saved
     */
    protected void doMediaScan(File imageFileHandle) {

        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFileHandle);
            YAdLog.v("yadsdk_log",  "YWebView: scanning intent for uri -  " + contentUri, Constants.LogSensitivity.YAHOO_SENSITIVE);
            mediaScanIntent.setData(contentUri);
            // The broadcast asks the media scanner to index the new file so it appears in gallery
            // apps.
            mContext.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YWebView: doMediaScan: Exception during media scan" + imageFileHandle, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }

    /**
     * Does the image download from the given URL
     */
    protected class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        protected YBitmapHTTPHandler httpHandler = null;

        /**
         * Created lazily and reused for all downloads run by this task.
         */
        private void ensureHttpHandler() {
            if (httpHandler == null) {
                httpHandler = new YBitmapHTTPHandler();
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap ret = null;

            if (params != null) {
                // Each URL is downloaded in turn and overwrites both ret and imageExtension. Only
                // the last URL's bitmap and subtype reach onPostExecute.
                for (String imageUrl : params) {
                    YAdLog.v("yadsdk_log", "YWebView: Downloading picture from URL: " + imageUrl, Constants.LogSensitivity.WHOLE_WORLD);
                    ret = downloadFile(imageUrl);
                }
            }

            return ret;
        }

        protected Bitmap downloadFile(String imageUrl) {
            Bitmap b = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                ensureHttpHandler();
                YHTTPResponseBitmap resp = httpHandler.fetchBitmapFromURL(mContext, imageUrl, options);
                // Resets to jpg for every download. The response's content subtype replaces it
                // only for a successful download that has one.
                imageExtension = "jpg";

                if (resp != null && resp.mStatus && resp.mBitmap != null) {
                    if (resp.mContentSubType != null) {
                        imageExtension = resp.mContentSubType;
                    }
                    b = resp.mBitmap;
                }
            } catch (Exception e) {
                YAdLog.e("yadsdk_log", "YWebView: downloadFile: Following exception while downloading the image from URL : " + imageUrl, Constants.LogSensitivity.WHOLE_WORLD);
            }

            return b;
        }

        @Override
        protected void onPostExecute(Bitmap resultBit) {

            // -201 means no bitmap was obtained (cancelled or failed download). -202 means storage
            // was not writable or the save failed. An error of 0 sends nothing.
            boolean sendErrorToMRAID = true;
            int error = 0;

            if (isCancelled()) {
                YAdLog.v("yadsdk_log", "YWebView: Image download async task cancelled", Constants.LogSensitivity.YAHOO_SENSITIVE);
                error = Constants.MRAIDErrorCodes.PICTURE_DOWNLOAD_FAILED;
            } else if (resultBit != null) {
                // The file name is the current time in milliseconds plus the extension taken from
                // the download.
                String name = System.currentTimeMillis() + "." + imageExtension;
                sendErrorToMRAID = false;

                if (MiscUtils.isExternalStorageMountedAndWritable() == true) {

                    File imageFileHandle = getPicturesDirectory(name);

                    if (imageFileHandle != null) {
                        if (saveImageToDisk(imageFileHandle, resultBit)) {
                            doMediaScan(imageFileHandle);
                        } else {
                            sendErrorToMRAID = true;
                            error = Constants.MRAIDErrorCodes.PICTURE_SAVE_FAILED;
                        }
                    } else {
                        sendErrorToMRAID = true;
                        error = Constants.MRAIDErrorCodes.PICTURE_SAVE_FAILED;
                    }
                } else {
                    YAdLog.v("yadsdk_log", "YWebView: Looks like sdcard removed while saving picture", Constants.LogSensitivity.WHOLE_WORLD);
                    sendErrorToMRAID = true;
                    error = Constants.MRAIDErrorCodes.PICTURE_SAVE_FAILED;
                }
            } else {
                sendErrorToMRAID = true;
                error = Constants.MRAIDErrorCodes.PICTURE_DOWNLOAD_FAILED;
            }

            if (sendErrorToMRAID && error != 0) {
                sendErrorToJS(error, "storePicture");
            }
        }
    }

    protected boolean sendErrorToJS(int error, String errorCause) {

        boolean res = true;

        try {
            // Builds mraid._postError('<message>','<cause>'). For example, sendErrorToJS(-202,
            // "storePicture") posts the message mapped to -202 with cause storePicture.
            String errorMessage = "'" + Constants.mraidErrors.get(error) + "'";
            String errorFrom = "'" + errorCause + "');";

            // Returns false when sending fails or throws, and true otherwise.
            if (!jsResp.sendResponse(this, "mraid._postError(" + errorMessage +"," + errorFrom)) {
                YAdLog.e("yadsdk_log", "YWebView: sendErrorToJS: Sending Error event to mraid failed", Constants.LogSensitivity.YAHOO_SENSITIVE);
                res = false;
            }

        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YWebView: sendErrorToJS: Exception during sending error:"+ error +" errorTrigger:" + errorCause, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            res = false;
        }

        return res;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        try {
            YAdLog.i("yadsdk_log", "YWebView: onConfigurationChanged called:  old orientation == " + currentOrientation
                    + " and new orientation = " + newConfig.orientation, Constants.LogSensitivity.YAHOO_SENSITIVE);
            super.onConfigurationChanged(newConfig);
            // currentOrientation starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the
            // first real orientation counts as a change. Nothing is sent while no activity context
            // can be found.
            if (currentOrientation != newConfig.orientation && getActivityContext() != null) {
                currentOrientation = newConfig.orientation;

                setCurrentPosition(false);
                int[] pos = getCurrentPosition(false);
                updateDimensions();
                // Width and height are the dip values from getCurrentPosition(false), read before
                // the new screen and max sizes are sent.
                loadUrl("javascript:mraid._postSizeChange(" + pos[2] + "," + pos[3] + ");");
            }
        } catch (Exception e) {

            YAdLog.e("yadsdk_log",
             "YWebView: Following exception occured while handling onConfigurationChanged() callback...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);

        }
    }

    /** Update the activity screen orientation */
    protected void updateOrientationAndDimensions(Context context, int orientation) {
        // The context must be an Activity, because the cast below throws otherwise. The dimensions
        // are resent after the orientation request.
        YAdLog.i("yadsdk_log", "YWebView: Updating the orientation to " + orientation + " and also the screen dimensions...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        // Update the screen orientation
        ((Activity) context).setRequestedOrientation(orientation);

        /* Update the screen dimensions now */
        updateDimensions();
    }

    /** Update the screen dimensions. This has to be called on orientation change */
    protected void updateDimensions() {
        // Each call sends its own script and reports success separately. The results are discarded
        // here.
        setScreenSize();
        setMaxSize();
    }

    protected class AdLoadedNotificationRunnable implements Runnable {

        @Override
        public void run() {
            YAdLog.i("yadsdk_log", "YWebView: Ad loading timeout happened...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // Finish the Ad page loading in case we get stuck waiting for a notification
            handlePageFinished(YWebView.this);
        }
    }

    protected class AdDrawnNotificationRunnable implements Runnable {

        @Override
        public void run() {
            YAdLog.i("yadsdk_log", "YWebView: Notifying Ad Drawing completed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // The client is notified before the MRAID layer receives its dimensions and positions.
            invokeCallback();
            setMRAIDV2Objects(false);
        }
    }
}
