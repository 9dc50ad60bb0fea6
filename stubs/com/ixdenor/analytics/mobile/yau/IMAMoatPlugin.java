/*
 * Stand-in for the Moat SDK's IMA plugin (not served here): names the Moat partner.
 */
package com.ixdenor.analytics.mobile.yau;

public class IMAMoatPlugin {

    private final String partnerCode;

    public IMAMoatPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
