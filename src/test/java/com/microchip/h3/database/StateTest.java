/*
 * Tests saving and loading the configuration state through a folder of per-component files,
 * through an OrderedDataModel and through a project file. It also covers importing components and
 * how a load handles decimal values, nested groups and errors. The configured helper builds one
 * fixed setup, and assertConfigured checks every part of it, so each round trip is judged by the
 * same facts. A Provider writes one user-data value and records what it receives on load, which
 * shows whether user data survives the trip.
 */
package com.microchip.h3.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.microchip.h3.database.component.Component;
import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.component.attachment.ComponentAttachment;
import com.microchip.h3.database.dbinterface.IDataProvider;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.utils.odm.DataNode;
import com.microchip.utils.odm.OrderedDataModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.util.PythonInterpreter;
import org.simpleframework.xml.core.Persister;

public class StateTest {

    /**
     * Fresh folder per test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** keeps one value in the user data */
    private static class Provider implements IDataProvider {
        /**
         * Set by stateLoaded; it stays null until a load hands over user data.
         */
        DataNode loaded;

        @Override
        public void saveData(DataNode userData) {
            // Adds a theme child with the value "dark" to the user data node it is given.
            userData.addChild(new DataNode("theme", "dark"));
        }

        @Override
        public void stateLoaded(DataNode userData) {
            // Keeps the node so a test can read it after loadState returns.
            this.loaded = userData;
        }
    }

