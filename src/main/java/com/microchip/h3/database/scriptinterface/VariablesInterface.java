package com.microchip.h3.database.scriptinterface;

import java.util.Map;

/**
 * Gives scripts read access to the framework variables.
 */
public class VariablesInterface {

    /**
     * The live table, so variables added later are seen too.
     */
    private final Map<String, String> vars;

    public VariablesInterface(Map<String, String> vars) {
        this.vars = vars;
    }

    /**
     * Returns the value of a variable, or null when it is not set.
     */
    public String get(String name) {
        return this.vars.get(name);
    }
}
