package com.microchip.h3.database.peripheral;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the ATDF file of the processor into the tree and the peripheral, interrupt, pin and
 * register states.
 */
public class ATDFParser {

    /**
     * Parses an ATDF file.
     *
     * @param file the .atdf file
     * @param tree receives the parsed document
     * @param per receives the instances of each module, all disabled
     * @param intr receives the interrupts, disabled, with handler "NAME_Handler"
     * @param pins receives the signals of each pad
     * @param regs receives "INSTANCE.REGISTER" values from each register's initval (0 when absent)
     * @throws Exception when the file cannot be read or parsed
     */
    public static void parse(File file, ATDFTree tree, PeripheralState per, InterruptState intr, PinState pins, RegisterState regs) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        tree.document = document;

        XPath xpath = XPathFactory.newInstance().newXPath();
        Element root = document.getDocumentElement();

        // Instances and their signals.
        NodeList modules = (NodeList) xpath.evaluate("devices/device/peripherals/module", root, XPathConstants.NODESET);
        for (int i = 0; i < modules.getLength(); i++) {
            Element module = (Element) modules.item(i);
            NodeList instances = (NodeList) xpath.evaluate("instance", module, XPathConstants.NODESET);

            for (int j = 0; j < instances.getLength(); j++) {
                Element instance = (Element) instances.item(j);
                per.addInstance(module.getAttribute("name"), instance.getAttribute("name"));

                NodeList signals = (NodeList) xpath.evaluate("signals/signal", instance, XPathConstants.NODESET);
                for (int k = 0; k < signals.getLength(); k++) {
                    Element signal = (Element) signals.item(k);
                    if (!signal.hasAttribute("pad")) {
                        continue;
                    }
                    // The function attribute names the signal; without one the group does.
                    String function = signal.hasAttribute("function") ? signal.getAttribute("function") : signal.getAttribute("group");
                    pins.addSignal(signal.getAttribute("pad"), function);
                }
            }
        }

        // Interrupts.
        NodeList interrupts = (NodeList) xpath.evaluate("devices/device/interrupts/interrupt", root, XPathConstants.NODESET);
        for (int i = 0; i < interrupts.getLength(); i++) {
            intr.add(((Element) interrupts.item(i)).getAttribute("name"));
        }

        // Registers, one value per instance of the module.
        NodeList registerModules = (NodeList) xpath.evaluate("modules/module", root, XPathConstants.NODESET);
        for (int i = 0; i < registerModules.getLength(); i++) {
            Element module = (Element) registerModules.item(i);
            NodeList registers = (NodeList) xpath.evaluate("register-group/register", module, XPathConstants.NODESET);

            for (int j = 0; j < registers.getLength(); j++) {
                Element register = (Element) registers.item(j);
                long value = parseValue(register.getAttribute("initval"));

                for (String instance : per.getInstances(module.getAttribute("name"))) {
                    regs.addRegister(instance + "." + register.getAttribute("name"), value);
                }
            }
        }
    }

    /**
     * "0x" hex or decimal; empty gives 0.
     */
    private static long parseValue(String text) {
        text = text.trim();
        if (text.isEmpty()) {
            return 0;
        }
        if (text.startsWith("0x") || text.startsWith("0X")) {
            return Long.parseUnsignedLong(text.substring(2), 16);
        }
        return Long.parseLong(text);
    }
}
