/*
 * Stand-in for the Brightcove Player SDK's EventEmitterImpl (the SDK is not served here). It really
 * dispatches, synchronously on the emitting thread: to the listeners of the event's type, then to
 * the "*" listeners, each in the order registered; a once-listener is dropped before its call; a
 * listener that calls stopPropagation ends the round. Then the owner's own handling of the type
 * (setDefaultListener, e.g. the view carrying out "play") runs unless a listener called
 * preventDefault. Nothing is dispatched while disabled.
 */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {

    private static final class Registration {
        final String type;
        final EventListener listener;
        final boolean once;
        int token;
        boolean active = true;

        Registration(String type, EventListener listener, boolean once) {
            this.type = type;
            this.listener = listener;
            this.once = once;
        }
    }

    private final List<Registration> registrations = new ArrayList<Registration>();
    private final Map<String, EventListener> defaultListeners = new HashMap<String, EventListener>();
    private int registered;
    private boolean enabled = true;

    @Override
    public int on(String eventType, EventListener listener) {
        return add(new Registration(eventType, listener, false));
    }

    @Override
    public int once(String eventType, EventListener listener) {
        return add(new Registration(eventType, listener, true));
    }

    private synchronized int add(Registration registration) {
        registrations.add(registration);
        registration.token = ++registered;
        return registration.token;
    }

    @Override
    public synchronized void off() {
        for (Registration r : registrations) {
            r.active = false;
        }
        registrations.clear();
    }

    @Override
    public synchronized void off(String eventType, int token) {
        for (Registration r : registrations) {
            if (r.token == token && r.type.equals(eventType)) {
                r.active = false;
                registrations.remove(r);
                return;
            }
        }
    }

    /** The owner's own handling of an event type, run after the listeners unless prevented; off() keeps it. */
    public synchronized void setDefaultListener(String eventType, EventListener listener) {
        defaultListeners.put(eventType, listener);
    }

    @Override
    public void emit(String eventType) {
        emit(eventType, null);
    }

    @Override
    public void emit(String eventType, Map<String, Object> properties) {
        dispatch(new Event(eventType, properties));
    }

    @Override
    public void request(String eventType, Map<String, Object> properties, EventListener responder) {
        Event event = new Event(eventType, properties);
        event.responder = responder;
        dispatch(event);
    }

    @Override
    public void respond(Event event) {
        EventListener responder = event.responder;
        event.responder = null;
        if (responder != null && enabled) {
            responder.processEvent(event);
        }
    }

    @Override
    public synchronized void enable() {
        enabled = true;
    }

    @Override
    public synchronized void disable() {
        enabled = false;
    }

    private void dispatch(Event event) {
        List<Registration> targets = new ArrayList<Registration>();
        EventListener defaultListener;
        synchronized (this) {
            if (!enabled) {
                return;
            }
            for (Registration r : registrations) {
                if (r.type.equals(event.getType())) {
                    targets.add(r);
                }
            }
            for (Registration r : registrations) {
                if (r.type.equals(EventType.ANY) && !EventType.ANY.equals(event.getType())) {
                    targets.add(r);
                }
            }
            defaultListener = defaultListeners.get(event.getType());
        }
        for (Registration r : targets) {
            synchronized (this) {
                if (!r.active) {
                    continue;
                }
                if (r.once) {
                    r.active = false;
                    registrations.remove(r);
                }
            }
            r.listener.processEvent(event);
            if (event.isPropagationStopped()) {
                break;
            }
        }
        if (defaultListener != null && !event.isDefaultPrevented()) {
            defaultListener.processEvent(event);
        }
    }
}
