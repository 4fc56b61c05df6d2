/*
 * Represents a board-support module: it passes type BSP to the base constructor, returns false
 * from both activate and deactivate, and gives component scripts BSP-specific instantiate and
 * module interfaces in place of the base class defaults.
 */
package com.microchip.h3.database.module;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.scriptinterface.component.ComponentBSPInstantiateInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentBSPModuleInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentBaseInstantiateInterface;
import com.microchip.h3.database.scriptinterface.component.ComponentBaseModuleInterface;

import java.io.StringWriter;

public class BSPModule extends Module {

	public BSPModule(String name, String id, int major, int minor, int patch, StringWriter stdOut, StringWriter stdErr)
	{
		super(Type.BSP, name, id, major, minor, patch, stdOut, stdErr);
	}

	@Override
	public boolean activate() {
		return false;
	}

	@Override
	public boolean deactivate() {
		return false;
	}
	
	@Override
	public ComponentBaseInstantiateInterface getComponentInstantiateInterface(FrameworkComponent comp){
		// Each call builds a new interface object around the given component, so callers never
		// share one instance.
		return new ComponentBSPInstantiateInterface(comp);
	}
	
	@Override
	public ComponentBaseModuleInterface getComponentModuleInterface(FrameworkComponent comp){
		return new ComponentBSPModuleInterface(comp);
	}


}
