package com.yahoo.mobile.client.share.crashmanager;

import android.content.Context;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The settings the app hands to {@link YCrashManager#initialize}. They are copied into a
 * {@link FrozenConfig} at initialisation, so later changes to this object have no effect.
 */
public class YCrashManagerConfig {
    /**
     * Base URL of the report server, ending in "/". Crash reports are posted to "crashes" under
     * it, handled exceptions to "exceptions".
     */
    public String serverBaseURL;

    public boolean includeDisplayDetails;
    public boolean includeEnvironmentDetails;
    public boolean includeProcessStatusDetails;
    public boolean includeSystemFeatureDetails;
    public boolean includeSystemSettingDetails;

    FrozenConfig freeze(Context context) {
        return new FrozenConfig(this, new File(context.getFilesDir(), "ycrashmanager"));
    }

    /** The settings as they were at initialisation, plus the directory that holds the reports. */
    static final class FrozenConfig {
        final File reportDir;
        final boolean includeDisplayDetails;
        final boolean includeEnvironmentDetails;
        final boolean includeProcessStatusDetails;
        final boolean includeSystemFeatureDetails;
        final boolean includeSystemSettingDetails;
        private final String mServerBaseURL;

        private FrozenConfig(YCrashManagerConfig config, File reportDir) {
            this.reportDir = reportDir;
            includeDisplayDetails = config.includeDisplayDetails;
            includeEnvironmentDetails = config.includeEnvironmentDetails;
            includeProcessStatusDetails = config.includeProcessStatusDetails;
            includeSystemFeatureDetails = config.includeSystemFeatureDetails;
            includeSystemSettingDetails = config.includeSystemSettingDetails;
            mServerBaseURL = config.serverBaseURL;
        }

        /** Null when no valid base URL was set. */
        URL crashesURL() {
            return serverURL("crashes");
        }

        /** Null when no valid base URL was set. */
        URL exceptionsURL() {
            return serverURL("exceptions");
        }

        private URL serverURL(String path) {
            if (mServerBaseURL == null) {
                return null;
            }
            try {
                return new URL(new URL(mServerBaseURL), path);
            } catch (MalformedURLException e) {
                Log.exception(e, "in FrozenConfig.serverURL");
                return null;
            }
        }
    }
}
