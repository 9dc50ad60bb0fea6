package com.yahoo.android.storedetect;

import android.net.Uri;

/**
 * App stores that can be detected.
 */
public enum AppStore {
    GOOGLE(new String[] { "com.android.vending", "com.google.android.feedback" }, "http://play.google.com/store/apps/details?id=%s", "market://details?id=%s"),
    AMAZON(new String[] { "com.amazon.venezia" }, "http://www.amazon.com/gp/mas/dl/android?p=%s", "amzn://apps/android?p=%s");

    private final String mWebUrlPattern;
    private final String mIntentTargetPattern;
    private final String[] mKnownPackageInstallerNames;

    /**
     * Get the {@link AppStore} value corresponding to the specified installer ID (values come from {@link StoreDetect#getInstallerId(android.content.Context)}).
     */
    public static AppStore find(final int appstoreId) {

        // Only INSTALLER_AMAZON and INSTALLER_GOOGLE map to a store. INSTALLER_NONE,
        // INSTALLER_UNKNOWN and any other value give null, so callers must check for null.
        AppStore ret = null;

        switch (appstoreId) {
            case StoreDetect.INSTALLER_AMAZON:
                ret = AMAZON;
                break;
            case StoreDetect.INSTALLER_GOOGLE:
                ret = GOOGLE;
                break;
            default:
                ret = null;
                break;
        }

        return ret;

    }

    private AppStore(final String[] knownInstallerPackages, final String webUrlPattern, final String intentUrlPattern) {
        this.mKnownPackageInstallerNames = knownInstallerPackages;
        this.mWebUrlPattern = webUrlPattern;
        this.mIntentTargetPattern = intentUrlPattern;
    }

    /**
     * Return the web page URL on the vendor's app store where the content at the specified Android package name is available for download.
     * @param packageName An Android package name.
     * @return A URL to the app page on the vendor store for the specified package, or null if the URL pattern or the package name is empty.
     */
    public String getWebUrl(final String packageName) {

        // A null or empty package name gives null rather than a URL ending in "id=".
        return (this.mWebUrlPattern == null || this.mWebUrlPattern.length() == 0 || packageName == null || packageName.length() == 0) ? null : String.format(this.mWebUrlPattern, packageName);

    }

    /**
     * Return an intent URI that should launch the mobile app for the vendor's app store, where it will load content for the specified Android package name.
     * @param packageName An Android package name.
     * @return An intent URI to the app page on the vendor store for the specified package, or null if the URI pattern or the package name is empty.
     */
    public Uri getIntentUri(final String packageName) {

        // The same null rule applies here. The result uses the store app's own URI scheme, not
        // http.
        return (this.mIntentTargetPattern == null || this.mIntentTargetPattern.length() == 0 || packageName == null || packageName.length() == 0) ? null : Uri.parse(String.format(
                this.mIntentTargetPattern, packageName));

    }

    /**
     * Return a serialized representation of this app store.  Guaranteed to be non-null.
     */
    @Override
    public String toString() {
        // This is the constant name in lower case, for example "google" or "amazon".
        return this.name().toLowerCase();
    }

}
