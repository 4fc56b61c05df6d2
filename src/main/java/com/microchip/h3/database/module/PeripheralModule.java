/*
 * A framework module variant whose type is PERIPHERAL; both activate and deactivate return false.
 */
package com.microchip.h3.database.module;

import java.io.StringWriter;

public class PeripheralModule extends FrameworkModule {

	public PeripheralModule(String name, String id, int major, int minor, int patch, StringWriter stdOut, StringWriter stdErr)
	{
		super(name, id, major, minor, patch, stdOut, stdErr);
		// Overwrites the FRAMEWORK type set by the parent constructor.
		this.type = Type.PERIPHERAL;
	}

	@Override
	public boolean activate() {
		return false;
	}

	@Override
	public boolean deactivate() {
		return false;
	}

}
