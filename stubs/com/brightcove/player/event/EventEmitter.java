/*
 * Stand-in for the Brightcove Player SDK's EventEmitter (the SDK is not served here): the bus that
 * the video view, its plugins and the app talk over. EventEmitterImpl is the working one.
 */
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {

    /** Calls the listener for every event of the type ("*" for all) until off(); returns a token. */
    int on(String eventType, EventListener listener);

    /** As on(), for the next such event only. */
    int once(String eventType, EventListener listener);

    /** Removes every listener. */
    void off();

    /** Removes the listener that on() or once() registered under the token. */
    void off(String eventType, int token);

    void emit(String eventType);

    void emit(String eventType, Map<String, Object> properties);

    /** Emits an event whose listeners answer through respond(event), which hands it to the responder. */
    void request(String eventType, Map<String, Object> properties, EventListener responder);

    void respond(Event event);

    void enable();

    /** Until enable(), emitted events reach nobody. */
    void disable();
}
