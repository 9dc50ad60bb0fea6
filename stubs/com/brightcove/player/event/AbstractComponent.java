/*
 * Stand-in for the Brightcove Player SDK's AbstractComponent (the SDK is not served here): a
 * component that registers its listeners on the emitter it is given.
 */
package com.brightcove.player.event;

public abstract class AbstractComponent implements Component {

    protected final EventEmitter eventEmitter;

    public AbstractComponent(EventEmitter eventEmitter, Class<?> componentClass) {
        this.eventEmitter = eventEmitter;
    }

    protected int addListener(String eventType, EventListener listener) {
        return eventEmitter.on(eventType, listener);
    }
}
