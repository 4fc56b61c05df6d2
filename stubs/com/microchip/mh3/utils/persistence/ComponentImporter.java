// Small replacement of an outside persistence library, which cannot be had.
package com.microchip.mh3.utils.persistence;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;

import com.microchip.utils.odm.DataNode;

/**
 * Loads the component nodes of a component folder or a project XML file.
 */
public class ComponentImporter {

    private final ComponentPersistor persistor;

    /**
     * @param persistor reads the component files of a folder
     */
    public ComponentImporter(ComponentPersistor persistor) {
        this.persistor = persistor;
    }

    /**
     * Loads a folder of component files or a project XML file.
     * @param path the folder or the file
     * @return the nodes under "catalog" and the user data node under "userData"
     * @throws Exception when a file cannot be read
     */
    public Map<String, Object> loadConfiguration(Path path) throws Exception {
        List<DataNode> nodes = new ArrayList<>();
        if (Files.isDirectory(path)) {
            List<Path> files = new ArrayList<>();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(path, "*.xml")) {
                stream.forEach(files::add);
            }
            files.sort((a, b) -> a.getFileName().toString().compareTo(b.getFileName().toString()));
            for (Path file : files) {
                nodes.add(this.persistor.readComponent(file));
            }
        } else {
            nodes.addAll(new Persister().read(DataNode.class, path.toFile()).getChildren());
        }
        DataNode userData = new DataNode("UserData");
        List<DataNode> catalog = new ArrayList<>();
        for (DataNode node : nodes) {
            if ("UserData".equals(node.getName())) {
                userData = node;
            } else if (!node.getName().isEmpty()) {
                catalog.add(node);
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("catalog", catalog);
        map.put("userData", userData);
        return map;
    }
}
