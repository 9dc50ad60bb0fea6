/*
 * Tests the networking helpers against a local stub server under Robolectric: a plain GET fetcher,
 * an OAuth-signed fetcher, a SOAP request over HTTPS and the Validater array check. Each test
 * registers a route on the stub server and starts an asynchronous request. The request's listener
 * stores its outcome in an AtomicReference. The test then drives the main looper through await
 * until that reference is set, and checks both the outcome and what the server recorded. The stub
 * server is started before and stopped after each test. The SOAP test puts a TLS front server
 * before the stub server and restores the default socket factory afterwards.
 */
package com.quamevik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quamevik.android.networking.commons.Constants;
import com.quamevik.android.networking.http.OAuthWebFetcher;
import com.quamevik.android.networking.http.OAuthWebFetcherListener;
import com.quamevik.android.networking.http.WebFetcher;
import com.quamevik.android.networking.http.WebFetcherListener;
import com.quamevik.android.networking.soap.SoapFault;
import com.quamevik.android.networking.soap.SoapParameter;
import com.quamevik.android.networking.soap.SoapRequest;
import com.quamevik.android.networking.soap.SoapRequestListener;
import com.quamevik.android.userinterface.common.Validater;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.signature.OAuthSignatureMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    /**
     * Robolectric's application context, passed to each request as its context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp for each test; routes registered by a test and the requests it records belong
     * to this instance.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the background fetch has called back. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Polls for at most 500 rounds of 20 ms, about 10 s, and stops as soon as a listener has
        // stored a non-null value; if no callback ever fires, null is returned and the caller's
        // assertion reports it.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            // Idling runs the work queued on Robolectric's paused main looper, where the listener
            // can be called; the sleep gives the background thread time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void webFetcherHandsTheBodyToItsListener() throws Exception {
        // The route echoes the id query parameter back as JSON, so 'a b' with its space must
        // survive the fetcher's encoding and the server's decoding unchanged.
        server.route("/shows", r -> StubServer.Response.json("{\"show\":\"" + r.param("id") + "\"}"));
        AtomicReference<byte[]> body = new AtomicReference<>();
        Hashtable<String, String> params = new Hashtable<>();
        params.put("id", "a b");
        WebFetcher.webFetcherGetRequest(context, new WebFetcherListener() {
            public void onSuccess(WebFetcher f, byte[] result) { body.set(result); }
            // Errors store the message bytes in the same reference, so a failure shows up as a
            // mismatched body rather than as a timeout.
            public void onError(WebFetcher f, Constants.StatusType t, String msg, byte[] b) { body.set(msg.getBytes()); }
            public void onCancel(WebFetcher f) { }
        }, server.url() + "shows", params, 1, false).startFetchingAsynchronously();
        assertEquals("{\"show\":\"a b\"}", new String(await(body), StandardCharsets.UTF_8));
        // With "no url" as the URL the factory returns null instead of a fetcher, here even with a
        // null listener and null parameters.
        assertNull(WebFetcher.webFetcherGetRequest(context, null, "no url", null, 1, false));
    }

    @Test
    public void oAuthFetchIsSignedWithTheConsumerSecret() throws Exception {
        // Only the query 'select * from shows' gets the JSON answer; any other q value gets a 400
        // plain-text reply, which drives the error path at the end of the test.
        server.route("/v1/yql", r -> "select * from shows".equals(r.param("q")) ? StubServer.Response.json("{\"query\":{}}")
                : StubServer.Response.text(400, "text/plain", "No such table"));
        // The fetcher looks up the consumer key and secret under these two names; the same pair is
        // used below to check the signature.
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("yos.consumerKey", "test-key");
        keys.put("yos.consumerSecret", "test-secret");
        AtomicReference<String> body = new AtomicReference<>();
        // The base URL ends in 'q=' and the query is passed separately, and the server must see it
        // as the q parameter.
        OAuthWebFetcher fetcher = OAuthWebFetcher.oAuthWebFetcherGetRequest(context, new OAuthWebFetcherListener() {
            public void onSuccess(OAuthWebFetcher f, StringBuffer response) { body.set(String.valueOf(response)); }
            public void onError(OAuthWebFetcher f, Constants.StatusType t, String msg, byte[] b) { body.set(msg); }
            public void onCancel(OAuthWebFetcher f) { }
        }, server.url() + "v1/yql?q=", keys, "select * from shows");
        fetcher.startFetchingAsynchronously();
        assertEquals("{\"query\":{}}", await(body));

        // The first recorded request to the route holds the raw query string and the Authorization
        // header the fetcher sent.
        StubServer.Request sent = server.received("/v1/yql").get(0);
        // Rebuilds the signed message from the method, the full URL with that query and the OAuth
        // parameters decoded from the header, so the signature base string can be computed again.
        OAuthMessage signed = new OAuthMessage("GET", server.url() + "v1/yql?" + sent.query,
                OAuthMessage.decodeAuthorization(sent.header("Authorization")));
        // throws unless the HMAC-SHA1 signature matches the consumer secret
        OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, "test-key", "test-secret", null));
        // The accessor built above has no access token, so only the consumer secret forms the
        // signing key.
        OAuthSignatureMethod.newSigner(signed, accessor).validate(signed);
        assertEquals("select * from shows", sent.param("q"));

        // started again, the fetcher sends the same query; a query the server refuses is an error
        body.set(null);
        // The reference was cleared first, so await waits for this second callback instead of
        // returning the first body at once.
        fetcher.startFetchingAsynchronously();
        assertEquals("{\"query\":{}}", await(body));
        // Index 1 is the second recorded request, which shows the query was sent again unchanged.
        assertEquals("select * from shows", server.received("/v1/yql").get(1).param("q"));
        body.set(null);
        // Replaces the query, so the next start sends 'select * from nowhere', which the route
        // answers with 400.
        fetcher.updateQuery("select * from nowhere");
        fetcher.startFetchingAsynchronously();
        // onError stores the message, so the expected string is what the fetcher passes its
        // listener for a 400 reply.
        assertEquals("UN_EXPECTED_ERROR", await(body));
    }

    @Test
    public void soapRequestGivesTheResponseNodeOrTheParsedFault() throws Exception {
        // Succeeds only when the SOAPAction header is the quoted action name and the body holds
        // postcode 2000; any other request gets a 500 whose SOAP fault carries a code, a string
        // and a detail.
        server.route("/soap", r -> "\"GetSuburb\"".equals(r.header("SOAPAction")) && r.bodyText().contains("<postcode>2000</postcode>")
                ? StubServer.Response.text(200, "text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                        + "<GetSuburbResponse><GetSuburbResult>Sydney</GetSuburbResult></GetSuburbResponse></s:Body></s:Envelope>")
                : StubServer.Response.text(500, "text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                        + "<s:Fault><faultcode>s:Client</faultcode><faultstring>Unknown postcode</faultstring>"
                        + "<detail><code>404</code></detail></s:Fault></s:Body></s:Envelope>"));
        // Kept so that the finally block can put back the process-wide default socket factory that
        // the front server replaces.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsServer https = httpsFrontOfTheStubServer();
        try {
            // A known postcode returns the text of the GetSuburbResult node.
            assertEquals("Sydney", sendSoap(https, new SoapParameter("postcode", "2000")));
            // sendSoap's listener reports a fault as its code and string joined by a space.
            assertEquals("s:Client Unknown postcode", sendSoap(https, new SoapParameter("postcode", "<0000>")));
            // The second recorded body shows the value's angle brackets sent as entities, so
            // parameter.xml() escapes its text.
            assertTrue(server.received("/soap").get(1).bodyText().contains("<postcode>&lt;0000&gt;</postcode>"));
        } finally {
            // Zero means the front server stops at once, without waiting for open exchanges.
            https.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }

    /**
     * Sends one SOAP request that wraps the parameter's XML in a GetSuburb envelope through the
     * HTTPS front, and returns a string telling which listener callback fired.
     */
    private String sendSoap(HttpsServer https, SoapParameter parameter) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        SoapRequest request = new SoapRequest(context, new SoapRequestListener() {
            // Node content comes back as is; a whole body gets the prefix 'body ', so the
            // assertions can tell the two apart.
            public void onSuccess(SoapRequest r, String result, boolean isNodeContent) { outcome.set(isNodeContent ? result : "body " + result); }
            public void onFailure(SoapRequest r, SoapFault fault) { outcome.set(fault == null ? "no fault" : fault.faultCode + " " + fault.faultString); }
            public void onCancel(SoapRequest r) { outcome.set("cancelled"); }
        }, "https://127.0.0.1:" + https.getAddress().getPort() + "/soap", "\"GetSuburb\"",
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><GetSuburb>"
                        + parameter.xml() + "</GetSuburb></s:Body></s:Envelope>");
        // Names the node whose text the request returns in place of the whole response body.
        request.responseNodeName = "GetSuburbResult";
        request.send();
        // Null if no callback arrives within await's roughly 10 s.
        return await(outcome);
    }

    /**
     * SoapRequest always fetches over HTTPS: a TLS server on 127.0.0.1 (test key in stubs/data/libs)
     * that passes each request on to the stub server, trusted by HttpsURLConnection for the test.
     */
    private HttpsServer httpsFrontOfTheStubServer() throws Exception {
        // The one PKCS12 store is both the server's key store and the client's trust store, so the
        // client trusts the server's certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(StubServer.data("libs/stub-tls.p12")), "stubpass".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stubpass".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Changes the default for every HttpsURLConnection in the process, including the one
        // SoapRequest opens.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Port 0 lets the system pick a free port, which sendSoap reads back through getAddress.
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            // Forwards each request to the plain-HTTP stub server; the leading slash is dropped
            // because the other URLs built from server.url() here add no slash after it.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + exchange.getRequestURI().toString().substring(1)).openConnection();
            c.setRequestMethod(exchange.getRequestMethod());
            // Only the first value of each header is copied.
            exchange.getRequestHeaders().forEach((name, values) -> c.setRequestProperty(name, values.get(0)));
            // Output is always enabled, so the request body can be copied even when it is empty.
            c.setDoOutput(true);
            try (InputStream in = exchange.getRequestBody(); OutputStream out = c.getOutputStream()) {
                in.transferTo(out);
            }
            int status = c.getResponseCode();
            // For statuses of 400 and above, HttpURLConnection gives the body only through the
            // error stream, so the 500 fault envelope is read from there.
            byte[] reply = (status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            // Passes back the stub's status and the exact body length, so the SOAP client sees the
            // 500 together with its fault.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        https.start();
        return https;
    }

    @Test
    public void validaterRefusesTagsShorterThanTheData() {
        String[] tags = {"a", "b"};
        // Two values with two tags give back the tags array.
        assertArrayEquals(tags, Validater.validate(new Object[] {1, 2}, tags));
        // Three values against two tags give null.
        assertNull(Validater.validate(new int[] {1, 2, 3}, tags));
        // Null data is accepted, and the tags are returned.
        assertArrayEquals(new int[] {7}, Validater.validate((Object[]) null, new int[] {7}));
    }
}
