/*
 * Adds a fixed User-Agent header to every outgoing OkHttp request. The value is built once in the
 * constructor from the app id, the version and device fields, and intercept reuses it for each
 * call.
 */
package com.yahoo.mobile.client.share.yokhttp;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that adds user agent to request header.
 */
public class UserAgentInterceptor implements Interceptor {
    private static final String USER_AGENT_HEADER_NAME = "User-Agent";
    private final String mUserAgent;

    public UserAgentInterceptor(String applicationId, String versionName, int versionCode) {
        // The format is id/versionName.versionCode (Android; sdk; model; brand). For example,
        // versionName 1.2 and versionCode 34 give app/1.2.34 (Android; 28; X; Y).
        mUserAgent = toAsciiHeaderValue(applicationId + "/"
                + versionName + "." + versionCode
                + " (Android; "
                + Build.VERSION.SDK_INT + "; "
                + Build.MODEL + "; "
                + Build.BRAND + ")");
    }

    private static String toAsciiHeaderValue(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Characters outside printable ASCII (0x20 to 0x7E) become '?', so a model name
            // containing é or a tab still yields a legal header value.
            sb.append(c >= 0x20 && c < 0x7f ? c : '?');
        }
        return sb.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent the request already carries rather than adding a second
        // one.
        Request newRequest = chain.request().newBuilder()
                .header(USER_AGENT_HEADER_NAME, mUserAgent)
                .build();

        return chain.proceed(newRequest);
    }
}
