package com.microchip.h3.database.scriptinterface.atdf;

import com.microchip.h3.database.peripheral.ATDFTree;
import com.microchip.h3.database.peripheral.ATDFTreeNode;

/**
 * Gives scripts read access to the ATDF document.
 */
public class ATDFInterface {

    private final ATDFTree tree;

    public ATDFInterface(ATDFTree tree) {
        this.tree = tree;
    }

    /**
     * Returns the first element matching the XPath expression, or null.
     */
    public ATDFTreeNode getNode(String xpath) {
        return this.tree.getNode(xpath);
    }
}
