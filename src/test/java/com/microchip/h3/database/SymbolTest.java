/*
 * Tests reading and setting configuration symbol values across components from scripts, and
 * clearing a value set by several components back to the earlier setter and then to the default.
 * It also checks that a dependency callback follows its symbol until the component is deactivated,
 * and which events and dirty flag a change raises. fw.eval runs a script line in the named
 * component's interpreter, and the dynamic values record that component as the setter.
 */
package com.microchip.h3.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.scriptinterface.database.DatabaseInterface;
import com.microchip.h3.database.symbol.ConfigSymbol;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.python.util.PythonInterpreter;

public class SymbolTest {

    @Test
    public void valuesAcrossComponents() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        // uart is activated as the instance uart_0.
        mgr.activateComponents(new String[] { "console", "uart" }, null, false);
        ConfigSymbol baud = (ConfigSymbol) mgr.getSymbolByID(null, "uart_0", "BAUD");

        assertEquals(48000000, fw.eval("console", "Database.getSymbolValue('core', 'CPU_CLOCK_FREQUENCY')"));
        // setSymbolValue returns True when the value is taken; 9600L arrives as a Long on the Java
        // side.
        assertEquals(Boolean.TRUE, fw.eval("console", "Database.setSymbolValue('uart_0', 'BAUD', 9600L)"));
        assertEquals(Long.valueOf(9600), baud.getValue());
        assertEquals(Boolean.TRUE, fw.eval("uart_0", "Database.getComponentByID('console').setSymbolValue('ECHO', True)"));
        // The dynamic values map each setter's component ID to its value; here uart_0 set ECHO.
        assertEquals(Map.of("uart_0", true), ((ConfigSymbol) mgr.getSymbolByID(null, "console", "ECHO")).getDynamicValues());
        assertEquals(Boolean.TRUE, fw.eval("uart_0", "Database.getComponentByID('console').getSymbolValue('ECHO')"));

        DatabaseInterface db = fw.scriptDatabase("core");
        assertEquals(List.of("core", "console", "uart_0"), db.getActiveComponentIDs());
        // Symbol IDs come back in console's order; an unknown component gives null rather than an
        // empty list.
        assertEquals(List.of("CLOCK", "ECHO", "CONSOLE_SOURCE"), db.getComponentSymbolIDs("console"));
        assertNull(db.getComponentSymbolIDs("nothing"));
        assertNull(db.getComponentByID("nothing"));

        // the console's lookup of a core value made the drivers depend on the core module
        assertTrue(((FrameworkComponent) mgr.getActiveComponent("console")).getModule().isDependent("core"));
    }

    @Test
    public void clearFallsBackToThePreviousSetterThenTheDefault() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        fw.manager.activateComponents(new String[] { "console", "uart" }, null, false);
        ConfigSymbol baud = (ConfigSymbol) fw.manager.getSymbolByID(null, "uart_0", "BAUD");

        // Setters in order: console 9600, core 4800, then console again with 19200, and the latest
        // set wins. Clearing console's value falls back to core's 4800, and clearing core's value
        // falls back to the default 115200.
        fw.eval("console", "Database.setSymbolValue('uart_0', 'BAUD', 9600)");
        fw.eval("core", "Database.setSymbolValue('uart_0', 'BAUD', 4800)");
        fw.eval("console", "Database.setSymbolValue('uart_0', 'BAUD', 19200)");
        assertEquals(19200, baud.getValue());
        assertEquals(Boolean.TRUE, fw.eval("console", "Database.clearSymbolValue('uart_0', 'BAUD')"));
        assertEquals(4800, baud.getValue());
        fw.eval("core", "Database.clearSymbolValue('uart_0', 'BAUD')");
        assertEquals(115200, baud.getValue());
        // Clearing a symbol that does not exist returns False.
        assertEquals(Boolean.FALSE, fw.eval("core", "Database.clearSymbolValue('uart_0', 'NOTHING')"));

        fw.eval("core", "Database.setSymbolValue('uart_0', 'BAUD', 4800)");
        fw.eval("console", "Database.setSymbolValue('uart_0', 'BAUD', 9600)");
        // Clearing with a null source drops every setter's value at once, so BAUD returns to
        // 115200 even though core and console both set it.
        baud.clearDynamicValue(null, true);
        assertEquals(115200, baud.getValue());
    }

    @Test
    public void dependentSymbolFollowsItsDependencyUntilDeactivated() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        mgr.activateComponents(new String[] { "console" }, null, false);
        ConfigSymbol freq = (ConfigSymbol) mgr.getSymbolByID(null, "core", "CPU_CLOCK_FREQUENCY");
        ConfigSymbol clock = (ConfigSymbol) mgr.getSymbolByID(null, "console", "CLOCK");

        PythonInterpreter console = ((FrameworkComponent) mgr.getActiveComponent("console")).getInterpreter();
        // record appends the new value from each event it gets; setDependencies ties it to CLOCK.
        console.exec("seen = []\ndef record(symbol, event):\n    seen.append(event['value'])\n");
        clock.setDependencies(console.get("record"), List.of("CLOCK"));

        // Setting the core frequency to 8000000 moves CLOCK to the same value, and the callback
        // runs once.
        freq.setDynamicValue("host", 8000000L);
        assertEquals(8000000L, clock.getValue());
        assertEquals(1, console.eval("len(seen)").asInt());

        // After deactivation, neither a frequency change nor a direct set of CLOCK calls record,
        // so the count stays at 1.
        mgr.deactivateComponent("console", false);
        freq.setDynamicValue("host", 16000000L);
        clock.setDynamicValue("host", 1L);
        assertEquals(1, console.eval("len(seen)").asInt());
    }

    @Test
    public void changesRaiseEventsAndMarkTheDatabaseDirty() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ConfigSymbol freq = (ConfigSymbol) fw.manager.getSymbolByID(null, "core", "CPU_CLOCK_FREQUENCY");
        assertFalse(fw.database.getDirty());

        // Setting the same 8000000 twice raises only one change event, and the third set to
        // 16000000 raises the second, so two events arrive in component:symbol form.
        freq.setDynamicValue("host", 8000000L);
        freq.setDynamicValue("host", 8000000L);
        freq.setDynamicValue("host", 16000000L);
        assertTrue(fw.database.getDirty());
        // Waits before counting so that events delivered later are in the list: the three sets
        // give one dirty event and one UI refresh.
        Thread.sleep(300);
        assertEquals(List.of("core:CPU_CLOCK_FREQUENCY", "core:CPU_CLOCK_FREQUENCY"), fw.messages(DatabaseEvents.SymbolValueChangedEvent.class));
        assertEquals(1, fw.messages(DatabaseEvents.DirtyEvent.class).size());
        assertEquals(1, fw.messages(DatabaseEvents.RefreshUIEvent.class).size());

        // setDefaultHelpID called from a script raises a DefaultHelpIDChanged event carrying the
        // new ID; flush runs before the check.
        fw.eval("core", "Database.setDefaultHelpID('console_help')");
        fw.flush();
        assertTrue(fw.events.stream().anyMatch(evt -> evt instanceof DatabaseEvents.DefaultHelpIDChanged && "console_help".equals(((DatabaseEvents.DefaultHelpIDChanged) evt).id)));
    }
}
