/*
 * Frame layout that holds the splash ad view as the root of its window and ends the splash when
 * the back key is released, by calling cleanUp on the YSplashAd singleton with the user-close
 * reason.
 */
package com.yahoo.yadsdk.splash;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.util.YAdLog;

/**
 * SplashAd DecorView used to track key events and make ad close on back key
 *
 */
public class YSplashFrameLayout extends FrameLayout {
    
    /**
     * Creates the layout hosting the splash ad view
     */
    public YSplashFrameLayout(Context appContext) {        
        super(appContext);
    }   

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if(event != null) {
                // Acting only on ACTION_UP ends the splash once per press rather than on both the
                // down and up events; every event is still passed on to the superclass afterwards.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {                   
                    YAdLog.i("yadsdk_log", "YSplashFrameLayout: Back Key Pressed...clean the splash ad", 
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    YSplashAd.getInstance().cleanUp(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_USER_CLOSE);
                }
            }
        } catch(Exception e) {
            YAdLog.e("yadsdk_log", "YSplashFrameLayout: Following exception occured while cleaning the splash ad", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        return super.dispatchKeyEvent(event);
    }
}
