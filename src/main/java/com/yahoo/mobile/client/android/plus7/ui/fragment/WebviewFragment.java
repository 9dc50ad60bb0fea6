/*
 * Loads a single URL, passed under DATA_WEBVIEW_URL in the arguments, into a WebView and switches
 * between a progress layout, the page and an error message. onCreate reads the URL and logs a
 * message if the bundle or key is absent. onViewCreated wires touch focus and the nested
 * WebViewClient, then starts loading. The client keeps the progress layout visible while a page
 * loads and hides it when a page finishes, unless an error was reported, in which case the page
 * and spinner are hidden and the error text is shown.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;

public class WebviewFragment extends Plus7BaseFragment {
    public static final String DATA_WEBVIEW_URL = "DATA_WEBVIEW_URL";

    private final String no_data_passed_info = "No episode data has been passed.";
    private String mURL = null;
    public String spaceId;
    private LinearLayout ll_progressbar;
    private ProgressBar pb_webview;
    private WebView web_view;
    private CustomFontTextView tv_error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three missing-data cases log the same message and leave mURL null.
        if (getArguments() != null) {
            if (getArguments().size() > 0) {
                if(getArguments().containsKey(DATA_WEBVIEW_URL))
                    mURL = getArguments().getString(DATA_WEBVIEW_URL);
                else
                    App.printLogInfo(no_data_passed_info);
            } else
                App.printLogInfo(no_data_passed_info);
        } else
            App.printLogInfo(no_data_passed_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ll_progressbar = (LinearLayout)view.findViewById(R.id.ll_progress_bar);
        pb_webview = (ProgressBar)view.findViewById(R.id.pb_webview);
        tv_error = (CustomFontTextView)view.findViewById(R.id.tv_error);
        web_view = (WebView)view.findViewById(R.id.wv_content);
        web_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taking focus on press and release lets focusable content in the page receive
                // input; returning false leaves the touch to the WebView's own handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        if(web_view != null) {
            web_view.setWebViewClient(new MyWebViewClient());
            web_view.loadUrl(mURL);
        }
    }

    public class MyWebViewClient extends WebViewClient {
        /**
         * Once set by onReceivedError this flag is not cleared, so later finished pages on the
         * same client leave the progress layout visible.
         */
        boolean error = false;

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView; returning true stops the system from also
            // handling the URL.
            view.loadUrl(url);
            webpageReady(false);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webpageReady(false);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if(!error)
                webpageReady(true);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            toastErrorMessage(view, errorCode, description, failingUrl);
            error = true;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the progress layout's space in the layout.
     */
    public void webpageReady(boolean ready) {
        if(ll_progressbar != null) {
            if (ready)
                ll_progressbar.setVisibility(View.INVISIBLE);
            else
                ll_progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error details are not shown; the method only switches the visible views, after forcing
     * the progress layout visible.
     */
    public void toastErrorMessage(WebView view, int errorCode, String description, String failingUrl) {
        webpageReady(false);
        if(web_view != null)
            web_view.setVisibility(View.GONE);
        if(pb_webview != null)
            pb_webview.setVisibility(View.GONE);
        if(tv_error != null)
            tv_error.setVisibility(View.VISIBLE);
    }
}
