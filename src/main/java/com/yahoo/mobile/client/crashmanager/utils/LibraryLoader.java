package com.yahoo.mobile.client.crashmanager.utils;

import android.app.Application;

import java.io.File;

/** Loads native libraries by name. */
public final class LibraryLoader {

    /**
     * Loads each library in turn. With {@code fromNativeLibraryDir} the file is taken from the
     * application's native library directory by its full path; otherwise the system looks it up.
     *
     * @throws UnsatisfiedLinkError if a library cannot be loaded
     */
    public static void loadLibraries(Application app, boolean fromNativeLibraryDir, String... libraries) {
        for (String name : libraries) {
            if (fromNativeLibraryDir) {
                System.load(new File(app.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(name)).getPath());
            } else {
                System.loadLibrary(name);
            }
        }
    }
}
