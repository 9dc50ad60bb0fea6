/*
 * Shows one splash ad at a time in a dimmed, centered window over the given activity, and reports
 * what happens to a YSplashAdViewListener. show checks and copies the request parameters, posts a
 * cancel timer on a main-thread handler and starts loading a YAdView. Callbacks from that view
 * then either add the frame layout to the activity's window and start an auto-dismiss timer, or
 * report a failure. Every ending path goes through cleanUp, which stops both timers, removes the
 * window, releases the view, unregisters the receiver and clears the shared fields, so that a
 * later show is accepted again.
 */
package com.yahoo.yadsdk.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.YSplashAdViewListener;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;

import java.util.HashMap;

/**
 * Singleton for showing splash ads in a window on top of an activity. 
 * The ad itself is rendered by a YAdView 
 */
public class YSplashAd {
    
	private static YSplashAd				instance = null;
    /**
     * Set in show and read by the callbacks for its window manager and application context;
     * cleanUp clears it.
     */
    private Activity                        activity = null;
    /**
     * Private copy of the caller's parameters: getCancelTime and show remove SplashCancelTime and
     * AdFormat before the view sees it, and addSplashToWindow reads Height and Width from it.
     */
    private HashMap<String, String> 		params = null;
    /**
     * A non-null value marks a splash in progress, and show rejects further requests until cleanUp
     * releases and clears it.
     */
    private YAdView                         adView = null;
    private YSplashAdViewListener           listener = null;
    /**
     * Created only once the view is ready to surface; cleanUp removes it from the window only if
     * it still has a parent.
     */
    private YSplashFrameLayout    			frameLayout = null;
    /**
     * Main-looper handler that runs both timers; cancelPendingCallbacks does nothing while it is
     * null.
     */
    private Handler							handler = null;
    /**
     * Posted only after the ad has rendered with the phone unlocked; it ends the splash with the
     * auto-disappear reason.
     */
    private Runnable						autoDismissRunnable = null;
    /**
     * Fails the request if no ad has rendered before the cancel time runs out.
     */
    private Runnable						cancelRunnable = null;
    /**
     * Created lazily by initNotificationReceiver and polled for network and lock state; cleanUp
     * unregisters it.
     */
    private YNotificationReceiver 			notificationReceiver = null;

    /**
     * Returns the single instance of YSplashAd
     */
    public static YSplashAd getInstance() {
    	// Only one instance alloed
        synchronized(YSplashAd.class) {
            // The check sits inside the lock so concurrent first calls create a single instance.
            if(instance == null) {
                instance = new YSplashAd();
            }
        }
        return instance;
    }
 
    /**
     * Private constructor for singleton class 
     */
    private YSplashAd()  {        
    }
    
    /**
     * Requests a splash ad and shows it on top of the activity.
     * 
     * @param activity the activity responsible for executing the ad request
     * @param params the ad request parameters
     * @param dismissMode seconds after which a shown ad disappears
     * @param listener listener for ad interaction callbacks 
     */
    public void show(Activity activity, HashMap<String, String> params, 
    		int dismissMode, YSplashAdViewListener listener) {

    	int intCancelTime = 0;
        int intDismissTime = 0;
    	
    	// catch invalid input
    	if (this.adView != null) {
            // The listener may still be null here because the argument check comes after this
            // branch; the splash already in progress is left untouched.
            if (listener != null) {
                listener.onAdFailed(new YAdError(Constants.ErrorCodes.MULTIPLE_SPLASH_AD_NOT_SUPPORTED,Constants.ErrorDescriptions.MULTIPLE_SPLASH_AD_NOT_SUPPORTED));
            }
    		return;
    	} else if (params == null || activity == null || listener == null) {        	
            YAdLog.e("yadsdk_log", "YSplashAd: Please check the input parameters passed!", 
            		Constants.LogSensitivity.WHOLE_WORLD);
            return;
    	}    		
    	
    	// Copied so that removing SplashCancelTime and AdFormat below does not change the caller's
    	// map.
    	this.params = new HashMap<String, String>(params);
        
        // Checked as a banner request, the same type later passed to YAdView.initialize; on
        // failure the copy is dropped, so nothing stays set from this call.
        if(!MiscUtils.sanitizeAndValidateAdCallParameters(this.params, "banner")) {
            listener.onAdFailed(new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_BAD_INPUT, 
                    Constants.ErrorDescriptions.AD_NOT_AVAILABLE_BAD_INPUT));
            this.params = null;
            return;
        }

        // set the cancel time
    	intCancelTime = getCancelTime();
    	
