/*
 * Tests linking attachments between active components and the group components that hold them. The
 * calls go through the Database object a script receives and through Python evaluated in the
 * core's interpreter. Each test builds a fresh ExampleFramework and activates console and uart
 * instances. It then checks connections, group ownership, visible attachments and the events the
 * bus carried.
 */
package com.microchip.h3.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.microchip.h3.database.component.Component;
import com.microchip.h3.database.component.attachment.ComponentAttachment;
import com.microchip.h3.database.scriptinterface.component.GroupComponentInterface;
import com.microchip.h3.database.scriptinterface.database.DatabaseInterface;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class AttachmentGroupTest {

    /**
     * Finds the attachment with the given ID on an active component. get() throws when there is
     * none, which fails the test.
     */
    private static ComponentAttachment attachment(ComponentManager mgr, String componentID, String id) {
        return mgr.getActiveComponent(componentID).getAttachments(null).stream().filter(atch -> atch.getID().equals(id)).findFirst().get();
    }

    @Test
    public void connectsAndDisconnectsDependencies() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        // Activating uart twice gives the instances uart_0 and uart_1, which the assertions below
        // rely on.
        mgr.activateComponents(new String[] { "console", "uart", "uart" }, null, false);
        DatabaseInterface db = fw.scriptDatabase("core");

        // UART is matched by both uart instances, while SPI is matched by no active component.
        assertEquals(Set.of("uart_0", "uart_1"), db.satisfyGenericDependency("UART"));
        assertTrue(db.satisfyGenericDependency("SPI").isEmpty());

        // eval converts the Python boolean that the script call returns into Boolean.TRUE.
        assertEquals(Boolean.TRUE, fw.eval("core", "Database.connectDependencies([['console', 'UART_dep', 'uart_1', 'UART']])"));
        assertEquals(Set.of(attachment(mgr, "uart_1", "UART")), attachment(mgr, "console", "UART_dep").getConnections());
        // The two ends each raise one state-change event, the dependency first.
        assertEquals(List.of("[console:UART_dep:UART]", "[uart_1:UART:UART]"), fw.messages(DatabaseEvents.ComponentAttachmentStateChanged.class));
        DatabaseEvents.ComponentAutoConnectEvent auto = (DatabaseEvents.ComponentAutoConnectEvent) fw.events.stream()
                .filter(DatabaseEvents.ComponentAutoConnectEvent.class::isInstance).findFirst().get();
        // The first connection of the auto-connect event targets uart_1.
        assertEquals("uart_1", auto.connections.get(0).targetComponentID);

        // two capabilities, an unknown attachment and an unknown component
        assertFalse(db.connectAttachments(List.of(List.of("uart_0", "UART", "uart_1", "UART")), false));
        assertFalse(db.connectAttachments(List.of(List.of("console", "UART_dep", "uart_0", "SPI")), false));
        assertFalse(db.connectAttachments(List.of(List.of("console", "UART_dep", "uart_9", "UART")), false));
        // Nothing is connected to uart_0's UART at this point, so disconnecting it returns false.
        assertFalse(db.disconnenctAttachments(List.of(List.of("uart_0", "UART")), false));

        assertEquals(Boolean.TRUE, fw.eval("core", "Database.disconnenctDependencies([['console', 'UART_dep']])"));
        assertTrue(attachment(mgr, "console", "UART_dep").getConnections().isEmpty());
        // Disconnecting clears both ends, the capability side as well as the dependency.
        assertTrue(attachment(mgr, "uart_1", "UART").getConnections().isEmpty());
        // The single link removed gives exactly one auto-disconnect event.
        assertEquals(1, fw.events.stream().filter(DatabaseEvents.ComponentAutoDisconnectEvent.class::isInstance).count());

        // deactivation takes the links with it
        db.connectDependencies(List.of(List.of("console", "UART_dep", "uart_1", "UART")));
        mgr.deactivateComponent("uart_1", false);
        // The console's dependency is emptied even though only uart_1 was deactivated.
        assertTrue(attachment(mgr, "console", "UART_dep").getConnections().isEmpty());
    }

    @Test
    public void groupsHoldComponentsAndShowTheirAttachments() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        mgr.activateComponents(new String[] { "console", "uart" }, null, false);
        DatabaseInterface db = fw.scriptDatabase("core");

        // With no arguments, createGroup picks the ID group_0 and places the group under root.
        GroupComponentInterface group = db.createGroup();
        assertEquals("group_0", group.getID());
        // An ID that is already in use and an unknown parent both give null instead of a group.
        assertNull(db.createGroup(null, "group_0"));
        assertNull(db.createGroup("no_group", "serial"));
        GroupComponentInterface serial = db.createGroup("group_0", "serial");
        assertEquals("group_0", serial.getParentGroup().getID());
        assertEquals("root", group.getParentGroup().getID());
        assertNull(db.getRootGroup().getParentGroup());

        assertTrue(serial.addComponent("uart_0"));
        // uart_0 already belongs to serial, so adding it to group_0 fails, and an unknown ID fails
        // too.
        assertFalse(group.addComponent("uart_0"));
        assertFalse(group.addComponent("nothing"));
        assertSame(mgr.getActiveComponent("serial"), mgr.getActiveComponent("uart_0").getParentContainer().getOwnerComponent());
        DatabaseEvents.ComponentOwnerChangedEvent moved = (DatabaseEvents.ComponentOwnerChangedEvent) fw.events.stream()
                .filter(evt -> evt instanceof DatabaseEvents.ComponentOwnerChangedEvent && evt.getMessage().equals("uart_0")).findFirst().get();
        // The owner-changed event for uart_0 keeps its previous owner, the root group.
        assertSame(mgr.getRootGroup(), moved.oldOwner);

        // group_0 offers uart_0's UART even though uart_0 sits in its subgroup serial. The console
        // is in no group, so its attachment can't be made visible.
        assertEquals(Map.of("uart_0", List.of("UART")), group.getAvailableAttachments());
        assertFalse(group.setAttachmentVisible("console", "UART"));
        assertTrue(group.setAttachmentVisible("uart_0", "UART"));
        assertEquals(List.of("UART"), group.getVisibleAttachments());
        // Once UART is made visible, it leaves the available map.
        assertTrue(group.getAvailableAttachments().isEmpty());
        // a visible attachment is connected through its group
        assertTrue(db.connectDependencies(List.of(List.of("console", "UART_dep", "group_0", "UART"))));
        // Connecting to group_0's UART lands on the attachment owned by uart_0.
        assertSame(mgr.getActiveComponent("uart_0"), attachment(mgr, "console", "UART_dep").getConnections().iterator().next().getOwner());

        assertEquals("serial", db.findGroup("serial").getID());
        // findGroup finds groups only, so a component ID gives null.
        assertNull(db.findGroup("uart_0"));
        assertTrue(db.setActiveGroup("group_0"));
        // The message of the active-group event names the old group, then the new one.
        assertEquals(List.of("root->group_0"), fw.messages(DatabaseEvents.ActiveGroupChangedEvent.class));
    }

    @Test
    public void disbandingAGroupKeepsItsMembersConnections() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        mgr.activateComponents(new String[] { "console", "uart" }, null, false);
        DatabaseInterface db = fw.scriptDatabase("core");
        GroupComponentInterface inner = db.createGroup(null, "inner");
        inner.addComponent("console");
        assertTrue(inner.setAttachmentVisible("console", "UART_dep"));
        assertTrue(db.connectDependencies(List.of(List.of("console", "UART_dep", "uart_0", "UART"))));

        assertTrue(db.disbandGroup("inner"));
        assertEquals(Set.of(attachment(mgr, "uart_0", "UART")), attachment(mgr, "console", "UART_dep").getConnections());
    }

    @Test
    public void deactivatedComponentIsNoLongerVisibleOnItsGroup() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        fw.manager.activateComponents(new String[] { "console", "uart" }, null, false);
        DatabaseInterface db = fw.scriptDatabase("core");
        GroupComponentInterface outer = db.createGroup(null, "outer");
        outer.addComponent("uart_0");
        assertTrue(outer.setAttachmentVisible("uart_0", "UART"));

        fw.manager.deactivateComponent("uart_0", false);
        assertTrue(outer.getVisibleAttachments().isEmpty());
        assertFalse(db.connectDependencies(List.of(List.of("console", "UART_dep", "outer", "UART"))));
    }

    @Test
    public void disbandingKeepsMembersAndRemovingDeactivatesThem() throws Exception {
        ExampleFramework fw = new ExampleFramework();
        ComponentManager mgr = fw.manager;
        mgr.activateComponents(new String[] { "console", "uart", "uart" }, null, false);
        DatabaseInterface db = fw.scriptDatabase("core");
        GroupComponentInterface outer = db.createGroup(null, "outer");
        GroupComponentInterface inner = db.createGroup("outer", "inner");
        inner.addComponent("uart_0");
        inner.addComponent("core");
        outer.addComponent("uart_1");

        assertTrue(db.disbandGroup("outer"));
        // A second disband fails because the group no longer exists.
        assertFalse(db.disbandGroup("outer"));
        assertNull(mgr.getActiveComponent("outer"));
        assertSame(mgr.getRootGroup(), mgr.getActiveComponent("uart_1").getParentContainer().getOwnerComponent());
        assertEquals("root", db.findGroup("inner").getParentGroup().getID());

        // removeGroup refuses an ID that is not a group.
        assertFalse(db.getRootGroup().removeGroup("uart_1"));
        assertTrue(db.getRootGroup().removeGroup("inner"));
        for (String id : new String[] { "inner", "uart_0" })
            assertNull(id, mgr.getActiveComponent(id));
        // the core outlives its group
        Component core = mgr.getActiveComponent("core");
        assertSame(mgr.getRootGroup(), core.getParentContainer().getOwnerComponent());
    }
}
