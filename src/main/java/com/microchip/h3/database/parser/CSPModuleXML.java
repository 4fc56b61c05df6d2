package com.microchip.h3.database.parser;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The module.xml of the CSP module.
 */
@Root(name = "Module", strict = false)
public class CSPModuleXML {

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
     * The folder that holds the arch files.
     */
    @Element(name = "ArchRoot")
    public ArchRoot archRoot;

    /**
     * The ArchRoot element.
     */
    @Root(strict = false)
    public static class ArchRoot {

        /**
         * Folder path, relative to the CSP module folder.
         */
        @Attribute
        public String path;
    }
}
