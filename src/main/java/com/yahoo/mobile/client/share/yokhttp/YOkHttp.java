package com.yahoo.mobile.client.share.yokhttp;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Provides OkHttp clients built from one shared base client.
 */
public class YOkHttp {
    private static OkHttpClient sBase;

    /**
     * Returns a new shared OkHttpClient builder.
     * @return OkHttpClient.Builder builder
     */
    public static OkHttpClient.Builder newBuilder() {
        // The base client is created lazily under the class lock, so concurrent first callers
        // share one instance.
        synchronized(YOkHttp.class) {
            if (sBase == null) {
                sBase = new OkHttpClient();
            }
        }

        // Builders derived from the base share its connection pool and dispatcher; changing a
        // builder never alters sBase.
        return sBase.newBuilder();
    }

    public static OkHttpClient create(List<Interceptor> interceptorList) {
        OkHttpClient.Builder okClientBuilder = newBuilder();
        // A null list gives a client with no extra interceptors; otherwise they run in list order.
        if (interceptorList != null) {
            for (Interceptor interceptor : interceptorList) {
                okClientBuilder.addInterceptor(interceptor);
            }
        }
        return okClientBuilder.build();
    }
}
