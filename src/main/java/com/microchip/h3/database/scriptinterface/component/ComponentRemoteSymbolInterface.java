/*
 * Lets one component's script read and set the symbols of another component. Each lookup goes
 * through the component manager with the caller's module, the remote component's ID and the symbol
 * ID. Only ConfigSymbols carry values, so any other kind reads as null and refuses a set.
 */
package com.microchip.h3.database.scriptinterface.component;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.Symbol;

/**
 * A component's symbols as another component's script sees them; values are set in the name of
 * that caller.
 */
public class ComponentRemoteSymbolInterface {

    private final FrameworkComponent remote;
    private final FrameworkComponent caller;

    public ComponentRemoteSymbolInterface(FrameworkComponent remote, FrameworkComponent caller) {
        this.remote = remote;
        this.caller = caller;
    }

    public Object getSymbolValue(String id) {
        Symbol sym = getSymbol(id);
        if (sym instanceof ConfigSymbol)
            return ((ConfigSymbol) sym).getValue();
        return null;
    }

    public boolean setSymbolValue(String id, Object value) {
        Symbol sym = getSymbol(id);
        if (sym instanceof ConfigSymbol)
            return ((ConfigSymbol) sym).setDynamicValue(this.caller.getID(), value);
        return false;
    }

    private Symbol getSymbol(String id) {
        return this.remote.getDatabase().getComponentManager().getSymbolByID(this.caller.getModule(), this.remote.getID(), id);
    }
}
