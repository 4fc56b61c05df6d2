package com.microchip.h3.database.peripheral;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One element of the ATDF document.
 */
public class ATDFTreeNode {

    private final Element element;

    ATDFTreeNode(Element element) {
        this.element = element;
    }

    /**
     * Returns the tag name of the element.
     */
    public String getName() {
        return this.element.getTagName();
    }

    /**
     * Returns the value of an attribute, or null when the element has no such attribute.
     */
    public String getAttribute(String name) {
        if (!this.element.hasAttribute(name)) {
            return null;
        }
        return this.element.getAttribute(name);
    }

    /**
     * Returns the child elements, in document order.
     */
    public List<ATDFTreeNode> getChildren() {
        List<ATDFTreeNode> children = new ArrayList<>();
        NodeList nodes = this.element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                children.add(new ATDFTreeNode((Element) node));
            }
        }
        return children;
    }
}
