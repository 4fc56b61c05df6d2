package com.microchip.h3.database.component;

import com.microchip.h3.database.module.Module;

/**
 * A component that is active at most once, under its own ID.
 */
public class UniqueComponent extends FrameworkComponent {

    public UniqueComponent(Module module, String id, String displayName, String path, String instScript) {
        super(module, id, displayName, path, instScript);
    }
}
