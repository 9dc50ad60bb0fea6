/*
 * Sends requests through a client built by YOkHttp.create with a UserAgentInterceptor to the stub
 * server, and checks the User-Agent header the server received.
 */
package com.yahoo.mobile.client.share.yokhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YOkHttpTest {

    @Test
    public void clientSendsTheAppUserAgent() throws Exception {
        StubServer server = StubServer.start();
        try {
            server.route("/ua", r -> StubServer.Response.json("{}"));
            OkHttpClient client = YOkHttp.create(Collections.singletonList(new UserAgentInterceptor("com.example.app", "2.1", 15)));
            try (Response response = client.newCall(new Request.Builder().url(server.url() + "ua")
                    .header("User-Agent", "other").build()).execute()) {
                assertEquals(200, response.code());
            }
            // The header reads name/version.build, then Android, SDK level, model and brand in
            // parentheses.
            assertEquals("com.example.app/2.1.15 (Android; " + Build.VERSION.SDK_INT + "; " + Build.MODEL + "; " + Build.BRAND + ")",
                    server.received("/ua").get(0).header("User-Agent"));

            // a version name with a non-ASCII letter still sends the request
            client = YOkHttp.create(Collections.singletonList(new UserAgentInterceptor("com.example.app", "2.1-\u03b2", 15)));
            try (Response response = client.newCall(new Request.Builder().url(server.url() + "ua").build()).execute()) {
                assertEquals(200, response.code());
            }
            // The non-ASCII letter is sent as '?', and the request still succeeds.
            assertTrue(server.received("/ua").get(1).header("User-Agent").startsWith("com.example.app/2.1-?.15 (Android; "));
        } finally {
            server.stop();
        }
    }
}
