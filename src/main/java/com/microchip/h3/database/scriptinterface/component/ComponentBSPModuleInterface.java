package com.microchip.h3.database.scriptinterface.component;

import com.microchip.h3.database.component.FrameworkComponent;

/**
 * Module interface of the components of BSP modules.
 */
public class ComponentBSPModuleInterface extends ComponentBaseModuleInterface {

    public ComponentBSPModuleInterface(FrameworkComponent comp) {
        super(comp);
    }
}
