// Small replacement of an outside data model library, which cannot be had.
package com.microchip.utils.odm;

import org.simpleframework.xml.Root;

/**
 * A root node whose children are named categories.
 */
@Root(name = "node")
public class OrderedDataModel extends DataNode {

    /**
     * Creates a model.
     * @param name the model name
     * @param value the model value, may be null
     */
    public OrderedDataModel(String name, String value) {
        super(name, value);
    }

    /**
     * Adds an empty category node.
     * @param name the category name
     * @param replace when true, a category of that name is removed first
     */
    public void addCategory(String name, boolean replace) {
        if (replace) {
            getChildren().remove(getCategory(name));
        }
        addChild(new DataNode(name));
    }

    /**
     * @param name the category name
     * @return the category of that name, or null
     */
    public DataNode getCategory(String name) {
        return getChild(name);
    }
}
