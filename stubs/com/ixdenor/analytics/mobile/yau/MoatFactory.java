/*
 * Stand-in for the Moat viewability SDK's MoatFactory (not served by the registries here; an ad
 * measurement service is not rebuilt): makes the tracker for IMA ads.
 */
package com.ixdenor.analytics.mobile.yau;

public class MoatFactory {

    public static MoatFactory create() {
        return new MoatFactory();
    }

    public IMATrackerManager createCustomTracker(IMAMoatPlugin plugin) {
        return new IMATrackerManager();
    }
}
