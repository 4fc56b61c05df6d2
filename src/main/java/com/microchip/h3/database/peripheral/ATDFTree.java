package com.microchip.h3.database.peripheral;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The parsed ATDF document of the processor.
 */
public class ATDFTree {

    /**
     * Filled by ATDFParser; null until a file is parsed.
     */
    Document document;

    /**
     * Finds a node by XPath.
     *
     * @param xpath XPath expression, evaluated against the document
     * @return the first matching element, or null when nothing matches or no file was parsed
     * @throws IllegalArgumentException when the expression is not valid XPath
     */
    public ATDFTreeNode getNode(String xpath) {
        if (this.document == null) {
            return null;
        }

        Object node;
        try {
            node = XPathFactory.newInstance().newXPath().evaluate(xpath, this.document, XPathConstants.NODE);
        } catch (XPathExpressionException ex) {
            throw new IllegalArgumentException("Invalid XPath: " + xpath, ex);
        }

        if (node instanceof Element) {
            return new ATDFTreeNode((Element) node);
        }
        return null;
    }
}
