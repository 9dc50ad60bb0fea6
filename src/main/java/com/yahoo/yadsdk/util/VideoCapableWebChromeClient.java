/*
 * Shows WebView full-screen video in a custom view container in place of the app's content view,
 * and puts the content back when playback ends, fails, or the user presses back. onShowCustomView
 * checks the network and hands the container to showVideoInContainer, which swaps visibility and
 * asks the SetContentViewCallback to put the container on screen. onCompletion, onError, the back
 * key and onHideCustomView all lead to resetOriginalContent, which undoes that swap. The
 * container, callback and video view fields are shared state that is set on show and cleared on
 * reset. Other overrides supply a fallback poster and loading spinner, show a progress dialog
 * while a page loads, and open window.open() requests in a PopupWebView.
 */
package com.yahoo.yadsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YInterstitialWebView;
import com.yahoo.yadsdk.view.YWebView;

public class VideoCapableWebChromeClient extends WebChromeClient implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Set only when the focused child is a VideoView; it stays null for other full-screen video
	 * views, so reset then skips stopPlayback and removal.
	 */
	protected VideoView mCustomVideoView = null;
	protected FrameLayout mCustomViewContainer = null;
	protected View mContentView = null;
	protected WebChromeClient.CustomViewCallback mCustomViewCallback = null;
	/**
	 * Must be non-null before a video is shown, since showVideoInContainer and
	 * resetOriginalContent call it without a check.
	 */
	protected SetContentViewCallback mSetContentViewCallback = null;
	protected Bitmap mDefaultPoster;
	protected View mVideoProgressView;
	/**
	 * Needed for the network check and for window.open() handling; if it is null, onCreateWindow
	 * declines the new window by returning false.
	 */
	protected Context mActivityContext;
	protected boolean mIsProgressDialogRequired = false;
	/**
	 * Non-null only while a load's progress dialog exists; onProgressChanged clears it at 100 so
	 * the next load creates a fresh one.
	 */
	protected Dialog mProgressDialog;
	private YAd yAd;
	
	
    public VideoCapableWebChromeClient(View contentView, SetContentViewCallback setContentViewCallback, boolean isProgressDialogRequired) {
		mContentView = contentView;
		mSetContentViewCallback = setContentViewCallback;
		mIsProgressDialogRequired = isProgressDialogRequired;
	}

	public void setContentViewCallback(SetContentViewCallback setContentViewCallback) {
		mSetContentViewCallback = setContentViewCallback;
	}
	
	public void setYAd(YAd ad){
	    this.yAd = ad;
	}
	
	public void setContext(Context context){
		mActivityContext = context;
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		super.onShowCustomView(view, callback);

		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: onShowCustomView called...", Constants.LogSensitivity.YAHOO_SENSITIVE);

		// Without a network connection the custom view is refused at once through
		// onCustomViewHidden, so WebView does not stay in full-screen mode with nothing playing.
		try {
			YNotificationReceiver networkHandler = new YNotificationReceiver("VideoCapableWebChromeClient", mActivityContext, null);
			
			if(!networkHandler.isNetworkConnectionAvailableNow(mActivityContext))	{
				YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: Network not present for playing the video..", Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(mActivityContext, "Network not present for playing the video..");
				callback.onCustomViewHidden();
				return;
			}

			// Views other than a FrameLayout fall through with no call to the callback and no
			// change of state.
			if (view instanceof FrameLayout) {
				// A video wants to be shown
				mCustomViewContainer = (FrameLayout) view;
				mCustomViewCallback = callback;
				View vw = mCustomViewContainer.getFocusedChild();
				// Besides a VideoView, a focused child whose class name contains the given text is
				// accepted; it is shown but gets no completion or error listeners and is not
				// started here.
				if(vw instanceof VideoView || (vw != null && vw.getClass().toString().contains("HTML5VideoFullScreen"))){
					showVideoInContainer(vw,callback);
				}	else {
					YAdLog.e("yadsdk_log","VideoCapableWebChromeClient: Child of custom view container is not a VideoView or HTML5FullScreen video view", Constants.LogSensitivity.YAHOO_SENSITIVE);
					// Cleared before hiding, so resetOriginalContent, which needs both container
					// and callback, does nothing for this rejected view.
					mCustomViewCallback = null;
					callback.onCustomViewHidden();
				}
			}

		} catch (Exception e) {
			YAdLog.e("yadsdk_log","VideoCapableWebChromeClient: Following exception occured while handling the custom view created...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	/**
	 * The caller must have set mCustomViewContainer first; the content view is hidden before the
	 * callback swaps views, and the back key listener goes on the video view so pressing back
	 * restores the original layout.
	 */
	private void showVideoInContainer(View vw, CustomViewCallback callback){
		// Show the video container and hide the content view.
		mCustomViewContainer.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);

		YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: Saving and removing current content. Setting custom VideoView as contentView..", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: Saving and removing current content. Setting video as contentView..");

		if(vw instanceof VideoView)	{
			mCustomVideoView = (VideoView) vw;
			mCustomVideoView.setOnCompletionListener(this);
			mCustomVideoView.setOnErrorListener(this);
		}

		mSetContentViewCallback.setContentView(mCustomViewContainer,mContentView,callback);

		vw.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release is handled, so one press triggers a single reset.
				if (keyCode == KeyEvent.KEYCODE_BACK &&
						event.getAction() == KeyEvent.ACTION_UP) {
					YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: Back button pressed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					resetOriginalContent();
					return true;
				}
				return false;
			}
		});
		if(mCustomVideoView != null)
			mCustomVideoView.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: Received error in media player...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null,"VideoCapableWebChromeClient: Received error in media player...");
		resetOriginalContent();
		// Returning false tells MediaPlayer the error was not handled, which leads it to call
		// onCompletion as well; that second resetOriginalContent call does nothing because the
		// fields were already cleared.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Video Completed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: Video Completed...");
		resetOriginalContent();
	}

	/**
	 * Guarded by both container and callback being non-null, so repeated calls from completion,
	 * error, back and onHideCustomView run the restore only once per shown video.
	 */
	protected void resetOriginalContent()	{
		if(mCustomViewContainer != null && mCustomViewCallback != null){
			// Restore the original content and remove the video
			YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: Restoring the original content and removing the VideoView!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			YAdLog.log_share(null,"VideoCapableWebChromeClient: Restoring the original content and removing the Video!!!");
			try {
				if(mCustomVideoView != null)	{
					mCustomVideoView.stopPlayback();
					mCustomViewContainer.removeView(mCustomVideoView);
				}				
				mCustomViewContainer.setVisibility(View.GONE);
				mContentView.setVisibility(View.VISIBLE);
				mCustomViewCallback.onCustomViewHidden();

				// Clearing these after onCustomViewHidden makes any later call fail the guard
				// check above.
				mCustomVideoView = null;
				mCustomViewCallback = null;
				mCustomViewContainer = null;
				
				// mCustomViewCallback was cleared just above, so the callback receives null here,
				// along with the content view's root.
				mSetContentViewCallback.setContentView(mContentView.getRootView(), mContentView, mCustomViewCallback);

			} catch (Exception e) {
				YAdLog.e("yadsdk_log","VideoCapableWebChromeClient: Following exception occured while restoring the original content and removing the VideoView:", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
	}

	@Override
	public Bitmap getDefaultVideoPoster()	{
		Bitmap ret = super.getDefaultVideoPoster();
		if(ret == null)	{
			if(mDefaultPoster == null)	{
				YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: Default poster for the video is not present.. Providing our default one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(null,"VideoCapableWebChromeClient: Default poster for the video is not present.. Providing our default one...");
				InputStream posterStream = getClass().getResourceAsStream("/default_video_poster.png");
				try {
					mDefaultPoster = BitmapFactory.decodeStream(posterStream);
				} finally {
					if(posterStream != null) {
						try {
							posterStream.close();
						} catch (IOException e) {
							YAdLog.w("yadsdk_log","VideoCapableWebChromeClient: Could not close the default poster stream", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
						}
					}
				}
			}
			ret = mDefaultPoster;
		}
		return ret;
	}

	@Override
	public View getVideoLoadingProgressView()	{
		View ret = super.getVideoLoadingProgressView();
		if(ret == null)	{
			try	{
				YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: No default video loading progress view present.. creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				if(mVideoProgressView == null)	{
					if(mContentView.getContext() != null)
						mVideoProgressView = new ProgressBar(mContentView.getContext());
					else if(mActivityContext != null)
						mVideoProgressView = new ProgressBar(mActivityContext);
					else	{
						YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: Not able to get Context reference, hence not setting the video loading progress view!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
						return null;
					}
					((ProgressBar)mVideoProgressView).setIndeterminate(true);
					mVideoProgressView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: Not able to provide video loading progress view!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
			// A view can have only one parent, so the cached spinner is detached from any earlier
			// parent before WebView adds it again.
			if(mVideoProgressView != null) {
				ViewGroup parent = (ViewGroup) mVideoProgressView.getParent();
				if(parent != null)	{
					parent.removeView(mVideoProgressView);
				}
			}
			ret = mVideoProgressView;
		}
		return ret;
	}

	@Override
	public boolean onJsTimeout()	{
		YAdLog.i("yadsdk_log","VideoCapableWebChromeClient: onJsTimeout Called...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: Js Timeout!!!");
		return super.onJsTimeout();
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID)	{
		YAdLog.v("yadsdk_log","VideoCapableWebChromeClient: Got Console Message > message:"+message+" lineNumber:"+lineNumber+" sourceID:"+sourceID, Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null,"VideoCapableWebChromeClient: Got Console Message > message:"+message+" lineNumber:"+lineNumber+" sourceID:"+sourceID);
		super.onConsoleMessage(message, lineNumber, sourceID);
	}
	
	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)	{
	    super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
		YAdLog.e("yadsdk_log","VideoCapableWebChromeClient: onReachedMaxAppCacheSize Called...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null,"VideoCapableWebChromeClient: Reached Max App Cache Size!!!");
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		super.onProgressChanged(view, newProgress);

		YAdLog.v("yadsdk_log", "VideoCapableWebChromeClient: Ad Loading - Current " +
				"Progress:"+newProgress, Constants.LogSensitivity.YAHOO_SENSITIVE);

		if(mIsProgressDialogRequired)
		{
			try
			{
				// Example: progress 10 creates and shows the dialog, 60 leaves it alone, 100
				// dismisses and clears it; a page whose first report is 100 never shows one.
				if(mProgressDialog == null && newProgress < 100)
				{
					mProgressDialog = new Dialog(view.getContext());
					mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					mProgressDialog.setCancelable(true);
					if(mProgressDialog != null){
						mProgressDialog.addContentView(new ProgressBar(view.getContext()),new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						mProgressDialog.show();
					}
				}

				if(mProgressDialog != null && newProgress >= 100){
					try{
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						// Cleared even when the dialog was no longer showing, so a dialog closed
						// elsewhere is never reused.
						mProgressDialog = null;
					} catch (Exception e)	{
						YAdLog.w("yadsdk_log","VideoCapableWebChromeClient: View not attached to window manager. Can't dismiss the progress dialog!",Constants.LogSensitivity.YAHOO_SENSITIVE, e);
					}
				}

			} catch (Exception e) {
				YAdLog.w("yadsdk_log","VideoCapableWebChromeClient: Some problem displaying the progress dialog! Exiting gracefully...",Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) 
	{
		// True tells WebView the new window is supplied through resultMsg; false is returned when
		// no activity context has been set.
		boolean ret = true;
		
		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: onCreateWindow Called...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		
		if(mActivityContext != null){
			YAdLog.log_share(mActivityContext, "VideoCapableWebChromeClient: Looks like window.open() called...");
			PopupWebView popup = new PopupWebView(mActivityContext, null, yAd, false, true);
			
			try {
				// set the YAdView reference for the PopupWebView
				ViewParent parent = view.getParent();
				YAdView adView = null;
				if(parent instanceof YAdView)
					adView = (YAdView) parent;
				else if (view instanceof YWebView)	{
					adView = ((YWebView)view).getYAdView();	
				}
				popup.setYAdView(adView);
			}	catch (Exception e)	{
				YAdLog.w("yadsdk_log", "VideoCapableWebChromeClient: onCreateWindow : LP app callback not supported due to exception",
						Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}

		    ((WebView.WebViewTransport)resultMsg.obj).setWebView(popup);
		    // Sending the message hands the popup to WebView, which then loads the new window's
		    // content into it.
		    resultMsg.sendToTarget();
		    
		    // The "adlp" event is sent only when an ad has been set through setYAd.
		    if(yAd != null)	{
		    	MiscUtils.sendEventBasedOnType(mActivityContext.getApplicationContext(), "adlp", yAd, null);
		    }
		    
		} else	{
			ret = false;
		}
	    
		return ret;
	}

	@Override
	public void onHideCustomView() {
		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: onHideCustomView Called...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		resetOriginalContent();
	}
	
	/**
	 * Declared in this package so that the override below makes the protected setYAdView callable
	 * from onCreateWindow.
	 */
	class PopupWebView extends YInterstitialWebView {

		public PopupWebView(Context context, AttributeSet attrs, YAd ad,
				boolean disableTouch, boolean fromInterstitial) {
			super(context, attrs, ad, disableTouch, fromInterstitial);
			
		}
		
		@Override
		protected void setYAdView(YAdView yAdView) {
			super.setYAdView(yAdView);
		}
		
	}

	/**
	 * Implemented by the host to swap what is on screen; called with the video container when a
	 * video starts and with the content view's root when it ends.
	 */
	public interface SetContentViewCallback {
		void setContentView(View customViewContainer, View contentView, CustomViewCallback callback);
	}
}
