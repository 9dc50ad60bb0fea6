package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.yahoo.yadsdk.view.YAdView;

/**
 * The result of an ad request that gave no usable ad. A transient error (no answer, an answer
 * that can't be read) is retried; a permanent one (no ad scheduled, bad arguments) is not.
 */
public class YInvalidAd extends YAd {
    private static final long serialVersionUID = 106;

    /** true when the request may succeed if tried again */
    public boolean mIsTransientError;

    public YInvalidAd(boolean transientError) {
        this.mIsTransientError = transientError;
        this.mActualAdType = "invalid";
    }

    /** There is nothing to show: the callback gets no view. */
    public void constructView(Context context, AttributeSet attributeSet, YAdView.YAdViewReadyCallback adViewReadyCallback, boolean isSecure) {
        callAdViewReadySafely(adViewReadyCallback, null, this);
    }
}
