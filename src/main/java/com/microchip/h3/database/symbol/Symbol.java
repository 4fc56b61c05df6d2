package com.microchip.h3.database.symbol;

import com.microchip.h3.database.component.FrameworkComponent;

import java.util.List;

import org.python.core.PyObject;

/**
 * A named item of a component's configuration.
 */
public class Symbol {

    private final FrameworkComponent component;
    private final String id;

    public Symbol(FrameworkComponent component, String id) {
        this.component = component;
        this.id = id;
    }

    public String getID() {
        return this.id;
    }

    public FrameworkComponent getComponent() {
        return this.component;
    }

    /**
     * has callback(this, event) called whenever one of the symbols changes
     * @param callback the script function
     * @param ids symbol IDs: "SYMBOL" in this component or "componentID.SYMBOL"
     */
    public void setDependencies(PyObject callback, List<String> ids) {
        this.component.getDatabase().getNotificationGraph().addDependencies(this, callback, ids);
    }
}
