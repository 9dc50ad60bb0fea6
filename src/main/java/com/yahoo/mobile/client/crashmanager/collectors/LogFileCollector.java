/*
 * Reads a text source line by line into a line-limited buffer and returns it as one string.
 * getReader chooses the source from the file argument: an in-memory log buffer fetched by
 * reflection, a path, or an app private file. When the source cannot be opened it falls back to an
 * empty reader, so collectLogFile never gets a null reader and a missing source simply yields an
 * empty result.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

import com.yahoo.mobile.client.crashmanager.utils.BoundedLinkedList;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** For collecting error messages, logfiles, etc. */
public final class LogFileCollector {
    public static String collectLogFile(Context context, String file, int lineLimit) {
        BoundedLinkedList<String> resultBuffer = new BoundedLinkedList<>(lineLimit);
        BufferedReader reader = getReader(context, file);
        try {
            // readLine drops the newline, so it is added back below. An IOException partway
            // through keeps the lines buffered up to that point.
            String line = reader.readLine();

            while (line != null) {
                resultBuffer.add(line+"\n");
                line = reader.readLine();
            }
        } catch (IOException e) {
            Log.exception(e, "in LogFileCollector.collectLogFile");
        } finally {
            Util.safeClose(reader);
        }
        return resultBuffer.toString();
    }

    /** Access the Yahoo logging system and get the text for the current log buffer. */
    private static String readYahooLogBuffer() throws FileNotFoundException {
        // Reflection lets this run without the logging library present. Any lookup or invocation
        // failure, including a null buffer, becomes FileNotFoundException, so getReader's single
        // fallback handles it.
        try {
            Class<?> logClass = Class.forName("com.yahoo.mobile.client.share.logging.Log");
            Method getLogBufferMethod = logClass.getMethod("getLogBuffer");
            Object /* LoggingFIFOBuffer */ logBuffer = getLogBufferMethod.invoke(null);
            Method readLogsMethod = logBuffer.getClass().getMethod("readLogs");
            return (String) readLogsMethod.invoke(logBuffer);
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | NullPointerException e) {
            throw new FileNotFoundException("LoggingFIFOBuffer not available");
        }
    }

    private static BufferedReader getReader(Context context, String file) {
        BufferedReader reader;
        try {
            // An empty name reads the log buffer. A name containing "/" (e.g. "/data/log.txt") is
            // opened as a path. A bare name like "app.log" goes to openFileInput, which accepts
            // only names without separators.
            if (Util.isEmpty(file)) {
                // in this case, access to the Yahoo console log buffer
                String logBuffer = readYahooLogBuffer();
                reader = new BufferedReader(new StringReader(logBuffer));

            } else if (file.contains("/")) {
                // absolute (or relative) path
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                // relative; try the filename as an app private file
                reader = new BufferedReader(new InputStreamReader(context.openFileInput(file)));
            }
        } catch (FileNotFoundException e) {
            // fall back to an empty reader
            Log.warn("log file not found: '%s'", file);
            InputStream is = new ByteArrayInputStream(new byte[0]);
            reader = new BufferedReader(new InputStreamReader(is));
        }
        return reader;
    }
}
