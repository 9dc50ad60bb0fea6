/*
 * Looks up the build UUID once and caches it for later calls. It first tries a string resource
 * named YCM_BUILD_UUID in the app's package. If that gives nothing, it falls back to the trimmed
 * first line of build_uuid.txt on the class loader's resource path. Both readers log their
 * failures and return null instead of throwing.
 */
package com.yahoo.mobile.client.crashmanager.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BuildIdLoader {
    private final static String BUILD_UUID_NAME = "YCM_BUILD_UUID";
    private final static String BUILD_UUID_FILE = "build_uuid.txt";

    /**
     * This flag is kept apart from sBuildId so that a null result is also cached.
     */
    private static boolean sBuildIdIsLoaded = false;
    private static String sBuildId;

    /**
     * Synchronizing on the class guards both static fields, so concurrent first callers do only
     * one lookup.
     */
    public synchronized static String getBuildId(final Context context) {
        if (!sBuildIdIsLoaded) {
            sBuildId = readBuildIdString(context);
            if (sBuildId == null) {
                sBuildId = readBuildIdFile();
            }
            // The flag is set even when both sources gave null, so later calls return null without
            // searching again.
            sBuildIdIsLoaded = true;
            Log.debug("build_uuid: %s", sBuildId);
        }

        return sBuildId;
    }

    private static String readBuildIdString(final Context context) {
        String result = null;
        // try to resolve the build ID string
        try {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when there is no matching resource.
            int rid = resources.getIdentifier(BUILD_UUID_NAME, "string", packageName);
            if (rid == 0) {
                Log.warn("No such resource: %s in %s", BUILD_UUID_NAME, packageName);
            } else {
                result = resources.getString(rid);
            }
        } catch (final RuntimeException e) {
            // Resource calls can throw runtime exceptions such as Resources.NotFoundException;
            // these are logged and the method returns null.
            Log.exception(e, "in BuildIdLoader.readBuildIdString");
        }
        return result;
    }

    private static String readBuildIdFile() {
        String result = null;
        BufferedReader in = null;

        try {
            // Searches the class loader's resources, not Android's resource table.
            InputStream inputStream = BuildIdLoader.class.getClassLoader().getResourceAsStream(BUILD_UUID_FILE);
            if (inputStream == null) {
                Log.warn("No such resource: %s", BUILD_UUID_FILE);
            } else {
                in = new BufferedReader(new InputStreamReader(inputStream));
                String firstLine = in.readLine();
                if (firstLine != null) {
                    // Only the first line counts. For example, "  abc \n..." gives "abc", while a
                    // blank or whitespace-only first line gives null.
                    firstLine = firstLine.trim();
                    if (!firstLine.isEmpty()) {
                        result = firstLine;
                    }
                }
            }
        } catch (final IOException e) {
            Log.exception(e, "in BuildIdLoader.readBuildIdFile");
        } catch (final RuntimeException e) {
            Log.exception(e, "in BuildIdLoader.readBuildIdFile");
        } finally {
            // in stays null when the file is missing, and safeClose skips null.
            Util.safeClose(in);
        }

        return result;
    }
}
