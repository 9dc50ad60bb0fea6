package com.yahoo.yadsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.yahoo.yadsdk.Constants;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class YBitmapHTTPHandler {

    protected HttpURLConnection mUrlConnection = null;

    /**
     * FlushedInputStream implementation. useful when trying to skip inputStream bytes
     */
    public static class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        /**
         * Loops until n bytes are skipped or the stream ends. When the wrapped stream skips
         * nothing, one byte is read to tell a stall from end of stream. For example, with n = 10
         * where the wrapped skip gives 4, then 0, then 5, one read() covers the stall and the
         * total is 4 + 1 + 5 = 10.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    if (read() < 0) {
                        break; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    public YHTTPResponseBitmap fetchBitmapFromURL(Context context, final String URL, final BitmapFactory.Options options) {

        //initializing the various requirements, like response code, response message, bitmap and the response extension.
        Bitmap bitmap = null;
        int httpCode = 0;
        String responseMessage = null;
        String extension = null;

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                //install the HTTP response cache on ICS and above
                installResponseCache(context);
            }

            //let's make the connection
            initializeURLConnection(URL, null);

            // Allows the response cache installed above to serve this request.
            mUrlConnection.setUseCaches(true);

            //let's fetch the bitmap first, then the headers
            bitmap = BitmapFactory.decodeStream(new FlushedInputStream(mUrlConnection.getInputStream()), null, options);

            //Now that my InputStream is parsed, let's parse the headers
            httpCode = mUrlConnection.getResponseCode();
            responseMessage = mUrlConnection.getResponseMessage();

            //print the response headers
            Map<String, List<String>> responseHeaders = mUrlConnection.getHeaderFields();
            if (responseHeaders != null) {
                for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
                    YAdLog.d("yadsdk_log", "YBitmapHTTPHandler: Response Header: " + entry.getKey() + " -> " + entry.getValue(), (Constants.LogSensitivity.YAHOO_SENSITIVE));
                }
            }

            //log some important details about the response received
            YAdLog.d("yadsdk_log", "YBitmapHTTPHandler: Response Content Encoding: " + mUrlConnection.getContentEncoding(), (Constants.LogSensitivity.YAHOO_SENSITIVE));
            YAdLog.d("yadsdk_log", "YBitmapHTTPHandler: Response Content Length: " + mUrlConnection.getContentLength(), (Constants.LogSensitivity.YAHOO_SENSITIVE));
            YAdLog.d("yadsdk_log", "YBitmapHTTPHandler: Response Content Type: " + mUrlConnection.getContentType(), (Constants.LogSensitivity.YAHOO_SENSITIVE));


            //get the extension from the response header content-type
            extension = getImageResponseContentSubType(mUrlConnection.getContentType());
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YBitmapHTTPHandler: Following exception occured while fetching or decoding Bitmap:", (Constants.LogSensitivity.YAHOO_SENSITIVE), e);
        } catch(final OutOfMemoryError e){
            YAdLog.w("yadsdk_log", "YBitmapHTTPHandler: Bitmap decoding failed because of an OOM error!", (Constants.LogSensitivity.YAHOO_SENSITIVE));
            YAdLog.w("yadsdk_log", "YBitmapHTTPHandler: Decoding failed for the image: " + URL, (Constants.LogSensitivity.YAHOO_SENSITIVE));
        } finally {
            try {
                // Resetting the field to null makes the next initializeURLConnection open a new
                // connection rather than reuse this disconnected one.
                if (mUrlConnection != null) {
                    mUrlConnection.disconnect();
                    mUrlConnection = null;
                }
            } catch (Exception e) {
                YAdLog.e("yadsdk_log", "YBitmapHTTPHandler: Following exception occured while disconnecting the connection:", (Constants.LogSensitivity.YAHOO_SENSITIVE), e);
            }
        }

        // Only a 200 counts as success. Other 2xx codes, a code left at 0, and a decoded bitmap
        // alongside a non-200 code all give false.
        return new YHTTPResponseBitmap(bitmap, httpCode, responseMessage, (httpCode == HttpURLConnection.HTTP_OK) ? true : false, extension);
    }

    /**
     * Helps in initializing the basic values for an HttpURLConnection before it can be used
     * @param URL the address to connect to
     * @param headers request headers to add, may be null
     * @throws Exception
     */
    protected void initializeURLConnection(final String URL, final Map<String, String> headers) throws Exception {
        //let's make the connection
        if (mUrlConnection == null) {
            URL fetchURL = new URL(URL);
            // Runs before openConnection so the property is already set when the connection is
            // created.
            disableHttpKeepAlive();
            mUrlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(fetchURL.openConnection());
        }
        // 30000 ms, that is 30 seconds, for both the read and the connect timeout.
        mUrlConnection.setReadTimeout(Constants.ConfigurationParams.HTTP_TIMEOUT);
        mUrlConnection.setConnectTimeout(Constants.ConfigurationParams.HTTP_TIMEOUT);
        appendHttpHeaders(mUrlConnection, headers);
    }

    /**
     * Retrieves the image response type from "content-type" response header
     * @param responseContentType the value of the content-type header
     * @return the image sub-type, or null if none could be found
     */
    protected String getImageResponseContentSubType(final String responseContentType) {
        //now get the extension from the content type returned in response header
        String responseExtension = null;
        try {
            if (responseContentType.contains("image/")) {
                // For "image/png; charset=utf-8" this gives "png; charset=utf-8", trimmed to "png"
                // below. For "image/" the sub-type is null, the contains call throws, and the
                // catch returns null. A null content type is handled the same way.
                responseExtension = responseContentType.split("/").length >= 2 ? responseContentType.split("/")[1] : null;
                //if any parameter such as "; charset=utf-8" is also sent along the extension, remove it
                if (responseExtension.contains(";")) {
                    responseExtension = responseExtension.substring(0, responseExtension.indexOf(";"));
                }
                YAdLog.d("yadsdk_log", "YBitmapHTTPHandler: Image extension : " + responseExtension, (Constants.LogSensitivity.YAHOO_SENSITIVE));
            }
        } catch (Exception ex) {
            YAdLog.e("yadsdk_log", "YBitmapHTTPHandler: Following exception occured while getting content sub-type: ", (Constants.LogSensitivity.YAHOO_SENSITIVE), ex);
        }

        return responseExtension;
    }

    /**
     * Appends Headers in the actual connection
     * @param urlConnection the connection to add the headers to
     * @param headers the headers to add, may be null
     */
    protected void appendHttpHeaders(final HttpURLConnection urlConnection, final Map<String, String> headers) {
        // fetchBitmapFromURL always passes null, so it always takes this branch and adds no
        // request properties.
        if (headers == null) {
            YAdLog.w("yadsdk_log", "YBitmapHTTPHandler: No headers provided. Make sure that this is intentional!", (Constants.LogSensitivity.YAHOO_SENSITIVE));
            return;
        }
        final Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> currentHeader = iterator.next();
            String key = currentHeader.getKey();
            String value = currentHeader.getValue();
            urlConnection.addRequestProperty(key, value);
            YAdLog.i("yadsdk_log", "YBitmapHTTPHandler: Added Http Get Header : " + key + " -> " + value, (Constants.LogSensitivity.YAHOO_SENSITIVE));
        }
    }

    private void installResponseCache(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                File httpCacheDir = new File(context.getCacheDir(), "http");
                long httpCacheSize = Constants.ConfigurationParams.IMAGE_HTTP_CACHE_SIZE;    // 1MB in bytes
                // Called through reflection, so a missing class or method is only logged and
                // fetching continues without a cache. The cache holds 1048576 bytes (1 MiB) in the
                // app cache dir under "http".
                Class.forName("android.net.http.HttpResponseCache").getMethod("install", new Class[]{File.class, Long.TYPE}).invoke(null, new Object[]{httpCacheDir, Long.valueOf(httpCacheSize)});
                YAdLog.i("yadsdk_log", "YBitmapHTTPHandler: Set up the cache successfully!", (Constants.LogSensitivity.YAHOO_SENSITIVE));
            } catch (Exception e) {
                YAdLog.e("yadsdk_log", "YBitmapHTTPHandler: Not able to set up the cache:", (Constants.LogSensitivity.YAHOO_SENSITIVE), e);
            }
        }
    }

    /**
     * Disables the keepAlive property of HttpUrlConnection on versions before Froyo
     */
    private void disableHttpKeepAlive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
}
