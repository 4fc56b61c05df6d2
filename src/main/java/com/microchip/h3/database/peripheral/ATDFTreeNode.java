package com.microchip.h3.database.peripheral;

import org.w3c.dom.Element;

/**
 * One element of the ATDF document.
 */
public class ATDFTreeNode {

    private final Element element;

    ATDFTreeNode(Element element) {
        this.element = element;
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
}
