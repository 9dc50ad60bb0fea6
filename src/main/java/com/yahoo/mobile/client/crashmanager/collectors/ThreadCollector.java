/*
 * Builds a plain-text dump of every live thread's name, group, state and stack frames, ordered by
 * thread id. The snapshot from Thread.getAllStackTraces is copied into a TreeMap sorted by id,
 * then each entry becomes one block in a single StringBuilder, with every line carrying a "Thread
 * N " prefix. The thread passed in as brokenThread gets "(crashed)" on its state line.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class for collecting thread stack traces.
 */
public final class ThreadCollector {

    /**
     * Collect all threads.
     *
     * @param brokenThread
     *            The broken thread, can be null.
     * @return A string representing all threads and their stack traces.
     */
    public static String collect(Thread brokenThread) {
        final StringBuilder out = new StringBuilder();

        // Construct sorted thread map...
        Map<Thread, StackTraceElement[]> map = new TreeMap<>(new Comparator<Thread>() {
            @Override
            public int compare(Thread t1, Thread t2) {
                // Order threads by their id
                final long k1 = t1.getId();
                final long k2 = t2.getId();
                // Compares the ids directly and returns -1, 0 or 1, instead of narrowing a long
                // difference to int. Two threads with the same id would count as one key, so only
                // one of them would appear.
                return k1 == k2 ? 0 : (k1 < k2 ? -1 : 1);
            }
        });
        map.putAll(Thread.getAllStackTraces());

        // This is the position in sorted order, not the thread id: threads with ids 1, 5 and 12
        // print as Thread 0, 1 and 2.
        int thread_number = 0;
        for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
            // A newline goes before every block except the first, so the blocks are separated by
            // one empty line.
            if (thread_number > 0) {
                out.append("\n");
            }

            Thread thread = entry.getKey();
            final String pfx = "Thread " + thread_number + " ";

            out.append(pfx).append("name: ").append(thread.getName());
            if (thread.getThreadGroup() != null) {
                out.append(" (").append(thread.getThreadGroup().getName()).append(")");
            }
            out.append("\n");

            out.append(pfx).append("state: ").append(thread.getState().name());
            // When brokenThread is null, no thread is marked.
            if ((brokenThread != null) && thread.equals(brokenThread)) {
                out.append(" (crashed)");
            }
            out.append("\n");

            StackTraceElement[] stackTraceElements = entry.getValue();
            // A thread with an empty stack array gets no "stacktrace:" header and no frame lines
            // at all.
            if (stackTraceElements.length > 0) {
                out.append(pfx).append("stacktrace:\n");

                int i = 0;
                for (StackTraceElement e : stackTraceElements) {
                    final int line = i++;
                    // The frame index is left-aligned in three columns, so frame 7 prints as "7
                    // ". A null file name is appended as "null", and the line number is printed as
                    // the frame reports it.
                    out.append(String.format(Locale.US, "%-3d ", line)).append(e.getClassName()).append(".")
                            .append(e.getMethodName()).append("(").append(e.getFileName()).append(":")
                            .append(e.getLineNumber()).append(")\n");
                }
            }

            thread_number++;
        }
        return out.toString();
    }
}
