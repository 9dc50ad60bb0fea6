/*
 * Stand-in for the Google Cast framework's SessionManager (not served here; a device is not
 * rebuilt). There is no session until a test connects a device with startSession(CastDevice);
 * endCurrentSession ends it. Session listeners and the cast state follow.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<SessionManagerListener<CastSession>>();
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (sessionClass == CastSession.class) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public void startSession(CastDevice device) {
        CastSession session = new CastSession(device);
        castContext.setCastState(CastState.CONNECTING);
        for (SessionManagerListener<CastSession> l : new ArrayList<SessionManagerListener<CastSession>>(listeners)) {
            l.onSessionStarting(session);
        }
        currentSession = session;
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener<CastSession> l : new ArrayList<SessionManagerListener<CastSession>>(listeners)) {
            // The session id here is the session's identity hash, not an id reported by a
            // receiver.
            l.onSessionStarted(session, String.valueOf(System.identityHashCode(session)));
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> l : new ArrayList<SessionManagerListener<CastSession>>(listeners)) {
            l.onSessionEnding(session);
        }
        if (stopCasting && session.getRemoteMediaClient().hasMediaSession()) {
            session.getRemoteMediaClient().stop();
        }
        session.end();
        currentSession = null;
        // This always goes back to NO_DEVICES_AVAILABLE and hides the cast buttons. In the Cast
        // framework a device that is still found leaves the state NOT_CONNECTED.
        castContext.setCastState(CastState.NO_DEVICES_AVAILABLE);
        for (SessionManagerListener<CastSession> l : new ArrayList<SessionManagerListener<CastSession>>(listeners)) {
            l.onSessionEnded(session, 0);
        }
    }
}
