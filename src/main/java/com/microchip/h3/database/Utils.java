package com.microchip.h3.database;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the database.
 */
public class Utils {

    /**
     * Reads a whole text file as UTF-8.
     */
    public static String ReadFile(File f) throws IOException {
        return Files.readString(f.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Writes the text to the file as UTF-8, replacing what it held.
     */
    public static void writeFile(File f, String text) throws IOException {
        Files.writeString(f.toPath(), text, StandardCharsets.UTF_8);
    }
}
