package com.microchip.h3.database.scriptinterface.atdf;

import com.microchip.h3.database.peripheral.RegisterState;

/**
 * Gives scripts access to the register values.
 */
public class RegisterInterface {

    private final RegisterState state;

    public RegisterInterface(RegisterState state) {
        this.state = state;
    }

    /**
     * Returns the value of "INSTANCE.REGISTER"; null for an unknown name.
     */
    public Long getValue(String name) {
        return this.state.getValue(name);
    }

    /**
     * Sets the value of "INSTANCE.REGISTER"; false for an unknown name.
     */
    public boolean setValue(String name, long value) {
        return this.state.setValue(name, value);
    }
}
