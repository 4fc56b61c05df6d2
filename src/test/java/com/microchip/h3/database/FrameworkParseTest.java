/*
 * Tests that building the example framework loads its modules, registers its components, and sets
 * directory variables and device data, and that destroying the database unloads those modules
 * again. Other tests check the errors reported for a manifest without the core token, for a module
 * loaded twice and for a module script that raises. The last test checks that the MCU script
 * interfaces read and change the ATDF values. Each test builds its own ExampleFramework: from the
 * fixed root when it only reads, or from a copy in a temporary folder when it edits files, so the
 * shared tree is never changed.
 */
package com.microchip.h3.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.microchip.h3.database.scriptinterface.atdf.InterruptInterface;
import com.microchip.h3.database.scriptinterface.atdf.PeripheralInterface;
import com.microchip.h3.database.scriptinterface.atdf.PinInterface;
import com.microchip.h3.database.scriptinterface.atdf.RegisterInterface;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrameworkParseTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards; tests that rewrite framework
     * files work on a copy placed under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Module IDs the default example framework must load; the first test checks them all before
     * destroy and checks that none remain after it.
     */
    private static final String[] MODULES = { "csp_samx", "core", "drivers", "bsp_board_x1" };

    @Test
    public void parsesTheFrameworkAndDestroysItsModules() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ModuleManager modules = fw.database.getModuleManager();
        for (String id : MODULES)
            assertTrue(id, modules.containsModule(id));

        ComponentManager mgr = fw.manager;
        // Right after loading, the core component is active under the ID "core" and is the only
        // selected component.
        assertSame(mgr.getCoreComponent(), mgr.getActiveComponent("core"));
        assertEquals(Set.of(mgr.getCoreComponent()), mgr.getSelectedComponents());
        for (String id : new String[] { "console", "uart", "board_x1" })
            assertNotNull(id, mgr.getRegisteredComponent(id));

        // The directory variables are absolute paths under the framework root, so they are
        // compared with resolve results; for example, "csp/arch" under the root gives __ARCH_DIR.
        Path root = ExampleFramework.ROOT;
        Map<String, String> vars = fw.database.getGenerateState().globalVariables;
        assertEquals(root.resolve("csp").toString(), vars.get("__CSP_DIR"));
        assertEquals(root.resolve("csp/arch").toString(), vars.get("__ARCH_DIR"));
        assertEquals(root.resolve("core").toString(), vars.get("__CORE_DIR"));
        assertEquals("ATSAMX1-DS", vars.get("__DATASHEET_NAME"));
        assertEquals(root, fw.database.getFrameworkPath());

        // Reads the device family attribute straight from the parsed ATDF tree, found by its node
        // path.
        assertEquals("SAMX", fw.database.getATDFTree().getNode("/avr-tools-device-file/devices/device").getAttribute("family"));
        // the drivers' loadModule read Variables, ATDF, Peripheral and Register
        assertTrue(fw.out.toString(), fw.out.toString().contains("Drivers for ATSAMX1 (SAMX): UART UART0,UART1, CTRLA reset 2"));

        // The ModuleManager fetched before destroy is reused here, so the check sees the same
        // instance emptied of every listed module, and the core component is no longer active.
        fw.database.destroy();
        for (String id : MODULES)
            assertFalse(id, modules.containsModule(id));
        assertNull(mgr.getActiveComponent("core"));
    }

    @Test
    public void manifestWithoutATokenIsRefused() throws Exception {
        // Works on a copy because the manifest file is rewritten.
        Path root = ExampleFramework.copy(tmp.getRoot().toPath());
        Path manifest = root.resolve("mhc/manifest.db");
        // Removing the exact line "core:core" together with its newline leaves the manifest
        // without its Core ID token.
        Files.writeString(manifest, Files.readString(manifest).replace("core:core\n", ""));

        // Construction itself must throw, and its message ends with the manifest path.
        Exception ex = assertThrows(Exception.class, () -> new ExampleFramework(root));
        assertEquals("Unable to read Core ID token from database manifest file at: " + manifest, ex.getMessage());
    }

    @Test
    public void duplicateModuleAndFailingScriptAreReported() throws Exception {
        Path root = ExampleFramework.copy(tmp.getRoot().toPath());
        // A module folder whose configuration script raises inside loadModule.
        Path broken = Files.createDirectories(root.resolve("broken"));
        Files.writeString(broken.resolve("module.xml"), "<Module name=\"Broken\" id=\"broken\" version=\"1.0.0\"><ConfigRoot path=\"module.py\"/></Module>");
        Files.writeString(broken.resolve("module.py"), "def loadModule():\n    raise Exception('no such board')\n");

        // Loads "drivers" twice and then "broken", so two errors are expected in load order: the
        // duplicate first, then the script failure.
        ExampleFramework fw = new ExampleFramework(root, "drivers", "drivers", "broken");
        List<String> errors = fw.messages(DatabaseEvents.LogErrorEvent.class);
        assertEquals(2, errors.size());
        // Both messages hold the module folder followed by "/" and end in a newline, so they are
        // built with String.format to match exactly.
        assertEquals(String.format("Failed to load module: %s/.  A module with that ID already exists.\n", root.resolve("drivers")), errors.get(0));
        assertEquals(String.format("Failed to load module: %s/.  An exception was thrown while trying to parse the module's configuration script.\n", broken), errors.get(1));
        // The first load of drivers stays registered despite the duplicate, while the broken
        // module is not kept.
        assertTrue(fw.database.getModuleManager().containsModule("drivers"));
        assertFalse(fw.database.getModuleManager().containsModule("broken"));
    }

    @Test
    public void mcuInterfacesReadAndChangeTheAtdfValues() throws Exception {
        ConfigurationDatabase db = new ExampleFramework().database;

        // Each change is read back through an interface fetched anew from the database, which
        // shows the write reached the shared ATDF data and not only the interface object.
        PeripheralInterface per = db.getPeripheralInterface();
        assertEquals(List.of("UART0", "UART1"), per.getInstances("UART"));
        assertFalse(per.isEnabled("UART1"));
        assertTrue(per.setEnabled("UART1", true));
        assertTrue(db.getPeripheralInterface().isEnabled("UART1"));

        InterruptInterface intr = db.getInterruptInterface();
        assertEquals("PORT_Handler", intr.getHandler("PORT"));
        assertTrue(intr.setHandler("PORT", "PortISR"));
        assertTrue(intr.setEnabled("PORT", true));
        assertEquals("PortISR", db.getInterruptInterface().getHandler("PORT"));
        assertTrue(db.getInterruptInterface().isEnabled("PORT"));

        PinInterface pins = db.getPinInterface();
        // PA05 refuses UART0_TX: the call returns false and the pin keeps no function, whereas
        // PA04 accepts UART1_TX.
        assertFalse(pins.setFunction("PA05", "UART0_TX"));
        assertNull(pins.getFunction("PA05"));
        assertTrue(pins.setFunction("PA04", "UART1_TX"));
        assertEquals("UART1_TX", db.getPinInterface().getFunction("PA04"));

        RegisterInterface regs = db.getRegisterInterface();
        // Register values come back as Long; UART0.CTRLA reads 2, and UART1.BAUD reads 0 until it
        // is set to 9600.
        assertEquals(Long.valueOf(2), regs.getValue("UART0.CTRLA"));
        assertEquals(Long.valueOf(0), regs.getValue("UART1.BAUD"));
        assertTrue(regs.setValue("UART1.BAUD", 9600));
        assertEquals(Long.valueOf(9600), db.getRegisterInterface().getValue("UART1.BAUD"));
    }
}
