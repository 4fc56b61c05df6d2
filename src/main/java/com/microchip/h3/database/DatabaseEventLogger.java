/*
 * Wraps plain-text log messages as DatabaseLogEvent objects and raises them on the shared event
 * bus, where both the event type and the event ID are the fixed string "Database".
 */
package com.microchip.h3.database;

import com.microchip.utils.event.Event;
import com.microchip.utils.event.EventBus;

public class DatabaseEventLogger {
    private final EventBus bus;

    public DatabaseEventLogger(EventBus bus) {
        this.bus = bus;
    }

    public void log(String message) {
        // Raised immediately instead of through raiseEventLater, so handlers see the message
        // before log returns.
        this.bus.raiseEvent(new DatabaseLogEvent(message));
    }

    public static class DatabaseLogEvent extends Event {

        private final String message;

        public DatabaseLogEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String getType() {
            return "Database";
        }

        @Override
        public String getID() {
            return "Database";
        }
    }

}
