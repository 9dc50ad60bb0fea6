package com.yahoo.mobile.client.share.storage;

import android.content.Context;
import android.os.Environment;
import android.os.RemoteException;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.mobile.client.share.logging.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * File Storage details
 *
 */
public class FileStorage {

    private static final String TAG = "FileStorage";

    /**
     * Recursively delete a directory, returns true if successful; returns false without deleting if not a directory
     */
    public static boolean removeDirectory(@NonNull final File file) {
        // Returns false for anything that is not a directory, and then nothing is deleted.
        boolean success = false;

        if(file.isDirectory()) {
            // Status so far is good
            success = true;
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            for (File child : files) {
                if (child.isDirectory()) {
                    success = removeDirectory(child);
                }
                else {
                    // Treat as file
                    if(!child.delete()) {
                        success = false;
                    }
                }
            }
            // The directory is deleted only after its children, because File.delete fails on a
            // non-empty directory.
            if(!file.delete()) {
                success = false;
            }
        }
        return success;
    }

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private static final long HUNDRED_MB = 100 * 1024 * 1024;

    @Nullable
    public static File getSuitableStorageDirectory(@Nullable final Context context) {
        File suitableStorageDir = null;
        if (context != null) {
            String externalStorageState = null;
            try {
                externalStorageState = Environment.getExternalStorageState();
            } catch (NullPointerException npe) {
                // Ignored, treated as unknown state
            } catch (RuntimeException r) {
                // Only runtime exceptions caused by a RemoteException are swallowed, which leaves
                // the state null so external storage is skipped. Any other exception propagates.
                if (!(r.getCause() instanceof RemoteException)) {
                    throw r;
                }
            }

            // Only MEDIA_MOUNTED, meaning mounted read-write, selects external storage. Read-only
            // or unknown states fall back to internal storage.
            if (externalStorageState != null && Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                try {
                    File externalFilesDir = context.getExternalFilesDir(null);
                    if (externalFilesDir != null) {
                        return externalFilesDir;
                    }
                } catch (NullPointerException npe) {
                    // Ignored, falls back to internal storage
                } catch (RuntimeException r) {
                    if (!(r.getCause() instanceof RemoteException)) {
                        throw r;
                    }
                }
            }

            // Fallback to internal storage
            suitableStorageDir = context.getFilesDir();
        }
        return suitableStorageDir;
    }


    /**
     * Return the absolute path of the suitable storage directory, or null if there is none
     */
    public static String getYahooAppDataFolder(final Context context) {
        return getSuitableStorageDirectory(context) != null ? getSuitableStorageDirectory(context).getAbsolutePath() : null;
    }

    /**
     * Returns the total bytes under directory. A plain file returns its own length and null
     * returns 0. When logging is enabled, sizes are divided by divider, so divider must then be
     * non-zero. For example, 1024 logs in KB.
     */
    public static long logFolderSize(final File directory, final String indent, final int divider) {
        long size = 0;
        if (directory != null) {
            if (!directory.isDirectory()) {
                size += directory.length();
            } else {
                final File[] files = directory.listFiles();
                if (files == null) {
                    return size;
                }
                for (File file : files) {
                    if (file.isFile()) {
                        // Files are logged individually only at 100 MB or more. Every subdirectory
                        // total is logged.
                        if (Log.sLogLevel <= android.util.Log.WARN && file.length() >= HUNDRED_MB) {
                            Log.w(TAG, "f " + indent + file.getName() + ": " + file.length() / divider);
                        }
                        size += file.length();
                    } else {
                        // Each nesting level adds two spaces of indent to the log line.
                        long subsize = logFolderSize(file, indent + "  ", divider);
                        size += subsize;
                        if (Log.sLogLevel <= android.util.Log.WARN) {
                            Log.w(TAG, "d " + indent + file.getName() + ": " + subsize / divider);
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Finds and returns the size of all the files in a directory having a file name matching the given regex pattern.
     *
     * @param folder            The folder in which the files exist.
     * @param pattern           The regex pattern used to search for files, or null to match all files.
     */
    @IntRange(from = 0)
    public static long getMatchingFilesSize (@NonNull final File folder, @Nullable final Pattern pattern) {
        long sizeOnDisk = 0;

        // A missing path counts as 0 bytes.
        if(!folder.exists()){
            return sizeOnDisk;
        }

        if (!folder.isDirectory()) {
            // A plain file is counted whole and the pattern is not applied.
            return folder.length();
        }

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return pattern == null || pattern.matcher(name).matches();
            }
        };

        // The pattern filters only this folder's direct children. A matching subdirectory is
        // summed in full with a null pattern. For example, "log.*" counts everything under "logs/"
        // but skips the directory "data".
        File[] files = folder.listFiles(filter);
        if (files == null) {
            return sizeOnDisk;
        }
        for (File file: files) {
            if (file.isDirectory()) {
                sizeOnDisk += getMatchingFilesSize(file, null);
            } else {
                sizeOnDisk += file.length();
            }
        }
        return sizeOnDisk;
    }

}
