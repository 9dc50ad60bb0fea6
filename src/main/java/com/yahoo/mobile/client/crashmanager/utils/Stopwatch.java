/*
 * Logs the wall-clock time from construction to done() as seconds with milliseconds. When
 * DEV_LOGGING is off, both calls do nothing.
 */
package com.yahoo.mobile.client.crashmanager.utils;

public final class Stopwatch {
    private final long startTime;
    private final String name;

    public Stopwatch(String name) {
        startTime = (Log.DEV_LOGGING) ? System.currentTimeMillis() : 0L;
        this.name = name;
    }

    public void done() {
        if (Log.DEV_LOGGING) {
            final long endTime = System.currentTimeMillis();

            long elapsedTime = endTime - startTime;
            // For example, 2345 ms gives 2 and 345, printed as "2.345s". %03d pads 45 ms to "045".
            long elapsedSeconds = elapsedTime / 1000;
            long elapsedMillis = elapsedTime % 1000;

            Log.debug("%s took %d.%03ds", name, elapsedSeconds, elapsedMillis);
        }
    }
}
