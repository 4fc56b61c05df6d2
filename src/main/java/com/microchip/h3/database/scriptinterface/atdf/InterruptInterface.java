package com.microchip.h3.database.scriptinterface.atdf;

import com.microchip.h3.database.peripheral.InterruptState;

/**
 * Gives scripts access to the interrupts.
 */
public class InterruptInterface {

    private final InterruptState state;

    public InterruptInterface(InterruptState state) {
        this.state = state;
    }

    /**
     * Returns whether an interrupt is enabled; false for an unknown name.
     */
    public boolean isEnabled(String name) {
        return this.state.isEnabled(name);
    }

    /**
     * Enables or disables an interrupt; false for an unknown name.
     */
    public boolean setEnabled(String name, boolean enable) {
        return this.state.setEnabled(name, enable);
    }

    /**
     * Returns the handler name of an interrupt; null for an unknown name.
     */
    public String getHandler(String name) {
        return this.state.getHandler(name);
    }

    /**
     * Sets the handler name of an interrupt; false for an unknown name.
     */
    public boolean setHandler(String name, String handler) {
        return this.state.setHandler(name, handler);
    }
}
