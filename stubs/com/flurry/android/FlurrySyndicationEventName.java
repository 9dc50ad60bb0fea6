/*
 * Stand-in for the Flurry Analytics SDK's FlurrySyndicationEventName (the SDK is not served by the
 * registries here). The tree names no syndication event, so none is listed.
 */
package com.flurry.android;

public enum FlurrySyndicationEventName {
}
