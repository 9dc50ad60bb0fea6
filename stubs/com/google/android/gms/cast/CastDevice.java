/*
 * Stand-in for the Google Cast SDK's CastDevice (the Cast framework is not served here; a device is
 * not rebuilt): a receiver device. There is none until a test makes one and connects it through
 * SessionManager.startSession.
 */
package com.google.android.gms.cast;

public class CastDevice {

    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
