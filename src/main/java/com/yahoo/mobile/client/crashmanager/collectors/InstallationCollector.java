/*
 * Returns an ID for this installation of the app. On the first call it creates a file holding a
 * random UUID in the app's private files directory if the file does not exist yet. It then reads
 * the file back and caches the text in a static field for later calls.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** A random id for this installation of the app, made on first use and kept in a private file. */
public final class InstallationCollector {
    private static final String INSTALLATION_FILE = "YCM_INSTALLATION";

    private static String sInstallationId;

    /**
     * synchronized, so two first calls at once cannot both create the file, and neither can read
     * it before it is written.
     */
    public static synchronized String installationId(Context context) {
        if (sInstallationId == null) {
            File file = new File(context.getFilesDir(), INSTALLATION_FILE);
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(Util.toUtf8(Util.getRandomUuidString()));
                    } finally {
                        Util.safeClose(out);
                    }
                }
                FileInputStream in = new FileInputStream(file);
                try {
                    sInstallationId = Util.readStream(in, 100);
                } finally {
                    Util.safeClose(in);
                }
            } catch (IOException e) {
                // After an I/O failure the cache stays null, so this call returns null and the
                // next one tries again.
                Log.exception(e, "in InstallationCollector.installationId");
            }
        }
        return sInstallationId;
    }
}
