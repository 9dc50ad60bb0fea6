/*
 * Checks how StoreDetect names the store that installed the app, and how AppStore builds store
 * links. installedBy sets the installer in Robolectric's package manager and then calls
 * StoreDetect.refreshCache; the tests call it before each query after the installer changes. A
 * known installer gives its store with high confidence. An unknown installer gives low confidence.
 * With no installer set, an installed store package is reported instead.
 */
package com.yahoo.android.storedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class StoreDetectTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(context.getPackageManager());

    private void installedBy(String installer) {
        // The installer is set for the app's own package name.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), installer);
        StoreDetect.refreshCache(context);
    }

    @Test
    public void knownInstallerGivesItsStoreWithHighConfidence() {
        installedBy("com.amazon.venezia");
        assertEquals(StoreDetect.INSTALLER_AMAZON, StoreDetect.getInstallerId(context));
        assertEquals(StoreDetect.CONFIDENCE_HIGH, StoreDetect.getDetectionConfidence(context));
        // The store's intent URI carries the package name in its p parameter.
        assertEquals(Uri.parse("amzn://apps/android?p=x.y"), AppStore.find(StoreDetect.getInstallerId(context)).getIntentUri("x.y"));

        // A second known installer name maps to another store entry.
        installedBy("com.google.android.feedback");
        assertEquals(AppStore.GOOGLE, AppStore.find(StoreDetect.getInstallerId(context)));
        assertEquals("http://play.google.com/store/apps/details?id=x.y", AppStore.GOOGLE.getWebUrl("x.y"));
    }

    @Test
    public void unknownOrNoInstallerFallsBackToTheInstalledStore() {
        installedBy("org.example.sideloader");
        assertEquals(StoreDetect.INSTALLER_UNKNOWN, StoreDetect.getInstallerId(context));
        assertEquals(StoreDetect.CONFIDENCE_LOW, StoreDetect.getDetectionConfidence(context));
        assertEquals(StoreDetect.INSTALLER_UNKNOWN, StoreDetect.detectInstallerOrAvailableAppStore(context));
        assertNull(AppStore.find(StoreDetect.INSTALLER_UNKNOWN));

        // A null installer leaves no installer package name, so detection has to fall back to the
        // store packages present on the device.
        installedBy(null);
        assertNull(StoreDetect.getInstallerPackageName(context));
        PackageInfo amazon = new PackageInfo();
        amazon.packageName = StoreDetect.PACKAGE_AMAZON;
        // Installing the store's own package is what the fallback finds.
        pm.installPackage(amazon);
        assertEquals(StoreDetect.INSTALLER_AMAZON, StoreDetect.detectInstallerOrAvailableAppStore(context));
        assertNull(AppStore.AMAZON.getWebUrl(""));
    }
}
