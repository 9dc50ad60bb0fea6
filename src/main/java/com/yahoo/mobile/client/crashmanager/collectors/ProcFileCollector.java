/*
 * Reads the current process's /proc/<pid>/status kernel file into memory and returns its text,
 * logging instead of throwing on I/O failure.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Access to kernel files in /proc/pid. */
public final class ProcFileCollector {

    private static File procDirForPid(int pid) {
        return new File("/proc/"+Integer.toString(pid));
    }

    public static String collectStatus() {
        File procDir = procDirForPid(android.os.Process.myPid());
        File statusFile = new File(procDir, "status");

        // 1024 is only the starting capacity; the buffer grows for longer files.
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

        try {
            Util.copyStreamsClosing(new FileInputStream(statusFile), out);
        } catch (IOException e) {
            Log.exception(e, "in ProcFileCollector.collectVmStatus");
        }

        // After a failure this returns whatever was copied before it, possibly an empty string.
        return out.toString();
    }
}
