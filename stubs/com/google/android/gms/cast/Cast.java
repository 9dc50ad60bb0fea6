/*
 * Stand-in for the Google Cast SDK's Cast (the Cast framework is not served here): the callback for
 * messages a receiver sends on a namespace.
 */
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
