package com.microchip.h3.database.peripheral;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The signals each pad can carry and the one chosen for it.
 */
public class PinState {

    private final Map<String, Set<String>> signals = new HashMap<>();
    private final Map<String, String> functions = new HashMap<>();

    /**
     * Adds a function that the pad can carry.
     */
    public void addSignal(String pad, String function) {
        this.signals.computeIfAbsent(pad, k -> new LinkedHashSet<>()).add(function);
    }

    /**
     * Returns the function chosen for a pad; null when none is chosen or the pad is unknown.
     */
    public String getFunction(String pad) {
        return this.functions.get(pad);
    }

    /**
     * Chooses the function of a pad; false when the pad has no signal of that function.
     */
    public boolean setFunction(String pad, String function) {
        Set<String> padSignals = this.signals.get(pad);
        if (padSignals == null || !padSignals.contains(function)) {
            return false;
        }
        this.functions.put(pad, function);
        return true;
    }
}
