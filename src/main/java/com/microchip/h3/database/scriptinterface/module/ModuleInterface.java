/*
 * Exposes a module's name, ID, version numbers, dependencies and path to scripts, and lets scripts
 * create components from it. Each create method forwards its arguments to the matching Module
 * method. It returns the new component's module-facing interface, or null when the module returns
 * no component.
 */
package com.microchip.h3.database.scriptinterface.module;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.module.Module;
import com.microchip.h3.database.scriptinterface.component.ComponentBaseModuleInterface;

/**
 * Layer between a Module and scripts
 */
public class ModuleInterface {

    private final Module module;

    public ModuleInterface(Module module) {
        this.module = module;
    }

    public String getName() {
        return module.getName();
    }

    public String getID() {
        return module.getID();
    }

    public Integer getMajorVersion() {
        return module.getMajorVersion();
    }

    public Integer getMinorVersion() {
        return module.getMinorVersion();
    }

    public Integer getPatchVersion() {
        return module.getPatchVersion();
    }

    public String[] getDependencies() {
        return module.getDependencies();
    }

    public String getPath() {
        return module.getPath();
    }
    
    public ComponentBaseModuleInterface CreateComponent(String id, String displayName, String path, String instScript) {
        // The script receives the component's module interface, not the component itself.
        FrameworkComponent comp = module.CreateComponent(id, displayName, path, instScript);
        if (comp == null) return null;
        
        return comp.getModuleInterface();
    }
    
    @Deprecated
    /**
     * DEPRECATED.  DO NOT USE IN NEW CODE.
     */
    public ComponentBaseModuleInterface CreateSharedComponent(String id, String displayName, String path, String instScript) {
        
        FrameworkComponent comp = module.CreateSharedComponent(id, displayName, path, instScript);
        if (comp == null) return null;
        
        return comp.getModuleInterface();
    }
    
    /**
     * Takes a shared script in addition to the instance script and passes both on unchanged.
     */
    public ComponentBaseModuleInterface CreateGeneratorComponent(String id, String displayName, String path, String sharedScript, String instScript) {
        
        FrameworkComponent comp = module.CreateGeneratorComponent(id, displayName, path, sharedScript, instScript);
        if (comp == null) return null;
        
        return comp.getModuleInterface();
    }
}
