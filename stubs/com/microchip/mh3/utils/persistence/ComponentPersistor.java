// Small replacement of an outside persistence library, which cannot be had.
package com.microchip.mh3.utils.persistence;

import java.io.IOException;
import java.nio.file.Path;

import org.simpleframework.xml.core.Persister;

import com.microchip.utils.odm.DataNode;

/**
 * Reads and writes one component node per XML file.
 */
public class ComponentPersistor {

    private final ComponentNameValidator validator;

    /**
     * @param validator checks the node names
     */
    public ComponentPersistor(ComponentNameValidator validator) {
        this.validator = validator;
    }

    /**
     * Reads one node file.
     * @param file the XML file
     * @return the node, or {@code new DataNode("")} when its name is not valid
     * @throws Exception when the file cannot be read
     */
    public DataNode readComponent(Path file) throws Exception {
        DataNode node = new Persister().read(DataNode.class, file.toFile());
        if (!this.validator.isValid(node.getName())) {
            return new DataNode("");
        }
        return node;
    }

    /**
     * Writes a node to {@code folder/<name>.xml}.
     * @param folder the target folder
     * @param node the node
     * @throws IOException when the name is not valid or the file cannot be written
     */
    public void writeComponent(Path folder, DataNode node) throws IOException {
        if (!this.validator.isValid(node.getName())) {
            throw new IOException("Invalid component name: " + node.getName());
        }
        try {
            new Persister().write(node, folder.resolve(node.getName() + ".xml").toFile());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
