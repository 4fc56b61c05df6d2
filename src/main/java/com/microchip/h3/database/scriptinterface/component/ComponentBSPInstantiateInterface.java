package com.microchip.h3.database.scriptinterface.component;

import com.microchip.h3.database.component.FrameworkComponent;

/**
 * Instantiate interface of the components of BSP modules.
 */
public class ComponentBSPInstantiateInterface extends ComponentBaseInstantiateInterface {

    public ComponentBSPInstantiateInterface(FrameworkComponent comp) {
        super(comp);
    }
}
