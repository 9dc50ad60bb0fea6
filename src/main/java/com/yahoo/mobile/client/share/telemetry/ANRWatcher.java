/*
 * Detects stalls on the main thread. A single background watcher, reached through the process-wide
 * singleton, posts a Ticker to the main looper, sleeps for the configured interval, and reports an
 * ANR if the Ticker has not run by the time it wakes. start and stop flip an atomic flag and
 * create or shut down a one-thread pool that runs the watcher. Each report is an Error carrying
 * the main thread's stack. The default listener sends it as a telemetry event built from a
 * property map shared with the interval setter, with that map used as the lock.
 */
package com.yahoo.mobile.client.share.telemetry;

import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// Watches the main thread and reports an ANR whenever a posted message
// is not processed within the sleep interval
public class ANRWatcher {

    private static final String LOG_TAG = "ANRWatcher";
    private static final String KEY_NAME = "anr";
    private static final String KEY_DURATION = "dur";
    private static final String KEY_STACK = "stack";
    /**
     * setSleepIntervalMillis raises any value below the minimum to it, so 50 becomes 100 while 300
     * is kept.
     */
    private static final long DEFAULT_SLEEP_INTERVAL_MILLIS = 300;
    private static final long DEFAULT_MINIMUM_SLEEP_INTERVAL_MILLIS = 100;
    /**
     * Caps how many events the default listener sends; the counter is only ever incremented, so
     * reports after the hundredth are dropped.
     */
    private static final int MAX_TELEMETRY_CALLS = 100;
    private static final int EXECUTOR_SHUTDOWN_TIMEOUT_MILLIS = 100;
    private static ANRWatcher sInstance;
    private static ExecutorService sPool;

    /**
     * Volatile because the watcher reads it on every loop while the setter may run on another
     * thread; a change applies from the next sleep.
     */
    private volatile long mSleepIntervalMillis = DEFAULT_SLEEP_INTERVAL_MILLIS;
    private Thread mThread;
    /**
     * Doubles as the lock for interval updates and event building; each event gets a copy, so
     * later puts do not change an event already logged.
     */
    private HashMap<String, String> mProperties = null;
    private int mTelemetryCounter = 0;
    private AtomicBoolean mStarted = new AtomicBoolean(false);

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private final Ticker mTicker = new Ticker();

    public synchronized static ANRWatcher getInstance() {
        if (sInstance == null) {
            sInstance = new ANRWatcher();
        }
        return sInstance;
    }

    private ANRWatcher() {
        mProperties = new HashMap<String, String>();
        // Seeds the duration key so events carry the interval even if the setter is never called.
        mProperties.put(KEY_DURATION, String.valueOf(mSleepIntervalMillis));
    }

