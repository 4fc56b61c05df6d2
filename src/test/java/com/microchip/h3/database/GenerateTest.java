/*
 * Tests what the database offers for code generation once components are active, and how a
 * dependency warning clears after its attachment is connected. It also writes a custom board
 * package and loads it as a new module, and checks the set of used package names and the logger.
 * Activating "uart" yields the instance ID "uart_0", which the later steps use.
 */
package com.microchip.h3.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.microchip.h3.database.ConfigurationDatabase.GenerateWarning;
import com.microchip.h3.database.symbol.FileSymbol;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void generateStateAndWarnings() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        // Console's UART_dep stays unconnected after this activation, which gives the single
        // dependency warning checked below.
        fw.manager.activateComponents(new String[] { "console", "uart" }, null, false);

        DatabaseGenerateState state = fw.database.getGenerateState();
        assertEquals("ATSAMX1", state.globalVariables.get("__PROCESSOR"));
        // symbolValues is keyed by component ID, and each entry maps symbol IDs to their values.
        assertEquals(Map.of("CLOCK", 48000000, "ECHO", false), state.symbolValues.get("console"));
        assertEquals(Set.of("core", "console", "uart_0"), state.symbolValues.keySet());
        FileSymbol file = state.files.get(0);
        assertEquals(1, state.files.size());
        assertEquals(ExampleFramework.ROOT.resolve("drivers/templates/console.c"), file.getSourceFilePath());

        List<GenerateWarning> warnings = fw.database.getGenerateWarnings();
        assertEquals(1, warnings.size());
        assertEquals("dependency", warnings.get(0).type);
        assertEquals("console", warnings.get(0).source);
        assertTrue(warnings.get(0).message, warnings.get(0).message.contains("UART_dep"));

        // Each inner list names the source component, its attachment, the target component and the
        // target attachment; connecting console's UART_dep to uart_0's UART removes the warning.
        fw.manager.connectAttachments(List.of(List.of("console", "UART_dep", "uart_0", "UART")), false);
        assertTrue(fw.database.getGenerateWarnings().isEmpty());
    }

    @Test
    public void customBspIsWrittenAndLoads() throws Exception {
        // generateBSP writes into the framework tree, so the test uses a copy.
        Path root = ExampleFramework.copy(tmp.getRoot().toPath());
        ExampleFramework fw = new ExampleFramework(root);
        fw.manager.activateComponents(new String[] { "console", "uart" }, null, false);
        fw.database.generateBSP("myBoard");
        for (String name : new String[] { "module.xml", "module.py", "bsp.py" })
            assertTrue(name, Files.isRegularFile(root.resolve("myBoard").resolve(name)));

        // Loads only drivers and the generated myBoard module; activating the board makes it the
        // active BSP and brings back console and uart_0.
        ExampleFramework custom = new ExampleFramework(root, "drivers", "myBoard");
        assertNotNull(custom.manager.getRegisteredComponent("myBoard"));
        assertTrue(custom.manager.activateComponents(new String[] { "myBoard" }, null, false));
        assertSame(custom.manager.getActiveComponent("myBoard"), custom.manager.getActiveBSPComponent());
        // the board brings the components that were active when it was generated
        assertNotNull(custom.manager.getActiveComponent("console"));
        assertNotNull(custom.manager.getActiveComponent("uart_0"));
    }

    @Test
    public void usedPackagesAndLogger() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        // Before any activation only mhc, dev_packs and core count as used; activating console and
        // board_x1 adds drivers and bsp.
        assertEquals(Set.of("mhc", "dev_packs", "core"), fw.database.getUsedPackageNames());
        fw.manager.activateComponents(new String[] { "console", "board_x1" }, null, false);
        assertEquals(Set.of("mhc", "dev_packs", "core", "drivers", "bsp"), fw.database.getUsedPackageNames());

        fw.database.getLogger().log("generating");
        fw.database.writeInfoMessage("info");
        // Text sent through the logger comes back as a DatabaseLogEvent, while writeInfoMessage
        // raises a LogInfoEvent instead, so only "generating" is in this list.
        assertEquals(List.of("generating"), fw.messages(DatabaseEventLogger.DatabaseLogEvent.class));
        assertTrue(fw.events.stream().anyMatch(evt -> evt instanceof DatabaseEvents.LogInfoEvent && ((DatabaseEvents.LogInfoEvent) evt).msg.equals("info")));
    }
}
