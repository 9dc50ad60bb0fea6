/*
 * Builds the user agent for the Robolectric application and checks its app and package prefix, its
 * Android release and build id, and its trailing display values.
 */
package com.yahoo.mobile.client.share.apps;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultUserAgentProviderTest {

    @Test
    public void userAgentDescribesAppOsDeviceAndDisplay() {
        String ua = new DefaultUserAgentProvider(RuntimeEnvironment.getApplication()).getUserAgent();
        String start = "YMobile/1.0 (com.yahoo.mobile.client.android.plus7/";
        assertTrue(ua, ua.startsWith(start));
        // The expected values come from the Build fields of the running Robolectric configuration,
        // so the check does not depend on one fixed device.
        assertTrue(ua, ua.contains("; Android/" + Build.VERSION.RELEASE + "; " + Build.ID + "; "));
        // portrait height x width at the end
        assertTrue(ua, ua.matches(".*; \\d+\\.\\d+; (\\d+)x(\\d+);\\)$"));
    }
}
