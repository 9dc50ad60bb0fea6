package com.yahoo.uda.yi13n;

/**
 * Sends an uncaught exception to YI13N, then hands it to the handler that was the default before.
 */
public class YI13NExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public YI13NExceptionHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        YI13N.getInstance().logException(e.toString(), ULTUtils.generateStackTrace(e));
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
