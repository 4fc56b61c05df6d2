package com.microchip.h3.database.peripheral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The peripheral instances of the processor, by module, and whether each is enabled.
 */
public class PeripheralState {

    private final Map<String, List<String>> instances = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();

    /**
     * Adds a disabled instance to a module.
     */
    public void addInstance(String module, String instance) {
        this.instances.computeIfAbsent(module, k -> new ArrayList<>()).add(instance);
        this.enabled.put(instance, false);
    }

    /**
     * Returns the instance names of a module in file order; empty for an unknown module.
     */
    public List<String> getInstances(String module) {
        return List.copyOf(this.instances.getOrDefault(module, List.of()));
    }

    /**
     * Returns whether an instance is enabled; false for an unknown name.
     */
    public boolean isEnabled(String name) {
        return this.enabled.getOrDefault(name, false);
    }

    /**
     * Enables or disables an instance; false for an unknown name.
     */
    public boolean setEnabled(String name, boolean enable) {
        if (!this.enabled.containsKey(name)) {
            return false;
        }
        this.enabled.put(name, enable);
        return true;
    }
}
