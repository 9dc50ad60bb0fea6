/*
 * Stand-in for the Brightcove Player SDK's EventListener (the SDK is not served by the registries
 * here): what an EventEmitter calls for each event a listener is registered for.
 */
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