    /** instances in a group that shows an attachment, a connection through it and values */
    private static ExampleFramework configured() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        // Activating uart twice yields uart_0 and uart_1.
        mgr.activateComponents(new String[] { "console", "uart", "uart" }, null, false);
        // Moves uart_1 into a new group named serial, which then shows uart_1's UART attachment.
        mgr.createGroup(null, "serial", false).getInterface().addComponent("uart_1");
        fw.scriptDatabase("core").findGroup("serial").setAttachmentVisible("uart_1", "UART");
        // Console's UART_dep is connected to the group's UART attachment, and assertConfigured
        // finds uart_1 as the owner of that connection.
        mgr.connectAttachments(List.of(List.of("console", "UART_dep", "serial", "UART")), false);
        // Each value is set from another component's script: uart_1's BAUD from console, and
        // console's ECHO from core.
        fw.eval("console", "Database.setSymbolValue('uart_1', 'BAUD', 9600L)");
        fw.eval("core", "Database.setSymbolValue('console', 'ECHO', True)");
        // Registered before any save, so its theme value goes into the saved user data.
        fw.database.addDataProvider(new Provider());
        return fw;
    }

    /**
     * Checks the whole setup from configured: the five active IDs, uart_1 inside serial, both
     * values, the connection ending at uart_1 and the visible UART attachment.
     */
    private static void assertConfigured(ExampleFramework fw) {
        ComponentManager mgr = fw.manager;
        assertEquals(Set.of("core", "console", "uart_0", "uart_1", "serial"),
                mgr.getActiveComponents().stream().map(Component::getID).collect(Collectors.toSet()));
        assertSame(mgr.getActiveComponent("serial"), mgr.getActiveComponent("uart_1").getParentContainer().getOwnerComponent());
        assertEquals(9600L, ((ConfigSymbol) mgr.getSymbolByID(null, "uart_1", "BAUD")).getValue());
        assertEquals(true, ((ConfigSymbol) mgr.getSymbolByID(null, "console", "ECHO")).getValue());
        ComponentAttachment dep = mgr.getActiveComponent("console").getAttachments("UART").get(0);
        assertSame(mgr.getActiveComponent("uart_1"), dep.getConnections().iterator().next().getOwner());
        assertEquals(List.of("UART"), fw.scriptDatabase("core").findGroup("serial").getVisibleAttachments());
    }

    @Test
    public void roundTripThroughAFolder() throws Exception {
        ExampleFramework saved = configured();
        Path folder = tmp.newFolder("state").toPath();
        // A stale file in the target folder; the listing after the save no longer contains it, so
        // saving removes files it did not write.
        Files.writeString(folder.resolve("stale.xml"), "<node name=\"stale\"/>");
        saved.database.saveState(folder);
        // A save clears the dirty flag.
        assertFalse(saved.database.getDirty());
        try (Stream<Path> files = Files.list(folder)) {
            // The folder holds one file per active component, named by its ID, plus UserData.xml.
            assertEquals(Set.of("core.xml", "console.xml", "uart_0.xml", "uart_1.xml", "serial.xml", "UserData.xml"),
                    files.map(file -> file.getFileName().toString()).collect(Collectors.toSet()));
        }

        ExampleFramework loaded = new ExampleFramework();
        Provider provider = new Provider();
        loaded.database.addDataProvider(provider);
        // a symbol callback sees the state while it is loaded
        PythonInterpreter core = ((FrameworkComponent) loaded.manager.getActiveComponent("core")).getInterpreter();
        // Puts a callback on core's clock symbol that depends on uart_1.BAUD and records
        // isLoading() each time it runs; after the load, seen is [true], so it ran once while
        // loading was still set.
        core.exec("seen = []\ndef record(symbol, event):\n    seen.append(symbol.getComponent().getDatabase().isLoading())\n");
        loaded.manager.getSymbolByID(null, "core", "CPU_CLOCK_FREQUENCY").setDependencies(core.get("record"), List.of("uart_1.BAUD"));

        assertTrue(loaded.database.loadState(folder));
        assertConfigured(loaded);
        assertEquals(List.of(true), loaded.eval("core", "seen"));
        assertFalse(loaded.database.isLoading());
        assertFalse(loaded.database.getDirty());
        assertEquals("dark", provider.loaded.getChild("theme").getValue());
        // A load raises exactly one global-state-loaded event.
        assertEquals(1, loaded.messages(DatabaseEvents.ComponentGlobalStateLoadedEvent.class).size());
    }

    @Test
    public void roundTripThroughAModelAndAProjectFile() throws Exception {
        ExampleFramework fw = configured();
        // saveState() without a path returns the state as a model instead of writing files.
        OrderedDataModel model = fw.database.saveState();
        // This provider is added after the save, yet the theme still arrives, because the provider
        // from configured stored it in the model.
        Provider provider = new Provider();
        fw.database.addDataProvider(provider);
        // what changed after the save is undone, as the load resets first
        fw.manager.activateComponents(new String[] { "uart" }, null, false);
        // Together with the uart_2 activated just above, this change comes after the save; loading
        // the model resets first, so uart_2 disappears and BAUD is back at 9600.
        fw.eval("console", "Database.setSymbolValue('uart_1', 'BAUD', 4800L)");

        assertTrue(fw.database.loadState(model));
        assertNull(fw.manager.getActiveComponent("uart_2"));
        assertConfigured(fw);
        assertFalse(fw.database.getDirty());
        assertEquals("dark", provider.loaded.getChild("theme").getValue());

        Path project = tmp.newFile("project.xml").toPath();
        // Writes the same model as a single XML file, which loadState then reads as a project file
        // rather than as a folder.
        new Persister().write(model, project.toFile());
        ExampleFramework loaded = new ExampleFramework();
        assertTrue(loaded.database.loadState(project));
        assertConfigured(loaded);
    }

    @Test
    public void importAddsComponentsOfFoldersAndFiles() throws Exception {
        Path folder = tmp.newFolder("state").toPath();
        // Saves the configured state into the folder; importing that folder into a fresh framework
        // reproduces the same state.
        configured().database.saveState(folder);
        ExampleFramework fw = new ExampleFramework();
        assertTrue(fw.database.importComponents(List.of(folder)));
        assertConfigured(fw);

        ExampleFramework single = new ExampleFramework();
        Path other = tmp.newFolder("other").toPath();
        // "bad-name" contains a hyphen, so it is not a valid component name, and that file brings
        // neither a component nor a warning.
        Files.writeString(other.resolve("bad.xml"), "<node name=\"bad-name\"><node name=\"type\" value=\"uart\"/></node>");
        // spi_0 is a valid name, but its type spi is not registered, so it is skipped with the
        // warning checked below.
        Files.writeString(other.resolve("spi_0.xml"), "<node name=\"spi_0\"><node name=\"type\" value=\"spi\"/></node>");
        assertTrue(single.database.importComponents(List.of(folder.resolve("uart_0.xml"), other.resolve("bad.xml"), other.resolve("spi_0.xml"))));
        // Of the three files, only uart_0 is added after core.
        assertEquals(List.of("core", "uart_0"), single.scriptDatabase("core").getActiveComponentIDs());
        assertEquals(List.of("Skipping component spi_0: type spi is not registered."), single.messages(DatabaseEvents.LogWarningEvent.class));

        // An empty list imports nothing and returns false.
        assertFalse(single.database.importComponents(List.of()));
        Files.writeString(other.resolve("broken.xml"), "not a component");
        // A file that is not a node XML makes the import return false and log one error.
        assertFalse(single.database.importComponents(List.of(other.resolve("broken.xml"))));
        assertEquals(List.of("Failed to import components "), single.messages(DatabaseEvents.LogErrorEvent.class));
    }

    @Test
    public void decimalValueComesBackAsADecimal() throws Exception {
        Path root = ExampleFramework.copy(tmp.newFolder("framework").toPath());
        // Appends a GAIN symbol with the decimal default 1.5 to the core script of the copy.
        Files.writeString(root.resolve("core/core.py"), "    core.createConfigSymbol('GAIN', 1.5)\n", StandardOpenOption.APPEND);
        ExampleFramework saved = new ExampleFramework(root);
        saved.eval("core", "Database.setSymbolValue('core', 'GAIN', 2.5)");
        Path folder = tmp.newFolder("state").toPath();
        saved.database.saveState(folder);

        ExampleFramework loaded = new ExampleFramework(root);
        assertTrue(loaded.database.loadState(folder));
        // The expected 2.5 is a Double, so the loaded decimal must come back as a decimal, not an
        // integer or a string.
        assertEquals(2.5, ((ConfigSymbol) loaded.manager.getSymbolByID(null, "core", "GAIN")).getValue());
    }

    @Test
    public void nestedGroupComesBackInItsParentWhateverTheFileOrder() throws Exception {
        ExampleFramework saved = new ExampleFramework();
        saved.manager.activateComponents(new String[] { "uart" }, null, false);
        // With no name, createGroup gives group_0; drive is then created inside group_0 and holds
        // uart_0, which makes two levels of nesting.
        saved.manager.createGroup(null, false);
        saved.manager.createGroup("group_0", "drive", false).getInterface().addComponent("uart_0");
        Path folder = tmp.newFolder("state").toPath();
        saved.database.saveState(folder);

        ExampleFramework loaded = new ExampleFramework();
        // If files are read in name order, drive.xml comes before group_0.xml, so the child is
        // read before its parent; the nesting must come back either way.
        assertTrue(loaded.database.loadState(folder));
        Component drive = loaded.manager.getActiveComponent("drive");
        assertSame(loaded.manager.getActiveComponent("group_0"), drive.getParentContainer().getOwnerComponent());
        assertSame(drive, loaded.manager.getActiveComponent("uart_0").getParentContainer().getOwnerComponent());
    }

    @Test
    public void failingLoadRestoresTheFlagsAndPassesTheException() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        Path broken = tmp.newFile("broken.xml").toPath();
        Files.writeString(broken, "not a project");
        // Loading a file that is not XML throws to the caller, and isLoading is reset afterwards.
        assertThrows(Exception.class, () -> fw.database.loadState(broken));
        assertFalse(fw.database.isLoading());

        // A model holding only a uart_0 node with its type; loading it throws as well.
        OrderedDataModel model = new OrderedDataModel("MHCState", null);
        model.addChild(new DataNode("uart_0"));
        model.getChild("uart_0").addChild(new DataNode("type", "uart"));
        assertThrows(Exception.class, () -> fw.database.loadState(model));
        assertFalse(fw.database.isLoading());

        // events are raised again
        fw.manager.selectComponent("core");
        // After the failed loads, selecting core still raises a ComponentSelectedEvent, so event
        // delivery is not left switched off.
        assertEquals(List.of("core"), fw.messages(DatabaseEvents.ComponentSelectedEvent.class));
    }
}
