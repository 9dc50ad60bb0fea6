/*
 * Logs every message Cast delivers to this callback.
 */
package com.yahoo.mobile.client.android.plus7.util

import android.util.Log
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice

class IMAChannel : Cast.MessageReceivedCallback {
    private val TAG = IMAChannel::class.java.getSimpleName()

    /**
     * Namespace string for the IMA Cast channel; onMessageReceived does not compare the incoming
     * namespace against it.
     */
    val namespace = "urn:x-cast:com.google.ads.ima.cast"

    override fun onMessageReceived(castDevice: CastDevice, namespace: String, message: String) {
        Log.d(TAG, "onMessageReceived: " + message)
        if (message.contains("onContentResumeRequested")) {
        } else if (message.contains("onContentPauseRequested")) {
        }
    }

}
