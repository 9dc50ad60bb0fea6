/*
 * Forwards the WebView's page events (progress, title, full-screen view shown or hidden) to the
 * mini browser's callback. Progress and title also reach the default handling; the custom-view
 * events go only to the callback, which then owns the full-screen view.
 */
package com.yahoo.mobile.client.share.ymobileminibrowser.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's progress, title and full-screen views on to the mini browser screen.
 */
public class YMobileMiniBrowserWebChromeClient extends WebChromeClient {

    private final YMobileMiniBrowserWebClientCallback mCallback;

    public YMobileMiniBrowserWebChromeClient(final YMobileMiniBrowserWebClientCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        // The callback sees the value first, e.g. 40 then 100 while a page loads.
        mCallback.onProgressChanged(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        mCallback.onReceivedTitle(title);
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onShowCustomView(final View view, final CustomViewCallback callback) {
        // The callback must call callback.onCustomViewHidden once it dismisses the view, so the
        // WebView can restore its content.
        mCallback.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        mCallback.onHideCustomView();
    }
}
