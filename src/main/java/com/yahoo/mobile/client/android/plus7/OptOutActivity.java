package com.yahoo.mobile.client.android.plus7;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.mobile.client.android.plus7.ui.fragment.SettingsFragment;

/**
 * Shows the measurement opt-out page given as the extra "OPTOUT_URL". The page reports the
 * user's choice by opening a URL of its own (non-web) scheme; that URL is handed back as the
 * result extra SettingsFragment.keyOptResult and the activity closes. Back closes it with no
 * result.
 */
public class OptOutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                setResult(RESULT_OK, new Intent().putExtra(SettingsFragment.keyOptResult, url));
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("OPTOUT_URL"));
    }
}
