package com.microchip.h3.database.scriptinterface.component;

import com.microchip.h3.database.component.FrameworkComponent;

/**
 * Instantiate interface of the components of framework modules.
 */
public class ComponentInstantiateInterface extends ComponentBaseInstantiateInterface {

    public ComponentInstantiateInterface(FrameworkComponent comp) {
        super(comp);
    }
}
