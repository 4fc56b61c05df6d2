package com.microchip.h3.database;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.Symbol;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.python.core.Py;
import org.python.core.PyObject;

/**
 * Holds which symbols depend on which, and calls the dependents' callbacks when a value changes.
 */
public class SymbolNotificationGraph {

    /**
     * "componentID.SYMBOL" to the dependents and their callbacks
     */
    private final Map<String, List<SimpleEntry<Symbol, PyObject>>> dependents;

    /**
     * the graph of one database; the callbacks reach the database through the symbols
     */
    public SymbolNotificationGraph(ConfigurationDatabase database) {
        this.dependents = new HashMap<>();
    }

    /**
     * registers a dependent symbol's callback for each ID, "SYMBOL" (same component) or
     * "componentID.SYMBOL"
     */
    public void addDependencies(Symbol dependent, PyObject callback, List<String> ids) {
        for (String id : ids) {
            String key = id.contains(".") ? id : dependent.getComponent().getID() + "." + id;
            this.dependents.computeIfAbsent(key, k -> new ArrayList<>()).add(new SimpleEntry<>(dependent, callback));
        }
    }

    /**
     * calls callback(dependent, event) for each dependent of the symbol; the event holds
     * namespace, id and value
     */
    public void symbolValueChanged(Symbol symbol) {
        String namespace = symbol.getComponent().getID();
        List<SimpleEntry<Symbol, PyObject>> list = this.dependents.get(namespace + "." + symbol.getID());
        if (list == null)
            return;
        Map<String, Object> event = new HashMap<>();
        event.put("namespace", namespace);
        event.put("id", symbol.getID());
        event.put("value", symbol instanceof ConfigSymbol ? ((ConfigSymbol) symbol).getValue() : null);
        for (SimpleEntry<Symbol, PyObject> dep : new ArrayList<>(list))
            dep.getValue().__call__(Py.java2py(dep.getKey()), Py.java2py(event));
    }

    /**
     * drops the dependents of a deactivated component
     */
    public void removeComponent(FrameworkComponent component) {
        for (List<SimpleEntry<Symbol, PyObject>> list : this.dependents.values())
            list.removeIf(dep -> dep.getKey().getComponent() == component);
    }
}
