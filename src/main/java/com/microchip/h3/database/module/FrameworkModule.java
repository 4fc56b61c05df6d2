/*
 * A freestanding framework module that passes type FRAMEWORK to the base constructor and returns
 * false from both activate and deactivate.
 */
package com.microchip.h3.database.module;

import java.io.StringWriter;

public class FrameworkModule extends Module {

	public FrameworkModule(String name, String id, int major, int minor, int patch, StringWriter stdOut, StringWriter stdErr)
	{
		super(Type.FRAMEWORK, name, id, major, minor, patch, stdOut, stdErr);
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
