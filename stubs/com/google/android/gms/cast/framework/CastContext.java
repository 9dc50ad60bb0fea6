/*
 * Stand-in for the Google Cast framework's CastContext (the framework is not served here, and the
 * served play-services-cast-framework 18+ needs AndroidX and the Play services app's cast module;
 * a device is not rebuilt): one per process, with its session manager and the cast state, which is
 * NO_DEVICES_AVAILABLE until a test connects a device (SessionManager.startSession). The cast
 * buttons set up by CastButtonFactory are visible while the state is not NO_DEVICES_AVAILABLE.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class CastContext {

    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<CastStateListener>();
    private final Set<MenuItem> castButtons = Collections.newSetFromMap(new WeakHashMap<MenuItem, Boolean>());
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void addCastButton(MenuItem button) {
        castButtons.add(button);
        button.setVisible(castState != CastState.NO_DEVICES_AVAILABLE);
    }

    void setCastState(int state) {
        castState = state;
        for (MenuItem button : new ArrayList<MenuItem>(castButtons)) {
            button.setVisible(state != CastState.NO_DEVICES_AVAILABLE);
        }
        for (CastStateListener l : new ArrayList<CastStateListener>(castStateListeners)) {
            l.onCastStateChanged(state);
        }
    }
}
