// Small replacement of an outside event library, which cannot be had.
package com.microchip.utils.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Passes events to its handlers, now or later on the bus's own daemon thread.
 */
public class EventBus {

    /**
     * Called after a delayed event has been handled.
     */
    public interface DelayedEventCallback {

        /**
         * @param evt the event that was handled
         */
        void onDelayedEventHandled(Event evt);
    }

    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "EventBus");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Creates a bus without handlers.
     */
    public EventBus() {
    }

    /**
     * Adds a handler.
     * @param handler the handler
     */
    public void addHandler(EventHandler handler) {
        this.handlers.add(handler);
    }

    /**
     * Removes a handler.
     * @param handler the handler
     */
    public void removeHandler(EventHandler handler) {
        this.handlers.remove(handler);
    }

    /**
     * Calls every handler now, on the calling thread.
     * @param evt the event
     */
    public void raiseEvent(Event evt) {
        for (EventHandler handler : this.handlers) {
            handler.handleEvent(evt);
        }
    }

    /**
     * Calls every handler later on the bus's thread, in the order the events were raised.
     * @param evt the event
     */
    public void raiseEventLater(Event evt) {
        this.executor.execute(() -> raiseEvent(evt));
    }

    /**
     * Calls every handler after a delay on the bus's thread, then the callback.
     * @param evt the event
     * @param delayMs the delay in milliseconds
     * @param cb the callback, may be null
     */
    public void raiseDelayedEvent(Event evt, int delayMs, DelayedEventCallback cb) {
        this.executor.schedule(() -> {
            raiseEvent(evt);
            if (cb != null) {
                cb.onDelayedEventHandled(evt);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