		// set the dismiss time
        intDismissTime = dismissMode;
		
		// dismiss time can not be less than 1
		if (intDismissTime < 1) {
			// For example, a dismissMode of 0 or -5 falls back to the default, while 4 keeps the
			// splash up for 4 seconds after it renders.
			intDismissTime = Constants.Defaults.DEFAULT_SPLASH_DISMISS_TIME;
			YAdLog.i("yadsdk_log", "YSplashAd: Dismiss time could not be less than 1...Resetting to " + intDismissTime, 
                    Constants.LogSensitivity.YAHOO_SENSITIVE);			
		}

        // The listener and activity are stored only after every input check has passed, so a
        // rejected call returns before anything cleanUp would have to undo is set.
        this.listener = listener;
        this.activity = activity;

        // Setting adView here is what makes any further show call fail until cleanUp runs.
        this.adView = new YAdView(this.activity);
        
        if (this.handler == null) {
        	// Bound to the main looper so both timers run on the UI thread, whichever thread
        	// called show.
        	this.handler = new Handler(Looper.getMainLooper());
        }
        
        // This runs only if no ad rendered in time: the listener gets the cancel error, and
        // cleanUp(null) tears everything down without an onAdDisappeared call.
        this.cancelRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {				    
					YAdLog.i("yadsdk_log", "YSplashAd: Cancel timer elapsed", Constants.LogSensitivity.YAHOO_SENSITIVE);
					YSplashAd.this.listener.onAdFailed(new YAdError(Constants.ErrorCodes.SPLASH_AD_CANCEL_TIMER_ELAPSED, 
							Constants.ErrorDescriptions.SPLASH_AD_CANCEL_TIMER_ELAPSED));
					cleanUp(null);
				} catch (Exception e) {
				    YAdLog.w("yadsdk_log", "YSplashAd: Exception while cancelling splash", 
                            Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				}
			}		
		};
    
        // Final copy so the anonymous listener can capture the dismiss time.
        final int splashDismissTime = intDismissTime;
        
        YAdViewListener splashAdListener = new YAdViewListener() {
             
            @Override
            public void onAdRendered(YAdView adView)
            {
            	try {
                    // Returns only when both are null, which is the state cleanUp leaves behind.
                    if (YSplashAd.this.handler == null && 
                            YSplashAd.this.listener == null) {
                        return;
                    }
                    
                    // Stops the cancel timer now that an ad exists, so a timeout can no longer
                    // fail this request.
                    cancelPendingCallbacks();
                    
                    // inform publisher we got the ad to show
                    YSplashAd.this.listener.onAdShown();                       
                    
                    // Register receiver
                    initNotificationReceiver(YSplashAd.this.activity.getApplicationContext());
                    
                    // The auto-dismiss timer starts only while the screen is unlocked. If the
                    // receiver could not be created, or the phone is locked, the splash is torn
                    // down at once with no reason. Example: a dismiss time of 5 posts the runnable
                    // with a 5000 ms delay.
                    if((notificationReceiver != null) && 
                            (!notificationReceiver.isPhoneLocked())) {
                        
                        YSplashAd.this.autoDismissRunnable = new Runnable() {
                        	@Override
                        	public void run() {
                        		cleanUp(ReturnCode.VIEW_DISMISS_BY_AUTO_DISAPPEAR);
                        	}
                        };                            
                        
                        YSplashAd.this.handler.postDelayed(YSplashAd.this.autoDismissRunnable, 
                                splashDismissTime * 1000);
                    } else {
                        cleanUp(null);
                    }
            	} catch(Exception e) {
            	    YAdLog.w("yadsdk_log", "YSplashAd: Exception in onAdRendered", 
            	            Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            	}
            }

     	   @Override
            public void onStateChanged(YAdView adView,
                    Constants.MRAID_STATE oldState, Constants.MRAID_STATE newState) {}
     
     	   @Override
     	   public void onAdNotAvailable(YAdView adView, YAdError error) {
     		   try	{
     		       // Passes the view's own error straight to the publisher, then clears
     		       // everything.
     		       YSplashAd.this.listener.onAdFailed(error);
     		       cleanUp(null);
     		   } catch(Exception e) {
     		       YAdLog.w("yadsdk_log", "YSplashAd: Exception in onAdNotAvailable", 
     		               Constants.LogSensitivity.YAHOO_SENSITIVE, e);
     		   }
            }
     
     	   @Override
            public void onAdRefreshFailed(YAdView adView, YAdError error) {
            }
     
            @Override
            public void onAdRefreshSuccessful(YAdView adView) {
            }
     
            @Override
           public void onLandingPageDismissed(YAdView adView)
            {
                YAdLog.i("yadsdk_log", "YSplashAd: LP dismissed callback", 
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Ends the splash once the landing page closes, reporting that as the reason.
                cleanUp(ReturnCode.VIEW_DISMISS_BY_LANDING_PAGE);
            }
     
            @Override
            public void onLandingPageLaunched(YAdView adView) {
                YAdLog.i("yadsdk_log", "YSplashAd: LP launched callback", 
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Removes both timers so neither cancels nor auto-dismisses the splash while the
                // landing page is open; it then stays until the page is dismissed or back is
                // pressed.
                cancelPendingCallbacks();
            }
     
            @Override
            public void onViewDismissed(YAdView adView, ReturnCode reason) {
     
            }
            
            // Called from onViewReadyToSurface. It needs a connected network and an unlocked
            // phone, otherwise it reports a network error instead of showing the ad.
            void addSplashToWindow() {
                try {
                   // Register receiver
                    initNotificationReceiver(YSplashAd.this.activity.getApplicationContext());
                    
                    if((notificationReceiver == null) ||
                            (!notificationReceiver.isNetworkConnectionAvailableNow(YSplashAd.this.activity.getApplicationContext()) ) || 
                            (notificationReceiver.isPhoneLocked())) {
                        
                        YSplashAd.this.listener.onAdFailed(new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NETWORK, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NETWORK));
                        cleanUp(null);
                        return;
                    }
                    
                    final WindowManager windowManager = YSplashAd.this.activity.getWindowManager();
                    
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    // The window dims the activity behind it with a dimAmount of 0.7 and is
                    // translucent around the ad.
                    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.dimAmount = 0.7f;
                    
                    frameLayout = new YSplashFrameLayout(YSplashAd.this.activity);
                    frameLayout.addView(adView);
                                                           
                    // Height and Width are read as dip values and converted to pixels, defaulting
                    // to 480 by 320 when missing. A non-numeric value makes parseInt throw, which
                    // ends in the bad-input failure in the catch below.
                    String height = YSplashAd.this.params.get("Height");
                    if(height == null) {
                        height = "480";
                    }                        
                    params.height = MiscUtils.convertDipToPixels(Integer.parseInt(height), YSplashAd.this.activity.getApplicationContext());                  
                    String width = YSplashAd.this.params.get("Width");
                    if(width == null) {
                        width = "320";
                    }
                    params.width = MiscUtils.convertDipToPixels(Integer.parseInt(width), YSplashAd.this.activity.getApplicationContext());
                    params.gravity = Gravity.CENTER;
                    
                    // The frame layout becomes the root view of the new window, so its
                    // dispatchKeyEvent receives the back key.
                    windowManager.addView(frameLayout, params);
                    
                } catch(Exception e) {
                    YAdLog.w("yadsdk_log", "YSplashAd: addSplashToWindow: Exception while adding splash to window", 
                            Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                    if (YSplashAd.this.listener != null) {
                        YSplashAd.this.listener.onAdFailed(new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_BAD_INPUT, 
                                Constants.ErrorDescriptions.AD_NOT_AVAILABLE_BAD_INPUT));
                    }
                    cleanUp(null);
                }
            }

         @Override
            public void onViewReadyToSurface(YAdView adView)
         {
                // Auto refresh and auto disappear are turned off on the view, so only this class's
                // timers and callbacks decide when the splash ends.
                YSplashAd.this.adView.setVisibility(View.VISIBLE);
                YSplashAd.this.adView.disableAutoRefresh();
                YSplashAd.this.adView.disableAutoDisappear();
                
                addSplashToWindow();
            }
        };
        // schedule cancelling splash ads if timer elapsed before we could obtain an ad info
        this.handler.postDelayed(this.cancelRunnable, intCancelTime * 1000);
        
        // AdFormat is removed from the copy before the view is initialized with the banner type.
        try {
            if (this.params.containsKey("AdFormat")) {
                this.params.remove("AdFormat");
            }
            
            // trigger the splash download
            if (!this.adView.initialize(this.params, "banner", this.activity, splashAdListener)) {
            	// splash ad does not like invalid arguments - fail immediately                        	
                this.listener.onAdFailed(new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_BAD_INPUT, 
            		    Constants.ErrorDescriptions.AD_NOT_AVAILABLE_BAD_INPUT));
                // The cancel timer has already been posted, so an initialize failure must run
                // cleanUp to remove it.
                cleanUp(null);
            } 
        } catch (Exception e) {
            // An exception here is only logged; the cancel timer posted above stays pending and
            // reports the failure when it fires.
            YAdLog.w("yadsdk_log", "YSplashAd: Exception intialising YAdView", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * Removes the splash ad, notifies the listener and releases all resources
     */
    void cleanUp(YAdViewListener.ReturnCode reason) {        
        
        try {
            // cancel any pending callbacks
            cancelPendingCallbacks();
            
            // getParent is non-null only while the layout is attached to a window, so a layout
            // that was created but never added is not removed.
            if (this.frameLayout != null && this.frameLayout.getParent() != null) {                
                final WindowManager windowManager = this.activity.getWindowManager();
                windowManager.removeView(this.frameLayout);
                // The ad view is detached from the layout before it is released below.
                frameLayout.removeView(adView);
            }
            
            // removes the ad view and destroys it
            if (this.adView != null) {
                this.adView.release();
                // Clearing adView lets the next show call pass its in-progress check.
                this.adView = null;
            }
            
            // notify the developer
            if (this.listener != null && reason != null) {
                // Failure paths pass a null reason, so the listener hears onAdFailed from them and
                // onAdDisappeared only from the auto-dismiss, landing-page and back-key endings.
                this.listener.onAdDisappeared(reason);
            }
            
            //unregister from system notifications
            if(activity != null) {
                if(notificationReceiver != null) {
                    activity.getApplicationContext().unregisterReceiver(notificationReceiver);    
                }
            }            
    
            // finally, release any instance variables
            this.handler = null;
            
            // Fields are cleared last, after the steps above that still use activity and listener.
            this.activity = null;
            this.params = null;
            this.frameLayout = null;
            this.listener = null;
            this.notificationReceiver = null;
            
        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YSplashAd: Exception in cleanUp", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * Cancel any pending callbacks
     */
    private void cancelPendingCallbacks() {
    	if (this.handler != null) {
	        // Each runnable is removed from the queue and cleared, so a second call does nothing.
	        if (this.cancelRunnable != null) {
	        	this.handler.removeCallbacks(this.cancelRunnable);
	        	this.cancelRunnable = null;
	        }
	        
            if (this.autoDismissRunnable != null) {
            	this.handler.removeCallbacks(this.autoDismissRunnable);
            	this.autoDismissRunnable = null;
            }		        
    	}
    }
    
    /**
     * Determine cancel timer
     * @return int value representing seconds after which we could cancel ad
     */
    private int getCancelTime() {
    	int intCancelTime = 0;
    	String strCancelTime = null;
    	try {
            if (this.params.containsKey("SplashCancelTime")) {
                strCancelTime = this.params.get("SplashCancelTime");
                // The key is removed so it is not passed on in the ad view's request.
                params.remove("SplashCancelTime");                
            }
        	
            // A value is used only if it parses above 3: "10" gives 10 seconds, while "3" or a
            // missing key gives the default, and "abc" reaches the default through the catch.
            if (strCancelTime != null && Integer.parseInt(strCancelTime) > 3) {
            	intCancelTime = Integer.parseInt(strCancelTime);
            } else {
                intCancelTime = Constants.Defaults.DEFAULT_SPLASH_CANCEL_TIME;
            }
        } catch (NumberFormatException e) {
            intCancelTime = Constants.Defaults.DEFAULT_SPLASH_CANCEL_TIME;
            YAdLog.i("yadsdk_log", "YSplashAd: Exception while determining cancel time. Resetting to" + intCancelTime, 
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        YAdLog.i("yadsdk_log", "YSplashAd: Cancel timer - " + intCancelTime, Constants.LogSensitivity.YAHOO_SENSITIVE);
        return intCancelTime;
    }
    
    /**
     * Method to add notification receiver /wake events
     */
    private void initNotificationReceiver(Context c) {
        
        // Register receiver
        if(notificationReceiver == null) {
            try {
                // No listener is given; the receiver is only polled for network and lock state.
                notificationReceiver = new YNotificationReceiver("YSplashAdNotifier",c,null);                
                // Registered for connectivity changes plus screen off, screen on and user present,
                // so both network and screen state changes reach it.
                c.registerReceiver(notificationReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                c.registerReceiver(notificationReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                c.registerReceiver(notificationReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                c.registerReceiver(notificationReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));             
                    
            } catch(Exception e) {
                // If construction fails the field stays null, and both callers treat a null
                // receiver as a reason to end the splash.
                YAdLog.i("yadsdk_log", "YSplashAd: Exception while initializing Notification Receiver!", 
                        Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
        }
    }
    
}
