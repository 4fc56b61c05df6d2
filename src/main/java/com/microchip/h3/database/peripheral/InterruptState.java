package com.microchip.h3.database.peripheral;

import java.util.HashMap;
import java.util.Map;

/**
 * The interrupts of the processor: enable flag and handler name of each.
 */
public class InterruptState {

    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, String> handlers = new HashMap<>();

    /**
     * Adds a disabled interrupt whose handler is "NAME_Handler".
     */
    public void add(String name) {
        this.enabled.put(name, false);
        this.handlers.put(name, name + "_Handler");
    }

    /**
     * Returns whether an interrupt is enabled; false for an unknown name.
     */
    public boolean isEnabled(String name) {
        return this.enabled.getOrDefault(name, false);
    }

    /**
     * Enables or disables an interrupt; false for an unknown name.
     */
    public boolean setEnabled(String name, boolean enable) {
        if (!this.enabled.containsKey(name)) {
            return false;
        }
        this.enabled.put(name, enable);
        return true;
    }

    /**
     * Returns the handler name of an interrupt; null for an unknown name.
     */
    public String getHandler(String name) {
        return this.handlers.get(name);
    }

    /**
     * Sets the handler name of an interrupt; false for an unknown name.
     */
    public boolean setHandler(String name, String handler) {
        if (!this.handlers.containsKey(name)) {
            return false;
        }
        this.handlers.put(name, handler);
        return true;
    }
}
