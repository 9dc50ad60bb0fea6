/*
 * Opens the mini browser activity on a page served by the stub server and plays the web engine's
 * part by hand. engineLoads fetches the URL the WebView was last asked to load, extracts the page
 * title, and feeds the page-started, progress, title and page-finished callbacks to the activity's
 * clients in that order. The tests then check the title bar, the share dialog and the done button.
 * They also check which links leave the page for another app and which load in place.
 */
package com.yahoo.mobile.client.share.ymobileminibrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MiniBrowserTest {

    private StubServer server;
    private YMobileMiniBrowserActivity browser;
    private WebView web;

    @Before
    public void openPage() throws IOException {
        server = StubServer.start();
        Intent intent = YMobileMiniBrowserActivity.getIntent(RuntimeEnvironment.getApplication(), server.url() + "web/help.html");
        browser = Robolectric.buildActivity(YMobileMiniBrowserActivity.class, intent).setup().get();
        web = (WebView) browser.findViewById(R.id.web_search_results);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the web engine (not run here) does with the URL it was given: fetch the page, report its title and the end of the load. */
    private void engineLoads() throws IOException {
        // The fetch goes over HTTP to the stub server, so the server records the page request that
        // the test counts.
        String url = shadowOf(web).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fails if the page has no title on a single line.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        assertTrue(title.find());
        // The callbacks follow a page load's order: started, full progress, title, finished.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void loadsThePageShowsItsTitleAndSharesIt() throws IOException {
        assertEquals(server.url() + "web/help.html", shadowOf(web).getLastLoadedUrl());
        engineLoads();
        assertEquals(1, server.received("/web/help.html").size());
        assertEquals("Help and Support", ((TextView) browser.findViewById(R.id.title)).getText().toString());

        browser.findViewById(R.id.share_button).performClick();
        // Runs the posted work that shows the share dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment share = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("share");
        assertTrue(share.getDialog().isShowing());

        browser.findViewById(R.id.done_button).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aStoreLinkGoesToTheStoreAndOtherLinksLoadInPlace() {
        String storeLink = "market://details?id=org.example.tv";
        // With no activity able to open the market scheme, the link is still reported as handled,
        // but nothing is started and a toast is shown.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, storeLink));
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertEquals("No app here can open this link", ShadowToast.getTextOfLatestToast());

        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // An activity filtering VIEW with the DEFAULT category and the market scheme lets the
        // store link resolve.
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, storeLink));
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(storeLink), opened.getData());

        String page = server.url() + "web/other.html";
        // false leaves the load to the WebView, and the title bar shows the URL in the meantime.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
        assertEquals(page, ((TextView) browser.findViewById(R.id.title)).getText().toString());
    }
}
