package com.microchip.h3.database;

import com.microchip.h3.database.symbol.FileSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What code generation reads from the database.
 */
public class DatabaseGenerateState {

    /**
     * the variables of the framework parse
     */
    public final Map<String, String> globalVariables = new HashMap<>();
    /**
     * component ID to symbol ID to value, for the config symbols of every active framework
     * component
     */
    public final Map<String, Map<String, Object>> symbolValues = new LinkedHashMap<>();
    /**
     * the file symbols of those components
     */
    public final List<FileSymbol> files = new ArrayList<>();
}
