/*
 * Stand-in for the Flurry Analytics SDK's FlurryEventRecordStatus (the SDK is not served by the
 * registries here): whether FlurryAgent took an event.
 */
package com.flurry.android;

public enum FlurryEventRecordStatus {
    RECORDED,
    FAILED
}
