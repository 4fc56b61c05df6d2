package com.microchip.h3.database.symbol;

import com.microchip.h3.database.component.FrameworkComponent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A configuration value: the default, or the latest value that a setter gave it.
 */
public class ConfigSymbol extends Symbol {

    private final Object defaultValue;
    /**
     * setter ID to value, the latest last
     */
    private final LinkedHashMap<String, Object> dynamicValues;

    public ConfigSymbol(FrameworkComponent component, String id, Object defaultValue) {
        super(component, id);
        this.defaultValue = defaultValue;
        this.dynamicValues = new LinkedHashMap<>();
    }

    /**
     * the latest dynamic value, else the default
     */
    public Object getValue() {
        Object value = this.defaultValue;
        for (Object dynamic : this.dynamicValues.values())
            value = dynamic;
        return value;
    }

    /**
     * stores a setter's value as the latest one
     * @return true
     */
    public boolean setDynamicValue(String setterID, Object value) {
        Object old = getValue();
        this.dynamicValues.remove(setterID);
        this.dynamicValues.put(setterID, value);
        notifyIfChanged(old);
        return true;
    }

    /**
     * drops a setter's value, or with all every setter's, so the value falls back
     */
    public void clearDynamicValue(String setterID, boolean all) {
        Object old = getValue();
        if (all)
            this.dynamicValues.clear();
        else
            this.dynamicValues.remove(setterID);
        notifyIfChanged(old);
    }

    /**
     * the dynamic values by setter ID, oldest first
     */
    public Map<String, Object> getDynamicValues() {
        return this.dynamicValues;
    }

    /**
     * sets a saved value, turning its text back into the default value's type
     */
    public void loadDynamicValue(String setterID, String text) {
        Object value = text;
        if (this.defaultValue instanceof Boolean)
            value = Boolean.valueOf(text);
        else if (this.defaultValue instanceof Double || this.defaultValue instanceof Float)
            value = Double.valueOf(text);
        else if (this.defaultValue instanceof Number)
            value = Long.valueOf(text);
        setDynamicValue(setterID, value);
    }

    private void notifyIfChanged(Object old) {
        if (!Objects.equals(old, getValue()))
            getComponent().getDatabase().notifySymbolValueChanged(this);
    }
}
