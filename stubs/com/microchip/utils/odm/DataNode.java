// Small replacement of an outside data model library, which cannot be had.
package com.microchip.utils.odm;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A named node with an optional value and ordered children, read and written as XML.
 */
@Root(name = "node")
public class DataNode {

    @Attribute(name = "name")
    private String name;

    @Attribute(name = "value", required = false)
    private String value;

    @ElementList(inline = true, required = false, entry = "node")
    private List<DataNode> children = new ArrayList<>();

    /**
     * Creates a node without a value.
     * @param name the node name
     */
    public DataNode(String name) {
        this(name, null);
    }

    /**
     * Creates a node with a value.
     * @param name the node name
     * @param value the node value, may be null
     */
    public DataNode(@Attribute(name = "name") String name,
            @Attribute(name = "value", required = false) String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the node name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the node value, or null
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @return the ordered list of children itself
     */
    public List<DataNode> getChildren() {
        return this.children;
    }

    /**
     * Appends a child.
     * @param child the child node
     */
    public void addChild(DataNode child) {
        this.children.add(child);
    }

    /**
     * @param name the child name
     * @return the first child of that name, or null
     */
    public DataNode getChild(String name) {
        for (DataNode child : this.children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }
}
