package com.yahoo.mobile.client.share.ymobileminibrowser.web;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * The page events that the mini browser's WebViewClient and WebChromeClient hand on to the
 * browser screen.
 */
public interface YMobileMiniBrowserWebClientCallback {

    public void onProgressChanged(int newProgress);

    public void onPageStarted(String url);

    public void onPageFinished(String url);

    public void onLoadResource(String url);

    public void onReceivedTitle(String title);

    /**
     * The page wants a view shown full screen, such as a video.
     */
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    public void onHideCustomView();
}
