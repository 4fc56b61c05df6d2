/*
 * Tests activation and deactivation through the component manager and through Python run in the
 * core's interpreter. It covers instance numbering, unique modules, BSP components, vetoed
 * deactivation, the loading lock, selection, component messages and script logging. Each case is
 * checked against the manager's state and the events the bus carried.
 */
package com.microchip.h3.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.scriptinterface.component.ComponentBSPModuleInterface;
import com.microchip.h3.database.symbol.ConfigSymbol;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ComponentActivationTest {

    @Test
    public void activatesUniqueGeneratorAndBspComponents() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;

        // One script call activates console, uart_0 and uart_1.
        assertEquals(Boolean.TRUE, fw.eval("core", "Database.activateComponents(['console', 'uart', 'uart'])"));
        assertNotNull(mgr.getSymbolByID(null, "console", "CLOCK"));
        // the shared script's function served the instance script
        assertEquals("UART1", ((ConfigSymbol) mgr.getSymbolByID(null, "uart_1", "PERIPHERAL")).getValue());
        // Activating uart_1 also enabled the peripheral instance UART1.
        assertTrue(fw.database.getPeripheralInterface().isEnabled("UART1"));

        assertTrue(mgr.activateComponents(new String[] { "board_x1" }, null, false));
        FrameworkComponent bsp = (FrameworkComponent) mgr.getActiveComponent("board_x1");
        // After activation, the manager reports the BSP component as the active BSP, and its
        // module interface is the BSP subclass.
        assertSame(bsp, mgr.getActiveBSPComponent());
        assertTrue(bsp.getModuleInterface() instanceof ComponentBSPModuleInterface);
        // Activating the BSP set pad PA04 to UART1_TX.
        assertEquals("UART1_TX", fw.database.getPinInterface().getFunction("PA04"));

        // Activated events come one per component, in activation order. The core was already
        // active, so it does not appear.
        assertEquals(List.of("console", "uart_0", "uart_1", "board_x1"), fw.messages(DatabaseEvents.ComponentActivatedEvent.class));
        List<DatabaseEvents.ComponentAutoActivationEvent> auto = fw.events.stream().filter(DatabaseEvents.ComponentAutoActivationEvent.class::isInstance)
                .map(DatabaseEvents.ComponentAutoActivationEvent.class::cast).toList();
        assertEquals(1, auto.size());
        // The three components of one script call produce a single auto-activation event that
        // lists all three.
        assertEquals(3, auto.get(0).components.size());
    }

    @Test
    public void activationRules() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;

        assertTrue(mgr.activateComponents(new String[] { "console", "uart", "uart", "uart" }, null, false));
        // The second activation of console fails, as do an unknown module and an unknown group.
        assertFalse(mgr.activateComponents(new String[] { "console" }, null, false));
        assertFalse(mgr.activateComponents(new String[] { "nothing" }, null, false));
        assertFalse(mgr.activateComponents(new String[] { "uart" }, "no_group", false));

        // the lowest free instance number is taken again
        mgr.deactivateComponent("uart_1", false);
        assertTrue(mgr.activateComponents(new String[] { "uart" }, null, false));
        assertNotNull(mgr.getActiveComponent("uart_1"));
        // uart_3 is not created because the freed number 1 was used instead.
        assertNull(mgr.getActiveComponent("uart_3"));

        // scripts can't change the configuration while state is loading
        fw.database.loading = true;
        // While loading, each script call returns false, and the checks after loading is reset
        // confirm that nothing changed.
        assertEquals(Boolean.FALSE, fw.eval("core", "Database.activateComponents(['uart'])"));
        assertEquals(Boolean.FALSE, fw.eval("core", "Database.deactivateComponents(['uart_0'])"));
        assertEquals(Boolean.FALSE, fw.eval("core", "Database.connectDependencies([['console', 'UART_dep', 'uart_0', 'UART']])"));
        fw.database.loading = false;
        assertNotNull(mgr.getActiveComponent("uart_0"));
        assertNull(mgr.getActiveComponent("uart_3"));
    }

    @Test
    public void deactivationCanBeVetoed() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        mgr.activateComponents(new String[] { "console", "uart" }, null, false);
        // The handler vetoes any about-to-deactivate event that names more than one component.
        fw.bus.addHandler(evt -> {
            if (evt instanceof DatabaseEvents.ComponentsAboutToDeactivateEvent && ((DatabaseEvents.ComponentsAboutToDeactivateEvent) evt).components.size() > 1)
                ((DatabaseEvents.ComponentsAboutToDeactivateEvent) evt).veto();
        });

        // A vetoed request still returns true from the script, but console stays active.
        assertEquals(Boolean.TRUE, fw.eval("core", "Database.deactivateComponents(['console', 'uart_0'])"));
        assertNotNull(mgr.getActiveComponent("console"));
        assertEquals(Boolean.TRUE, fw.eval("core", "Database.deactivateComponents(['console'])"));
        assertNull(mgr.getActiveComponent("console"));
        assertNotNull(mgr.getActiveComponent("uart_0"));
        // Both requests raise an about-to-deactivate event, but only the accepted one goes on to
        // the deactivating and deactivated events.
        assertEquals(List.of("[console,uart_0]", "[console]"), fw.messages(DatabaseEvents.ComponentsAboutToDeactivateEvent.class));
        assertEquals(List.of("console"), fw.messages(DatabaseEvents.ComponentDeactivatingEvent.class));
        assertEquals(List.of("console"), fw.messages(DatabaseEvents.ComponentDeactivatedEvent.class));

        // the core stays
        mgr.deactivateComponents(List.of("core"), false);
        assertNotNull(mgr.getActiveComponent("core"));
    }

    @Test
    public void selectionMessagesAndLog() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        mgr.activateComponents(new String[] { "console", "uart" }, null, false);

        assertTrue(mgr.selectComponent("console"));
        assertFalse(mgr.selectComponent("nothing"));
        // After selecting console, the selection holds core as well. The script's selectComponent
        // then leaves only uart_0.
        assertEquals(Set.of(mgr.getCoreComponent(), mgr.getActiveComponent("console")), mgr.getSelectedComponents());
        assertEquals(Boolean.TRUE, fw.eval("core", "Database.selectComponent('uart_0')"));
        assertEquals(Set.of(mgr.getActiveComponent("uart_0")), mgr.getSelectedComponents());
        mgr.clearSelection();
        assertTrue(mgr.getSelectedComponents().isEmpty());
        assertEquals(List.of("console", "uart_0"), fw.messages(DatabaseEvents.ComponentSelectedEvent.class));
        // Core and console are deselected when uart_0 is selected, and uart_0 is deselected on
        // clear.
        assertEquals(List.of("core", "console", "uart_0"), fw.messages(DatabaseEvents.ComponentDeselectedEvent.class));

        // sendMessage returns the target's reply map. An unknown message, a component that does
        // not answer it, and an unknown component each give null.
        Map<String, Object> reply = mgr.sendMessage("console", "SET_ECHO", Map.of("enable", true));
        assertEquals(Boolean.TRUE, reply.get("echo"));
        assertNull(mgr.sendMessage("console", "UNKNOWN", Map.of()));
        assertNull(mgr.sendMessage("uart_0", "SET_ECHO", Map.of("enable", true)));
        assertNull(mgr.sendMessage("nothing", "SET_ECHO", Map.of()));

        fw.eval("uart_0", "Log.writeWarningMessage('baud rate out of range')");
        // messages() reads the warning text from the event's msg field.
        assertEquals(List.of("baud rate out of range"), fw.messages(DatabaseEvents.LogWarningEvent.class));
    }
}
