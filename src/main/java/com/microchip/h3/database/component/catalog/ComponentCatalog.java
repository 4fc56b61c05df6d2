package com.microchip.h3.database.component.catalog;

import com.microchip.h3.database.ComponentManager;
import com.microchip.utils.odm.DataNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved components and groups that a load or an import activates.
 */
public class ComponentCatalog {

    public final List<DataNode> entries = new ArrayList<>();
    public final List<DataNode> groups = new ArrayList<>();

    /**
     * adds a saved node: one without a type is a group, one whose type is not registered is
     * skipped with a warning
     */
    public void addCompCatalogEntry(DataNode node, ComponentManager manager) {
        DataNode type = node.getChild("type");
        if (type == null) {
            this.groups.add(node);
        } else if (manager.getRegisteredComponent(type.getValue()) == null) {
            manager.getDatabase().writeWarningMessage(String.format("Skipping component %s: type %s is not registered.", node.getName(), type.getValue()));
        } else {
            this.entries.add(node);
        }
    }

    public void appendCatalog(ComponentCatalog catalog) {
        this.entries.addAll(catalog.entries);
        this.groups.addAll(catalog.groups);
    }
}
