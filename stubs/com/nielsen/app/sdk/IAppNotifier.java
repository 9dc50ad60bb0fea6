/*
 * Stand-in for the Nielsen App SDK's IAppNotifier (the SDK is not served by the registries here):
 * told of the SDK's events.
 */
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
