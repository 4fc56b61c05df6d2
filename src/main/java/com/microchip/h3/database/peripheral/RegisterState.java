package com.microchip.h3.database.peripheral;

import java.util.HashMap;
import java.util.Map;

/**
 * Register values, by "INSTANCE.REGISTER" name.
 */
public class RegisterState {

    private final Map<String, Long> values = new HashMap<>();

    /**
     * Adds a register with its initial value.
     */
    public void addRegister(String name, long value) {
        this.values.put(name, value);
    }

    /**
     * Returns the value of a register; null for an unknown name.
     */
    public Long getValue(String name) {
        return this.values.get(name);
    }

    /**
     * Sets the value of a register; false for an unknown name.
     */
    public boolean setValue(String name, long value) {
        if (!this.values.containsKey(name)) {
            return false;
        }
        this.values.put(name, value);
        return true;
    }
}
