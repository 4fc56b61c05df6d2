/*
 * Lets a component's instantiate script create its symbols. Each create method builds a
 * ConfigSymbol or FileSymbol bound to the wrapped component and adds it to the component's symbols
 * before returning it. The script can then keep configuring the symbol through the returned
 * reference.
 */
package com.microchip.h3.database.scriptinterface.component;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.FileSymbol;

/**
 * What a component's instantiateComponent receives to build the component's symbols.
 */
public abstract class ComponentBaseInstantiateInterface {

    protected final FrameworkComponent component;

    public ComponentBaseInstantiateInterface(FrameworkComponent comp) {
        this.component = comp;
    }

    public String getID() {
        return this.component.getID();
    }

    public ConfigSymbol createConfigSymbol(String id, Object defaultValue) {
        // The component is passed to the symbol as well as given the symbol, so the symbol can
        // reach the component's database when its value changes.
        ConfigSymbol sym = new ConfigSymbol(this.component, id, defaultValue);
        this.component.getSymbols().add(sym);
        return sym;
    }

    /**
     * @param sourcePath the source file, relative to the module path
     */
    public FileSymbol createFileSymbol(String id, String sourcePath) {
        FileSymbol sym = new FileSymbol(this.component, id, sourcePath);
        this.component.getSymbols().add(sym);
        return sym;
    }
}
