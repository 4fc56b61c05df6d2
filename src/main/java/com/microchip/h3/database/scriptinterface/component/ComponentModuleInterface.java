package com.microchip.h3.database.scriptinterface.component;

import com.microchip.h3.database.component.FrameworkComponent;

/**
 * Module interface of the components of framework modules.
 */
public class ComponentModuleInterface extends ComponentBaseModuleInterface {

    public ComponentModuleInterface(FrameworkComponent comp) {
        super(comp);
    }
}
