package com.yahoo.mobile.client.crashmanager.collectors;

import android.os.Environment;

/** Disk space of the data partition and memory of this process's Java heap. */
public final class UsageCollector {

    public static long getDiskFreeBytes() {
        return Environment.getDataDirectory().getUsableSpace();
    }

    public static long getDiskTotalBytes() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    public static long getMemoryTotalBytes() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getMemoryUsedBytes() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }
}
