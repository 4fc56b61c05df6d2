/*
 * Adds symbol writes to the base script interface. A value set by a script is stored as a dynamic
 * value tagged with the calling component's ID, and clearSymbolValue removes that component's
 * dynamic value. It also finds the active components that provide an attachment of a given type.
 */
package com.microchip.h3.database.scriptinterface.database;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.component.attachment.ComponentAttachment;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.Symbol;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

public class DatabaseInterface extends DatabaseBaseInterface
{
    public DatabaseInterface(FrameworkComponent comp) {
        super(comp);
    }   

    public boolean clearSymbolValue(String namespace, String id){
        // Unlike setSymbolValue, the lookup passes null instead of the component's module. false
        // is passed to clearDynamicValue.
        Symbol sym = component.getDatabase().getComponentManager().getSymbolByID(null, namespace, id);
        if (sym != null && sym instanceof ConfigSymbol){
            ((ConfigSymbol) sym).clearDynamicValue(component.getID(), false);
            return true;
        }
        return false;
    }

    /**
     * The priority argument is ignored; the call behaves exactly like the three-argument form.
     */
    @Deprecated
    public boolean setSymbolValue(String namespace, String symbolID, Object value, Integer priority){
        
        return setSymbolValue(namespace, symbolID, value);
    }
    
    public boolean setSymbolValue(String namespace, String symbolID, Object value){
        Symbol sym = component.getDatabase().getComponentManager().getSymbolByID(component.getModule(), namespace, symbolID);
        if (sym!=null && sym instanceof ConfigSymbol)
        {
            // check for biginteger - convert to long
            if(value instanceof BigInteger){
                BigInteger bi = (BigInteger)value;
                // longValue keeps only the low 64 bits, so 2^64 becomes 0 and 2^63 becomes
                // Long.MIN_VALUE.
                value = bi.longValue();
            }
             return ((ConfigSymbol) sym).setDynamicValue(component.getID(), value);
        }
        return false;
    }


    public Set<String> satisfyGenericDependency(String type)
    {
        // A component is listed if at least one of its attachments of that type is not a
        // dependency; the set drops duplicate IDs.
        Set<String> IDs = new HashSet<String>();
        for (FrameworkComponent comp : component.getDatabase().getComponentManager().getActiveFrameworkComponents())
            for (ComponentAttachment atch : comp.getAttachments(type))
                if (!atch.isDependency())
                    IDs.add(comp.getID());
        return IDs;
    }
    
}
