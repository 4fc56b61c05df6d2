package com.microchip.h3.database.symbol;

import com.microchip.h3.database.component.FrameworkComponent;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A source file of the component's module that generation uses.
 */
public class FileSymbol extends Symbol {

    private final String sourcePath;

    public FileSymbol(FrameworkComponent component, String id, String sourcePath) {
        super(component, id);
        this.sourcePath = sourcePath;
    }

    /**
     * the absolute, normalized path of the source under the module path
     */
    public Path getSourceFilePath() {
        return Paths.get(getComponent().getModule().getPath(), this.sourcePath).toAbsolutePath().normalize();
    }
}
