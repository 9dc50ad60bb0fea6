/*
 * Drives a YAdView end to end under Robolectric against a local StubServer. Before each test the
 * shared YAdSettings singleton is pointed at that server over plain HTTP, and the view is laid out
 * at 320x50 inside the activity. Each test initializes the view through show and then calls
 * drawUntil, which idles the main looper and draws the view until a listener callback shows up.
 * The listener records each callback's name in calls, and the error from onAdNotAvailable in
 * error, for the assertions. Two tests skip the server and call a helper directly: the HTTP
 * handler's gzip decoding and the MRAID view's recurrence conversion.
 */
package com.yahoo.yadsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.activity.YAdActivity;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YAdSettings;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YAdViewTest {

    private StubServer server;

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final YAdView adView = new YAdView(activity);
    /**
     * Callback names in arrival order, which drawUntil's timeout message also prints.
     */
    private final List<String> calls = new java.util.ArrayList<String>();
    /**
     * Set only by onAdNotAvailable; anErrorReplyGivesTheListenerAnError polls it for non-null.
     */
    private YAdError error;

    /** Records the callbacks; shows the view when it is ready, as the app's listeners do. */
    private final YAdViewListener listener = new YAdViewListener() {
        // Making the view visible here lets later draws go on to rendering the ad.
        public void onViewReadyToSurface(YAdView view) { calls.add("ready"); view.setVisibility(View.VISIBLE); }
        public void onViewDismissed(YAdView view, ReturnCode code) { calls.add("dismissed"); }
        public void onAdRefreshSuccessful(YAdView view) { calls.add("refreshed"); }
        public void onAdRefreshFailed(YAdView view, YAdError e) { calls.add("refreshFailed"); }
        public void onAdNotAvailable(YAdView view, YAdError e) { calls.add("notAvailable"); error = e; }
        public void onAdRendered(YAdView view) { calls.add("rendered"); }
    };

    @Before
    public void pointTheLibraryAtTheStubServer() throws Exception {
        server = StubServer.start();
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("yqlHost", server.url().substring("http://".length(), server.url().length() - 1));
        settings.put("enableSSL", "false");
        // Changes the process-wide singleton before any view is initialized, so the view's request
        // goes to the stub server.
        YAdSettings.getInstance().changeSettings(settings);
        FrameLayout parent = new FrameLayout(activity);
        // Same size as the bitmap drawUntil draws into.
        parent.addView(adView, new FrameLayout.LayoutParams(320, 50));
        activity.setContentView(parent);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sets up an ad request for the given space and property ids; the partner name and position
     * are fixed, and "BTYB" reappears as l= in the expected click URL.
     */
    private void show(String spaceId, String propertyId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SpaceId", spaceId);
        params.put("PropertyId", propertyId);
        params.put("PartnerName", "yahoo_mobile_au_app");
        params.put("AdPosition", "BTYB");
        assertTrue(adView.initialize(params, "banner", activity, listener));
        adView.disableAnimation();
    }

    /** Runs the main thread and draws the view (ads are requested and rendered from draws) until done. */
    private void drawUntil(Callable<Boolean> done) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
        // Polls about every 20 ms for up to 20 seconds, checking done before each round; the
        // assertion fails with the callbacks seen so far.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out; callbacks " + calls, System.currentTimeMillis() < end);
            // Runs the work queued on the main looper, so callbacks posted there from other
            // threads get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            adView.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void requestsParsesAndRendersAnImageBannerThatOpensItsLandingPage() throws Exception {
        show("2023538075", "659");
        drawUntil(() -> calls.contains("rendered"));

        // The first request to the YQL path; its q parameter carries the space id as f='...'.
        StubServer.Request request = server.received("/v1/public/yql").get(0);
        assertTrue(request.param("q"), request.param("q").contains("f='2023538075'"));
        // The rendered banner is the view's first child.
        ImageView banner = (ImageView) adView.getChildAt(0);
        Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        assertEquals(320, image.getWidth());
        // Compares one pixel with the colour of the image the stub server serves.
        assertEquals(0xFF1565C0, image.getPixel(10, 10));
        // The impression's pixel track and beacon reach the ad server.
        drawUntil(() -> server.received("/v1/public/yql/beacon").size() == 2);

        // A click should start YAdActivity, with the landing page URL as the "URL" extra.
        banner.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YAdActivity.class.getName(), intent.getComponent().getClassName());
        String clickUrl = server.url() + "v1/public/yql/landing?f=2023538075&l=BTYB";
        assertEquals(clickUrl, intent.getStringExtra("URL"));
        // Builds the landing activity from that same intent, so it reads the URL extra the banner
        // put in.
        YAdActivity landingPage = Robolectric.buildActivity(YAdActivity.class, intent).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) landingPage.findViewById(android.R.id.content)).getChildAt(0);
        // In the content view's first child, the child at index 1 is the WebView that loaded the
        // click URL.
        assertEquals(clickUrl, shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
        assertNotNull(((ImageView) landingPage.findViewById(3)).getDrawable());
    }

    @Test
    public void anErrorReplyGivesTheListenerAnError() throws Exception {
        // The stub server answers this space id with an error reply rather than an ad.
        show("2023538076", "999");
        drawUntil(() -> error != null);

        assertEquals(-601, error.getErrorCode());
        // The PropertyId given to initialize goes into the query as propid.
        assertTrue(server.received("/v1/public/yql").get(0).param("q").contains("propid='999'"));
    }

    @Test
    public void aGzippedReplyIsUnzippedWhateverTheCaseOfItsHeaderName() throws Exception {
        // An empty ad list is enough; the test only compares the decoded text.
        String xml = "<query><results><ads count=\"0\"></ads></results></query>";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        // Header names are case-insensitive; HTTP/2 and many servers send them in lower case.
        BasicHttpResponse reply = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // A lower-case header name, so decoding must not depend on the header's exact case.
        reply.addHeader("content-encoding", "gzip");
        reply.setEntity(new ByteArrayEntity(zipped.toByteArray()));
        // The anonymous subclass passes calls through to the handler's getResponseBody, with no
        // network involved.
        var handler = new YAdSDKHTTPHandler() {
            String body(HttpResponse response) { return getResponseBody(response); }
        };

        assertEquals(xml, handler.body(reply));
    }

    @Test
    public void aWeeklyCalendarEventOfAnAdRepeatsOnTheDaysItNames() throws Exception {
        // Day numbers map to iCal day codes in the order given: 0 gives SU, 1 gives MO and 6 gives
        // SA.
        JSONObject recurrence = new JSONObject("{\"frequency\":\"weekly\",\"daysInWeek\":[0,1,6]}");

        assertEquals("FREQ=WEEKLY;BYDAY=SU,MO,SA",
                new YMRAIDWebView(activity).convertRecurrenceToAndroidFormat(recurrence));
    }
}
