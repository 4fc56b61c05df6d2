package com.microchip.h3.database;

import com.microchip.mh3.utils.persistence.ComponentNameValidator;
import com.microchip.mh3.utils.persistence.ComponentPersistor;
import com.microchip.utils.odm.DataNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Saves the configuration as a folder with one file per component and group, and a UserData file.
 */
public class SaveCommand {

    private final ConfigurationDatabase database;
    private final ComponentManager componentManager;

    public SaveCommand(ConfigurationDatabase database, ComponentManager componentManager) {
        this.database = database;
        this.componentManager = componentManager;
    }

    /**
     * replaces the *.xml files of the folder with the current state, then clears the dirty flag
     */
    public void saveState(Path folder) throws IOException {
        Files.createDirectories(folder);
        List<Path> oldFiles;
        try (Stream<Path> files = Files.list(folder)) {
            oldFiles = files.filter(file -> file.getFileName().toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path file : oldFiles)
            Files.delete(file);

        DataNode state = new DataNode("MHCState");
        this.componentManager.saveState(state);
        DataNode userData = new DataNode("UserData");
        this.database.getDataProviders().forEach(provider -> provider.saveData(userData));
        state.addChild(userData);

        ComponentPersistor persistor = new ComponentPersistor(new ComponentNameValidator());
        for (DataNode node : state.getChildren())
            persistor.writeComponent(folder, node);
        this.database.setDirty(false);
    }
}
