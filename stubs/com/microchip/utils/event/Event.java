// Small replacement of an outside event library, which cannot be had.
package com.microchip.utils.event;

/**
 * An event raised on an {@link EventBus}.
 */
public abstract class Event {

    /**
     * @return the event type, the class's simple name
     */
    public String getType() {
        return getClass().getSimpleName();
    }

    /**
     * @return the event ID, the class's simple name
     */
    public String getID() {
        return getClass().getSimpleName();
    }

    /**
     * @return the event message, empty by default
     */
    public String getMessage() {
        return "";
    }

    /**
     * @return true when a handler vetoed the event; false by default
     */
    public boolean isVetoed() {
        return false;
    }

    /**
     * @return true when the event is unique; false by default
     */
    public boolean isUnique() {
        return false;
    }
}
