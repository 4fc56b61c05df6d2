package com.microchip.h3.database.scriptinterface.atdf;

import com.microchip.h3.database.peripheral.PeripheralState;

import java.util.List;

/**
 * Gives scripts access to the peripheral instances.
 */
public class PeripheralInterface {

    private final PeripheralState state;

    public PeripheralInterface(PeripheralState state) {
        this.state = state;
    }

    /**
     * Returns the instance names of a module; empty for an unknown module.
     */
    public List<String> getInstances(String module) {
        return this.state.getInstances(module);
    }

    /**
     * Returns whether an instance is enabled; false for an unknown name.
     */
    public boolean isEnabled(String name) {
        return this.state.isEnabled(name);
    }

    /**
     * Enables or disables an instance; false for an unknown name.
     */
    public boolean setEnabled(String name, boolean enable) {
        return this.state.setEnabled(name, enable);
    }
}
