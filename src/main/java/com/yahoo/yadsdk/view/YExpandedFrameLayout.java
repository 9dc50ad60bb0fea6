package com.yahoo.yadsdk.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;

/**
 * This class would be used as the container view for expanded views.
 * <p>
 * That is, the expanded view would be added as a child of this view.
 *
 */
public class YExpandedFrameLayout extends FrameLayout {

    public YExpandedFrameLayout(Context context) {
        super(context);
        setBackgroundColor(Constants.Defaults.DEFAULT_EXPAND_BACKGROUND_COLOUR);
    }

    /**
     * This is used a way to know if the user clicks the back key which is used to close the expanded ad.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Acts only on the key release, so one back press triggers a single close instead of
            // one for down and one for up.
            if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                YAdLog.i("yadsdk_log", "YExpandedFrameLayout: Back Key Pressed...Would need to close the expanded ad...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Only the first YMRAIDWebView child is closed; any later ones are left open.
                for (int i = 0; i < this.getChildCount(); i++) {
                    View child = this.getChildAt(i);
                    if (child instanceof YMRAIDWebView) {
                        YAdLog.i("yadsdk_log", "YExpandedFrameLayout: Calling close() on the Ad View...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        ((YMRAIDWebView) child).closeView(false);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YExpandedFrameLayout: Following exception occured while closing the expanded ad:", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        // The key is always passed on to super, whether or not a view was closed, and its result
        // is returned.
        return super.dispatchKeyEvent(event);
    }
}