    static void shutdownExecutor(ExecutorService es, long timeout) {
        // Stop accepting new tasks
        es.shutdown();

        // Wait for watcher thread to terminate
        try {
            // First waits for a graceful end, then interrupts through shutdownNow, which makes the
            // watcher's sleep throw and its loop return; it logs an error only if both waits time
            // out.
            if (!es.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
                es.shutdownNow();
                if (!es.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
                    Log.e(LOG_TAG, "Pool did not terminate under " + timeout + "ms");
                }
            }
        } catch (InterruptedException e) {
            es.shutdownNow();
            // Restores the interrupt status that the caught exception cleared, so the caller can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    public void start() {
       // Only the call that flips the flag from false to true builds a pool, so a second start
       // while running does nothing.
       if (!mStarted.getAndSet(true)) {
           try {
               mThread = new WatcherThread();
               // Run the watcher task inside a single thread pool
               sPool = Executors.newFixedThreadPool(1);
               // The WatcherThread is handed to the pool as a Runnable, so its run executes on the
               // pool's worker thread rather than as a thread of its own.
               sPool.execute(mThread);
           } catch (RejectedExecutionException ree) {
               if (Log.sLogLevel <= android.util.Log.WARN) {
                   Log.w(LOG_TAG, "Cannot accept WatcherThread for execution", ree);
               }
               // Shut down the pool to avoid leaking threads
               ANRWatcher.shutdownExecutor(sPool, EXECUTOR_SHUTDOWN_TIMEOUT_MILLIS);
               sPool = null;

               mThread = null;
           }
       }
    }

    public void stop() {
        // Only a call made while started shuts the pool down; a repeated stop is ignored.
        if (mStarted.getAndSet(false)) {
            // Shut down the pool
            ANRWatcher.shutdownExecutor(sPool, EXECUTOR_SHUTDOWN_TIMEOUT_MILLIS);
            sPool = null;

            mThread = null;

            if (Log.sLogLevel <= android.util.Log.INFO) {
                Log.i(LOG_TAG, "ANRWatcher is stopped!");
            }
        }
    }

    public boolean isStarted() {
        return mStarted.get();
    }

    public ANRWatcher setSleepIntervalMillis(long milli) {
        synchronized (mProperties) {
            mSleepIntervalMillis = milli < DEFAULT_MINIMUM_SLEEP_INTERVAL_MILLIS
                    ? DEFAULT_MINIMUM_SLEEP_INTERVAL_MILLIS : milli;
            mProperties.put(KEY_DURATION, String.valueOf(mSleepIntervalMillis));
        }
        return this;
    }

    public long getSleepIntervalMillis() {
        return mSleepIntervalMillis;
    }

    public ANRWatcher setANRListener(ANRListener listener) {
        mANRListener = listener;
        return this;
    }

    public ANRListener getANRListener() {
        return mANRListener;
    }

    public interface ANRListener {
        void onANR(Error e);
        void onInterrupted(Exception e);
    }

    // Default ANR error listener
    private ANRListener mANRListener = new ANRListener() {
        @Override
        public void onANR(Error e) {
            if (mTelemetryCounter < MAX_TELEMETRY_CALLS) {
                mTelemetryCounter++;
                synchronized (mProperties) {
                    // The stack entry is overwritten on each report, so every event carries only
                    // the latest trace.
                    mProperties.put(KEY_STACK, Log.getStackTraceString(e));
                    TelemetryLog.getInstance().logEvent(KEY_NAME, new HashMap<String, String>(mProperties));
                }
            }
        }

        @Override
        public void onInterrupted(Exception e) {
            if (Log.sLogLevel <= android.util.Log.DEBUG) {
                Log.d(LOG_TAG, "WatcherThread is interrupted!", e);
            }
        }
    };

    private class WatcherThread extends Thread {
        @Override
        public void run() {
            setName("WatcherThread");

            logParameters();

            // The static interrupted() checks and clears the flag of the pool worker running this
            // loop, which shutdownNow sets.
            while (!interrupted()) {

                // Reset tick
                mTicker.tick.set(false);

                mUIHandler.post(mTicker);

                try {
                    sleep(mSleepIntervalMillis);
                } catch (InterruptedException e) {
                    if (mANRListener != null) {
                        mANRListener.onInterrupted(e);
                    }
                    return;
                }

                // Check if the message is processed between sleeps
                // If not, then log ANR
                if (!mTicker.tick.get()) {
                    if (mANRListener != null) {
                        // The stack is taken after the sleep, so it shows where the main thread is
                        // when the stall is detected, not where it began.
                        Thread mainThread = Looper.getMainLooper().getThread();
                        Error e = new Error("ANR");
                        e.setStackTrace(mainThread.getStackTrace());
                        mANRListener.onANR(e);
                    }
                }
            }
        }

        private void logParameters() {
            if (Log.sLogLevel <= android.util.Log.INFO) {
                Log.i(LOG_TAG, "ANRWatcher is running!");
                Log.i(LOG_TAG, "Using:");
                Log.i(LOG_TAG, "  SleepInterval: " + mSleepIntervalMillis + "ms");
                Log.i(LOG_TAG, "  ANRListener  : " + String.valueOf(mANRListener));
            }
        }
    }

    private static class Ticker implements Runnable {
        public AtomicBoolean tick = new AtomicBoolean(false);

        @Override
        public void run() {
            // Runs on the main thread once its queue reaches the posted message.
            tick.set(true);
        }
    }
}
