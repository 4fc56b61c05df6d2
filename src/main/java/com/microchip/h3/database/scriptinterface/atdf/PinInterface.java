package com.microchip.h3.database.scriptinterface.atdf;

import com.microchip.h3.database.peripheral.PinState;

/**
 * Gives scripts access to the pad functions.
 */
public class PinInterface {

    private final PinState state;

    public PinInterface(PinState state) {
        this.state = state;
    }

    /**
     * Returns the function chosen for a pad; null when none is chosen or the pad is unknown.
     */
    public String getFunction(String pad) {
        return this.state.getFunction(pad);
    }

    /**
     * Chooses the function of a pad; false when the pad has no signal of that function.
     */
    public boolean setFunction(String pad, String function) {
        return this.state.setFunction(pad, function);
    }
}
