/*
 * Runs logcat in a child process and gathers its output lines into a bounded list, optionally
 * keeping only lines for one process id. Both public methods build options and hand them to the
 * private collectLogCat, which reads the merged output to its end. I/O failures are logged and the
 * lines read so far are returned.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.BoundedLinkedList;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public final class LogCatCollector {

    public static String collectLogCat() {
        // "-t 100" dumps the latest 100 lines and exits instead of following the log; "-v time"
        // adds a timestamp to each line.
        String[] logCatArgs = {"-t", "100", "-v", "time"};
        return collectLogCat(logCatArgs, null, 100);
    }

    public static String collectLogCatForPid(int pid) {
        // Reads 1000 lines but keeps at most 100 after the pid filter.
        String[] logCatArgs = {"-t", "1000", "-v", "time"};
        // For pid 1234 this matches "(1234):" or "( 1234):", the padded pid field of time-format
        // lines.
        String pidRegex = "\\(\\s*" + Integer.toString(pid) + "\\):";
        Pattern pidPattern = Pattern.compile(pidRegex);
        return collectLogCat(logCatArgs, pidPattern, 100);
    }

    /** Collect a filtered logcat.
     * @param lineLimit maximum number of lines
     */
    private static String collectLogCat(String[] logCatOptions, Pattern pidPattern, int lineLimit) {
        LinkedList<String> lines = new BoundedLinkedList<String>(lineLimit);

        final String[] logcatname = new String[]{ "logcat" };

        List<String> logCatCmd = new ArrayList<String>(1 + logCatOptions.length);
        logCatCmd.addAll(Arrays.asList(logcatname));
        logCatCmd.addAll(Arrays.asList(logCatOptions));

        final String[] logCatCmdAry = logCatCmd.toArray(new String[logCatCmd.size()]);

        try {
            // Merging stderr into stdout means logcat's error text is read like log lines, and the
            // child cannot stall on an unread error pipe.
            Process process = new ProcessBuilder()
                .command(logCatCmdAry)
                .redirectErrorStream(true)
                .start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);

            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // if pidPattern is defined, filter by it, else include line
                    if (pidPattern == null || pidPattern.matcher(line).find()) {
                        // readLine strips the line terminator, so it is restored here.
                        lines.add(line + "\n");
                    }
                }
            } finally {
                Util.safeClose(reader);
            }
        } catch (IOException e) {
            // log and continue
            Log.exception(e, "in LogCatCollector.collectLogCat");
        }

        return lines.toString();
    }
}
