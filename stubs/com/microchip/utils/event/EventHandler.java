// Small replacement of an outside event library, which cannot be had.
package com.microchip.utils.event;

/**
 * Receives the events raised on an {@link EventBus}.
 */
public interface EventHandler {

    /**
     * Handles one event.
     * @param evt the event
     */
    void handleEvent(Event evt);
}
