package com.microchip.h3.database.parser;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The arch file of a processor, named after it.
 */
@Root(name = "Processor", strict = false)
public class CSPXML {

    /**
     * The core module of the processor.
     */
    @Element(name = "CoreModule")
    public CoreModule coreModule;

    /**
     * The data sheet of the processor.
     */
    @Element(name = "DataSheet")
    public DataSheet dataSheet;

    /**
     * The CoreModule element.
     */
    @Root(strict = false)
    public static class CoreModule {

        /**
         * Path of the core module folder.
         */
        @Attribute
        public String path;
    }

    /**
     * The DataSheet element.
     */
    @Root(strict = false)
    public static class DataSheet {

        /**
         * Name of the data sheet.
         */
        @Attribute
        public String name;
    }
}
