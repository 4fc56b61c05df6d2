package com.microchip.h3.database.parser;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The module.xml of a framework, BSP or core module.
 */
@Root(name = "Module", strict = false)
public class ModuleXML {

    /**
     * Display name of the module.
     */
    @Attribute
    public String name;

    /**
     * Unique ID of the module.
     */
    @Attribute
    public String id;

    /**
     * Version as "major.minor.patch".
     */
    @Attribute
    public String version;

    /**
     * Module type, or null when absent.
     */
    @Attribute(required = false)
    public String type;

    /**
     * The configuration script, or null when absent.
     */
    @Element(name = "ConfigRoot", required = false)
    public ConfigRoot configRoot;

    /**
     * The ConfigRoot element.
     */
    @Root(strict = false)
    public static class ConfigRoot {

        /**
         * Script path, relative to the module folder.
         */
        @Attribute
        public String path;
    }
}
