/*
 * Intercepts WebView navigation. Google Play, Amazon app store and tel: links are handed to
 * another app through an Intent, while any other non-null url is given the GG cookie and loads in
 * the WebView. Page start, page finish and resource load events are passed to the callback
 * supplied at construction. Page start also syncs cookies unless setSyncCookies(false) was called.
 * When no app can take a store or dial link, a "link not supported" toast is shown.
 */
package com.yahoo.mobile.client.share.ymobileminibrowser.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.yahoo.mobile.client.share.util.Toaster;
import com.yahoo.mobile.client.share.ymobileminibrowser.R;
import com.yahoo.mobile.client.share.ymobileminibrowser.utils.Analytics;

import java.util.List;

/**
 * Custom WebViewClient, this is used to override url loading for app store and dialer links
 *
 */
public class YMobileMiniBrowserWebViewClient extends WebViewClient {

    /**
     * Read only in onPageStarted.
     */
    private boolean mShouldSyncCookies = true; // This is on by default
    /**
     * shouldOverrideUrlLoading checks this for null, but the page event methods call it directly,
     * so a non-null callback is expected.
     */
    private final YMobileMiniBrowserWebClientCallback mCallback;

    private static final String AMAZON_APP_STORE_SCHEMA = "amzn://";
    private static final String GOOGLE_PLAY_STORE_SCHEMA = "market://";
    private static final String TEL_SCHEMA = "tel:";

    public YMobileMiniBrowserWebViewClient(
            final YMobileMiniBrowserWebClientCallback callback) {
        mCallback = callback;
    }

    public void setSyncCookies(final boolean shouldSyncCookies) {
        mShouldSyncCookies = shouldSyncCookies;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mShouldSyncCookies) {
            // The sync runs before the callback and the superclass are told the page started.
            CookieSyncManager.getInstance().sync();
        }
        mCallback.onPageStarted(url);
        super.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(final WebView view, final String url) {
        mCallback.onPageFinished(url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {

        mCallback.onLoadResource(url);
        super.onLoadResource(view, url);

    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        // App store and tel urls are handed to other apps instead of loading them here
        boolean result = true;
        // A null url keeps result true, which tells the WebView not to load it.
        if (url != null) {
            if (url.startsWith(GOOGLE_PLAY_STORE_SCHEMA) || url.startsWith(AMAZON_APP_STORE_SCHEMA)) {
                // The launch result is ignored, so result stays true and the WebView never loads
                // these schemes, even when no app opened.
                launchAppStore(view.getContext(), url);
            } else if (url.startsWith(TEL_SCHEMA)) {
                launchDialer(view.getContext(), url);
            } else {

                // Update the title
                if (mCallback != null) {
                    mCallback.onReceivedTitle(url);
                }
                // The cookie is written before false is returned, which is before the WebView
                // loads this url.
                GoldenGateCookie.setCookie(url);
                result = false;
            }
        }

        return result;
    }

    private boolean launchDialer(final Context context, final String url) {
        boolean result = true;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(uri);

            if (!(context instanceof Activity)) {
                // applicationcontext has no logical activity to belong to
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);

        } catch (ActivityNotFoundException t) {
            // Only a missing dialer shows the toast; any other runtime error also returns false,
            // but silently.
            Toaster.showToast(
                    context,
                    context.getResources().getString(
                            R.string.minibrowser_link_not_supported), Toast.LENGTH_SHORT);
            result = false;

        } catch (RuntimeException re) {
            result = false;
        }

        return result;
    }

    private boolean launchAppStore(final Context context, final String url) {
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> packageQueryResultList = packageManager.queryIntentActivities(intent,
                0);
        if (packageQueryResultList.size() > 0) {
            result = true;

            // Log the action for App Store Deep link
            Analytics.logPageLoadEvent(url);

            // We have something to handle this
            context.startActivity(intent);
        } else {
            Toaster.showToast(
                    context,
                    context.getResources().getString(
                            R.string.minibrowser_link_not_supported), Toast.LENGTH_SHORT);

        }
        return result;
    }

}
