/*
 * Subscribes to application-wide sources of crash context and forwards each change to a single
 * Callback. Activity lifecycle callbacks are registered on the constructing thread. Connectivity,
 * telephony and configuration listeners are registered from onLooperPrepared of a dedicated
 * HandlerThread, so their initial values are sent from that thread and connectivity broadcasts are
 * handled there. Every send goes through a send* wrapper that logs a RuntimeException from the
 * callback instead of letting it escape into the platform. getNetworkTypeName turns a network type
 * int into a name collected once by reflection.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class YCrashContextHelper {
    public static final String HANDLER_THREAD_NAME = "YCrashContextHelperThread";

    public enum LifecycleEvent {
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED
    }

    public interface Callback {
        void activityLifecycleUpdated(LifecycleEvent event);
        void configurationUpdated(Configuration config);
        void connectivityUpdated(NetworkInfo info);
        void operatorNameUpdated(String name);
    }

    private final Application mApp;
    private final Callback mCallback;
    private final HandlerThread mHandlerThread;

    /**
     * The handler thread is started before lifecycle callbacks are registered; a failed lifecycle
     * registration is logged and does not stop construction.
     */
    YCrashContextHelper(final Application app, final Callback callback) {
        mApp = app;
        mCallback = callback;
        mHandlerThread = new HandlerThread(HANDLER_THREAD_NAME) {
            @Override
            protected void onLooperPrepared() {
                // Each registration has its own try, so a failure in one still lets the others
                // run; NoSuchMethodError is caught as well, because a platform method missing at
                // runtime raises an Error rather than an exception.
                try {
                    startConnectivityUpdates();
                } catch (RuntimeException e) {
                    Log.exception(e, "in YCrashContextHelper.startConnectivityUpdates");
                } catch (NoSuchMethodError e) {
                    Log.exception(e, "in YCrashContextHelper.startConnectivityUpdates");
                }

                try {
                    startTelephonyUpdates();
                } catch (RuntimeException e) {
                    Log.exception(e, "in YCrashContextHelper.startTelephonyUpdates");
                } catch (NoSuchMethodError e) {
                    Log.exception(e, "in YCrashContextHelper.startTelephonyUpdates");
                }

                try {
                    startConfigurationUpdates();
                } catch (RuntimeException e) {
                    Log.exception(e, "in YCrashContextHelper.startConfigurationUpdates");
                } catch (NoSuchMethodError e) {
                    Log.exception(e, "in YCrashContextHelper.startConfigurationUpdates");
                }
            }
        };
        mHandlerThread.start();

        try {
            startActivityLifecycleUpdates();
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashContextHelper.startActivityLifecycleUpdates");
        }
    }

    private void logTrace(final String name) {
        Log.verbose("%s on %s", name, Thread.currentThread());
    }

    /**
     * Catching here keeps a faulty callback from throwing into the lifecycle dispatch that called
     * it.
     */
    private void sendActivityLifecycleUpdate(final LifecycleEvent event) {
        try {
            mCallback.activityLifecycleUpdated(event);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashContextHelper.sendActivityLifecycleUpdate");
        }
    }

    private void sendConfigurationUpdate(final Configuration config) {
        try {
            mCallback.configurationUpdated(config);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashContextHelper.sendConfigurationUpdate");
        }
    }

    private void sendConnectivityUpdate(final NetworkInfo info) {
        try {
            mCallback.connectivityUpdated(info);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashContextHelper.sendConnectivityUpdate");
        }
    }

    private void sendOperatorNameUpdate(final String name) {
        try {
            mCallback.operatorNameUpdated(name);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashContextHelper.sendOperatorNameUpdate");
        }
    }

    private void startActivityLifecycleUpdates() {
        final Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                sendActivityLifecycleUpdate(LifecycleEvent.STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sendActivityLifecycleUpdate(LifecycleEvent.RESUMED);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                sendActivityLifecycleUpdate(LifecycleEvent.PAUSED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sendActivityLifecycleUpdate(LifecycleEvent.STOPPED);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        };
        // Registered on the Application, so events arrive for every activity of the process.
        mApp.registerActivityLifecycleCallbacks(callback);
    }

    private void startConfigurationUpdates() {
        final ComponentCallbacks callback = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration config) {
                sendConfigurationUpdate(config);
            }

            @Override
            public void onLowMemory() {}
        };
        mApp.registerComponentCallbacks(callback);
        // Sends the current configuration once right after registering, so locale and orientation
        // are known before any change occurs.
        sendConfigurationUpdate(mApp.getResources().getConfiguration());
    }

    private void startConnectivityUpdates() {
        final ConnectivityManager manager = (ConnectivityManager) mApp.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // The initial value is sent before registering; if reading it throws SecurityException
            // the receiver is never registered and no connectivity updates follow.
            sendConnectivityUpdate(manager.getActiveNetworkInfo());
        } catch (SecurityException e) {
            Log.debug("Missing permission (getActiveNetworkInfo): %s", e);
            return;
        }

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-reads the active network instead of using the intent's extras; the try also
                // covers the manager call, which the send wrapper does not.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    try {
                        sendConnectivityUpdate(manager.getActiveNetworkInfo());
                    } catch (RuntimeException e) {
                        Log.exception(e, "in YCrashContextHelper.onReceive");
                    }
                }
            }
        };

        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // broadcasts are delivered on this handler thread
        final Handler handler = new Handler();
        mApp.registerReceiver(receiver, filter, null, handler);
    }

    private void startTelephonyUpdates() {
        final TelephonyManager manager = (TelephonyManager) mApp.
                getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Same pattern as connectivity: the operator name is sent first, and a
            // SecurityException skips the listener registration.
            sendOperatorNameUpdate(manager.getNetworkOperatorName());
        } catch (SecurityException e) {
            Log.debug("Missing permission (getNetworkOperatorName): %s", e);
            return;
        }

        final PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState state) {
                try {
                    // Every service state change re-reads the operator name, so the callback may
                    // receive an unchanged name repeatedly.
                    sendOperatorNameUpdate(manager.getNetworkOperatorName());
                } catch (RuntimeException e) {
                    Log.exception(e, "in YCrashContextHelper.onServiceStateChanged");
                }
            }
        };

        manager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    /**
     * INSTANCE is built the first time getNetworkTypeName is called, and class initialization runs
     * it only once even with concurrent callers.
     */
    private static class networkTypesHolder {
        private static final SparseArray<String> INSTANCE = collectNetworkTypes();
    }

    /**
     * Collects each public static final field of ConnectivityManager whose name starts with TYPE_,
     * keyed by its int value with the five-char prefix stripped, so TYPE_MOBILE becomes 'MOBILE'.
     * A non-int field makes getInt throw IllegalArgumentException and is skipped. If two constants
     * share a value, the one getFields returns last wins.
     */
    private static SparseArray<String> collectNetworkTypes() {
        final SparseArray<String> networkTypes = new SparseArray<String>();
        for (Field f : ConnectivityManager.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) {
                final String fieldName = f.getName();
                try {
                    if (fieldName.startsWith("TYPE_"))
                        networkTypes.put(f.getInt(null), fieldName.substring(5));
                } catch (IllegalArgumentException e) {
                    // ignore these exceptions
                } catch (IllegalAccessException e) {
                    // ignore these exceptions
                }
            }
        }
        return networkTypes;
    }

    /**
     * Returns null when no TYPE_ constant has this value.
     */
    public static String getNetworkTypeName(final int networkType) {
        return networkTypesHolder.INSTANCE.get(networkType);
    }
}
