/*
 * Stand-in for the support library's mediarouter-v7 MediaRouter (not served by the registries
 * here; a device is not rebuilt): the process's router to media devices, which finds none.
 */
package android.support.v7.media;

import android.content.Context;

public final class MediaRouter {

    private static MediaRouter instance;

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }
}
