/*
 * Shows an ad as a plain image. constructView checks connectivity, downloads the preview image
 * through AsyncImageLoader, and hands a clickable ImageView, or null, to the view-ready callback.
 * Equality, hashing and printing extend YAd with the preview URL. The click URL lives in the
 * inherited landing-page field and is read through getTargetUrl.
 */
package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.AsyncImageLoader;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;

public class YImageBannerAd extends YAd {
    private static final long serialVersionUID = 104;
    protected String mPreviewImageUrl;

    public YImageBannerAd(String previewImageURL, String click) {
        this.mPreviewImageUrl = previewImageURL;
        this.mLandingPageURL = click;
    }

    public String getPreviewImageURL() {
        return this.mPreviewImageUrl;
    }

    public String getTargetUrl() {
        return this.mLandingPageURL;
    }

    public String toString() {
        return super.toString() + "Preview URL: " + this.mPreviewImageUrl + "\n";
    }

    public int hashCode() {
        return (super.hashCode() * 31) + (this.mPreviewImageUrl == null ? 0 : this.mPreviewImageUrl.hashCode());
    }

    public boolean equals(Object obj) {
        boolean previewUrlEqual;
        boolean result = true;
        if (this != obj) {
            boolean superEqualsStatus = super.equals(obj);
            if (!superEqualsStatus) {
                return superEqualsStatus;
            }
            // super.equals has already ruled out null and non-YAd objects; beyond YAd's fields,
            // only the preview URL is compared.
            if (getClass() != obj.getClass()) {
                return false;
            }
            YImageBannerAd imageAdObject = (YImageBannerAd) obj;
            if (this.mPreviewImageUrl == null) {
                if (imageAdObject.mPreviewImageUrl != null) {
                    previewUrlEqual = false;
                } else {
                    previewUrlEqual = true;
                }
            } else if (!this.mPreviewImageUrl.equals(imageAdObject.mPreviewImageUrl)) {
                previewUrlEqual = false;
            } else {
                previewUrlEqual = true;
            }
            if (!previewUrlEqual) {
                result = false;
            }
            return result;
        }
        return true;
    }

    public void constructView(final Context context, AttributeSet attrs, final YAdView.YAdViewReadyCallback adViewReadyCallback, boolean isSecure) {
        // Created lazily; after deserialization it is null again and is rebuilt here.
        if (this.mNotificationReceiver == null) {
            this.mNotificationReceiver = new YNotificationReceiver("YImageBannerAdReceiver", context, null);
        }
        if (this.mNotificationReceiver.isNetworkConnectionAvailableNow(context.getApplicationContext())) {
            // Runs when the loader finishes, so nothing reaches the caller until the download
            // completes.
            AsyncImageLoader.AsyncImageCallback callback = new AsyncImageLoader.AsyncImageCallback() {
                public void onImageReceived(String url, Bitmap response) {
                    // A null bitmap means no image was obtained, and the caller gets a null view,
                    // just as with no network.
                    if (response == null) {
                        YImageBannerAd.this.callAdViewReadySafely(adViewReadyCallback, null, YImageBannerAd.this);
                        return;
                    }
                    ImageView imgView = new ImageView(context, attrs);
                    // Colour 0 is fully transparent, so only the bitmap shows; the view is made
                    // clickable, but no click handler is attached here.
                    imgView.setBackgroundColor(0);
                    imgView.setImageBitmap(response);
                    imgView.setClickable(true);
                    YImageBannerAd.this.callAdViewReadySafely(adViewReadyCallback, imgView, YImageBannerAd.this);
                }
            };
            AsyncImageLoader imageLoader = new AsyncImageLoader(getPreviewImageURL(), callback, context);
            imageLoader.start();
            // Returns early, so the no-network path below runs only when the connection check
            // fails.
            return;
        }
        YAdLog.d("yadsdk_log", "YImageBannerAd: No internet connection. Can't load the Ad now!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        callAdViewReadySafely(adViewReadyCallback, null, this);
    }
}
