package com.microchip.h3.database;

import com.microchip.h3.database.ConfigurationDatabase.GenerateWarning;
import com.microchip.h3.database.DatabaseEvents.ComponentAutoConnectEvent.ComponentAutoConnection;
import com.microchip.h3.database.DatabaseEvents.ComponentAutoDisconnectEvent.ComponentAutoDisconnection;
import com.microchip.h3.database.component.Component;
import com.microchip.h3.database.component.ComponentContainer;
import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.component.GeneratorComponent;
import com.microchip.h3.database.component.GroupComponent;
import com.microchip.h3.database.component.attachment.ComponentAttachment;
import com.microchip.h3.database.component.catalog.ComponentCatalog;
import com.microchip.h3.database.module.Module;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.FileSymbol;
import com.microchip.h3.database.symbol.Symbol;
import com.microchip.utils.odm.DataNode;
import com.microchip.utils.odm.OrderedDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.python.core.Py;
import org.python.core.PyObject;

/**
 * Holds the registered components, the active components and groups, the active group and the
 * selection.
 */
public class ComponentManager {

    private final ConfigurationDatabase database;

    /**
     * the components that module scripts created, by ID
     */
    private final Map<String, FrameworkComponent> components;
    private final Set<FrameworkComponent> bspComponents;
    private FrameworkComponent coreComponent;

    /**
     * active framework components and groups but the root group, by ID, in order of activation
     */
    private final Map<String, Component> activeComponents;
    private final GroupComponent rootGroup;
    private GroupComponent activeGroup;
    private final Set<Component> selection;

    ComponentManager(ConfigurationDatabase database) {
        this.database = database;
        this.components = new LinkedHashMap<>();
        this.bspComponents = new HashSet<>();
        this.activeComponents = new LinkedHashMap<>();
        this.selection = new LinkedHashSet<>();

        // the root group sits in a top container that has no owner
        this.rootGroup = new GroupComponent(database, "root");
        new ComponentContainer(null).add(this.rootGroup);
        this.activeGroup = this.rootGroup;
    }

    public ConfigurationDatabase getDatabase() {
        return this.database;
    }

    /**
     * registers a component
     * @return false when a component with that ID is registered already
     */
    public boolean addFrameworkComponent(FrameworkComponent comp) {
        if (this.components.containsKey(comp.getID()))
            return false;
        this.components.put(comp.getID(), comp);
        this.database.raiseEvent(new DatabaseEvents.ComponentAddedEvent(comp));
        return true;
    }

    public void addBSPComponent(FrameworkComponent comp) {
        this.components.putIfAbsent(comp.getID(), comp);
        this.bspComponents.add(comp);
    }

    public void setCoreComponent(FrameworkComponent comp) {
        this.coreComponent = comp;
        this.components.put(comp.getID(), comp);
    }

    public FrameworkComponent getCoreComponent() {
        return this.coreComponent;
    }

    /**
     * gets a registered component
     * @return the component, or null when no component has that ID
     */
    public FrameworkComponent getRegisteredComponent(String id) {
        return this.components.get(id);
    }

    /**
     * activates the core component into the root group
     */
    public void activateCore() {
        activateComponent(this.coreComponent, this.rootGroup);
    }

    /**
     * activates components: a unique one itself, a generator as a new instance "id_n"
     * @param ids registered component IDs
     * @param groupID the group to put them in; null for the root group
     * @param prompt raise one ComponentAutoActivationEvent for the activated list
     * @return true when every ID was activated
     */
    public boolean activateComponents(String[] ids, String groupID, boolean prompt) {
        GroupComponent group = getGroup(groupID);
        if (group == null)
            return false;
        boolean res = true;
        List<Component> activated = new ArrayList<>();
        for (String id : ids) {
            FrameworkComponent comp = this.components.get(id);
            if (comp instanceof GeneratorComponent) {
                int n = 0;
                while (this.activeComponents.containsKey(id + "_" + n))
                    n++;
                comp = ((GeneratorComponent) comp).createInstance(id + "_" + n);
            }
            if (comp != null && !this.activeComponents.containsKey(id) && activateComponent(comp, group))
                activated.add(comp);
            else
                res = false;
        }
        if (prompt && !activated.isEmpty())
            this.database.raiseEvent(new DatabaseEvents.ComponentAutoActivationEvent(activated));
        return res;
    }

    private boolean activateComponent(FrameworkComponent comp, GroupComponent group) {
        try {
            comp.activate();
        } catch (Exception ex) {
            this.database.writeErrorMessage(String.format("Failed to activate component: %s", comp.getID()), ex);
            return false;
        }
        this.activeComponents.put(comp.getID(), comp);
        group.addChildComponent(comp);
        this.database.raiseEvent(new DatabaseEvents.ComponentActivatedEvent(comp));
        return true;
    }

    /**
     * deactivates components and groups with their members; the core is kept
     * @param prompt raise ComponentsAboutToDeactivateEvent first and stop when it is vetoed
     */
    public void deactivateComponents(List<String> ids, boolean prompt) {
        List<Component> comps = new ArrayList<>();
        for (String id : ids) {
            Component comp = this.activeComponents.get(id);
            if (comp != null && comp != this.coreComponent)
                comps.add(comp);
        }
        if (prompt) {
            DatabaseEvents.ComponentsAboutToDeactivateEvent evt = new DatabaseEvents.ComponentsAboutToDeactivateEvent(comps);
            this.database.raiseEvent(evt);
            if (evt.isVetoed())
                return;
        }
        for (Component comp : comps) {
            if (this.activeComponents.containsKey(comp.getID()))
                deactivate(comp);
        }
    }

    public void deactivateComponent(String id, boolean prompt) {
        deactivateComponents(Collections.singletonList(id), prompt);
    }

    private void deactivate(Component comp) {
        if (comp instanceof GroupComponent) {
            for (Component member : new ArrayList<>(((GroupComponent) comp).getChildren().getComponents())) {
                // the core outlives its group
                if (member == this.coreComponent)
                    this.rootGroup.addChildComponent(member);
                else
                    deactivate(member);
            }
        }
        this.database.raiseEvent(new DatabaseEvents.ComponentDeactivatingEvent(comp));
        // a group's list holds its members' attachments: only a component's own are disconnected
        if (comp instanceof FrameworkComponent) {
            for (ComponentAttachment atch : comp.getAttachments(null))
                disconnect(atch, null);
            this.rootGroup.getAttachments(null).removeAll(comp.getAttachments(null));
            for (Component group : this.activeComponents.values()) {
                if (group instanceof GroupComponent)
                    group.getAttachments(null).removeAll(comp.getAttachments(null));
            }
            this.database.getNotificationGraph().removeComponent((FrameworkComponent) comp);
        }
        comp.getParentContainer().remove(comp);
        this.activeComponents.remove(comp.getID());
        this.selection.remove(comp);
        this.database.raiseEvent(new DatabaseEvents.ComponentDeactivatedEvent(comp));
    }

    public Component getActiveComponent(String id) {
        return this.activeComponents.get(id);
    }

    public List<Component> getActiveComponents() {
        return new ArrayList<>(this.activeComponents.values());
    }

    public Set<FrameworkComponent> getActiveFrameworkComponents() {
        Set<FrameworkComponent> res = new LinkedHashSet<>();
        for (Component comp : this.activeComponents.values()) {
            if (comp instanceof FrameworkComponent)
                res.add((FrameworkComponent) comp);
        }
        return res;
    }

    /**
     * gets the active component that was registered as a BSP component, or null
     */
    public FrameworkComponent getActiveBSPComponent() {
        for (FrameworkComponent comp : getActiveFrameworkComponents()) {
            if (this.bspComponents.contains(comp))
                return comp;
        }
        return null;
    }

    /**
     * gets a symbol of an active component
     * @param module the asking module, which then depends on the symbol's module; may be null
     * @return the symbol, or null
     */
    public Symbol getSymbolByID(Module module, String namespace, String id) {
        Component comp = this.activeComponents.get(namespace);
        if (!(comp instanceof FrameworkComponent))
            return null;
        FrameworkComponent fwComp = (FrameworkComponent) comp;
        for (Symbol sym : fwComp.getSymbols()) {
            if (sym.getID().equals(id)) {
                if (module != null && fwComp.getModule() != module)
                    module.addDependency(fwComp.getModule().getID());
                return sym;
            }
        }
        return null;
    }

    /**
     * connects attachments
     * @param connections items [sourceComponentID, sourceAttachmentID, targetComponentID,
     *        targetAttachmentID], a dependency and a capability of the same type
     * @return false when an item could not be connected
     */
    public boolean connectAttachments(List<List<String>> connections, boolean prompt) {
        boolean res = true;
        List<ComponentAutoConnection> auto = new ArrayList<>();
        for (List<String> item : connections) {
            ComponentAttachment source = findAttachment(item.get(0), item.get(1));
            ComponentAttachment target = findAttachment(item.get(2), item.get(3));
            if (source == null || target == null || source.isDependency() == target.isDependency()
                    || !source.getType().equals(target.getType())) {
                res = false;
                continue;
            }
            source.getConnections().add(target);
            target.getConnections().add(source);
            this.database.raiseEvent(new DatabaseEvents.ComponentAttachmentStateChanged(source));
            this.database.raiseEvent(new DatabaseEvents.ComponentAttachmentStateChanged(target));

            ComponentAutoConnection conn = new ComponentAutoConnection();
            conn.sourceComponentID = item.get(0);
            conn.sourceAttachmentID = item.get(1);
            conn.targetComponentID = item.get(2);
            conn.targetAttachmentID = item.get(3);
            auto.add(conn);
        }
        if (prompt && !auto.isEmpty())
            this.database.raiseEvent(new DatabaseEvents.ComponentAutoConnectEvent(auto));
        return res;
    }

    /**
     * removes every connection of dependencies
     * @param disconnections items [componentID, dependencyID]
     * @return false when an item names no dependency
     */
    public boolean disconnenctAttachments(List<List<String>> disconnections, boolean prompt) {
        boolean res = true;
        List<ComponentAutoDisconnection> auto = new ArrayList<>();
        for (List<String> item : disconnections) {
            ComponentAttachment dep = findAttachment(item.get(0), item.get(1));
            if (dep == null || !dep.isDependency()) {
                res = false;
                continue;
            }
            disconnect(dep, auto);
        }
        if (prompt && !auto.isEmpty())
            this.database.raiseEvent(new DatabaseEvents.ComponentAutoDisconnectEvent(auto));
        return res;
    }

    private void disconnect(ComponentAttachment atch, List<ComponentAutoDisconnection> auto) {
        for (ComponentAttachment other : new ArrayList<>(atch.getConnections())) {
            atch.getConnections().remove(other);
            other.getConnections().remove(atch);
            this.database.raiseEvent(new DatabaseEvents.ComponentAttachmentStateChanged(atch));
            this.database.raiseEvent(new DatabaseEvents.ComponentAttachmentStateChanged(other));
            if (auto != null) {
                ComponentAutoDisconnection disconn = new ComponentAutoDisconnection();
                disconn.componentID = atch.getOwner().getID();
                disconn.dependencyID = atch.getID();
                auto.add(disconn);
            }
        }
    }

    private ComponentAttachment findAttachment(String componentID, String attachmentID) {
        Component comp = this.activeComponents.get(componentID);
        if (comp == null)
            return null;
        for (ComponentAttachment atch : comp.getAttachments(null)) {
            if (atch.getID().equals(attachmentID))
                return atch;
        }
        return null;
    }

    public GroupComponent getRootGroup() {
        return this.rootGroup;
    }

    /**
     * gets a group by ID; null and the root group's ID give the root group
     */
    private GroupComponent getGroup(String id) {
        if (id == null || id.equals(this.rootGroup.getID()))
            return this.rootGroup;
        Component comp = this.activeComponents.get(id);
        return comp instanceof GroupComponent ? (GroupComponent) comp : null;
    }

    /**
     * creates a group with the first free ID "group_n"
     */
    public GroupComponent createGroup(String parent, boolean select) {
        int n = 0;
        while (this.activeComponents.containsKey("group_" + n))
            n++;
        return createGroup(parent, "group_" + n, select);
    }

    /**
     * creates a group
     * @param parent the parent group's ID; null for the root group
     * @return the group, or null when the ID is used or the parent is unknown
     */
    public GroupComponent createGroup(String parent, String id, boolean select) {
        GroupComponent parentGroup = getGroup(parent);
        if (parentGroup == null || this.activeComponents.containsKey(id) || id.equals(this.rootGroup.getID()))
            return null;
        GroupComponent group = new GroupComponent(this.database, id);
        this.activeComponents.put(id, group);
        parentGroup.addChildComponent(group);
        this.database.raiseEvent(new DatabaseEvents.ComponentActivatedEvent(group));
        if (select)
            selectComponent(id);
        return group;
    }

    /**
     * removes a group and moves its members to its parent group
     */
    public boolean disbandGroup(String id) {
        GroupComponent group = getGroup(id);
        if (group == null || group == this.rootGroup)
            return false;
        GroupComponent parent = (GroupComponent) group.getParentContainer().getOwnerComponent();
        for (Component member : new ArrayList<>(group.getChildren().getComponents()))
            parent.addChildComponent(member);
        deactivate(group);
        return true;
    }

    public boolean setActiveGroup(String id) {
        GroupComponent group = getGroup(id);
        if (group == null)
            return false;
        DatabaseEvents.ActiveGroupChangedEvent evt = new DatabaseEvents.ActiveGroupChangedEvent();
        evt.oldGroup = this.activeGroup;
        evt.newGroup = group;
        this.activeGroup = group;
        this.database.raiseEvent(evt);
        return true;
    }

    /**
     * adds an active component to the selection
     * @return false when the component is not active
     */
    public boolean selectComponent(String id) {
        Component comp = this.activeComponents.get(id);
        if (comp == null)
            return false;
        this.selection.add(comp);
        this.database.raiseEvent(new DatabaseEvents.ComponentSelectedEvent(comp));
        return true;
    }

    public void clearSelection() {
        for (Component comp : this.selection)
            this.database.raiseEvent(new DatabaseEvents.ComponentDeselectedEvent(comp));
        this.selection.clear();
    }

    public Set<Component> getSelectedComponents() {
        return this.selection;
    }

    /**
     * calls handleMessage(messageID, args) of a component's script
     * @return what it returns, or null when the component or the function is missing
     */
    public Map<String, Object> sendMessage(String componentID, String messageID, Map<String, Object> args) {
        Component comp = this.activeComponents.get(componentID);
        if (!(comp instanceof FrameworkComponent))
            return null;
        PyObject func = ((FrameworkComponent) comp).getInterpreter().get("handleMessage");
        if (func == null)
            return null;
        PyObject res = func.__call__(Py.java2py(messageID), Py.java2py(args));
        return (Map<String, Object>) res.__tojava__(Map.class);
    }

    /**
     * adds one node per group but the root group and per active framework component
     */
    public void saveState(DataNode parent) {
        for (Component comp : this.activeComponents.values()) {
            DataNode node = new DataNode(comp.getID());
            if (comp instanceof FrameworkComponent)
                node.addChild(new DataNode("type", ((FrameworkComponent) comp).getTypeID()));
            node.addChild(new DataNode("group", comp.getParentContainer().getOwnerComponent().getID()));
            if (comp instanceof FrameworkComponent) {
                DataNode symbols = new DataNode("symbols");
                for (Symbol sym : ((FrameworkComponent) comp).getSymbols()) {
                    if (!(sym instanceof ConfigSymbol) || ((ConfigSymbol) sym).getDynamicValues().isEmpty())
                        continue;
                    DataNode symNode = new DataNode(sym.getID());
                    ((ConfigSymbol) sym).getDynamicValues().forEach((setter, value) -> symNode.addChild(new DataNode(setter, String.valueOf(value))));
                    symbols.addChild(symNode);
                }
                node.addChild(symbols);
                DataNode connections = new DataNode("connections");
                for (ComponentAttachment atch : comp.getAttachments(null)) {
                    if (!atch.isDependency())
                        continue;
                    for (ComponentAttachment other : atch.getConnections())
                        connections.addChild(new DataNode(atch.getID(), other.getOwner().getID() + ":" + other.getID()));
                }
                node.addChild(connections);
            } else {
                DataNode attachments = new DataNode("attachments");
                for (ComponentAttachment atch : comp.getAttachments(null))
                    attachments.addChild(new DataNode(atch.getOwner().getID(), atch.getID()));
                node.addChild(attachments);
            }
            parent.addChild(node);
        }
    }

    /**
     * loads the model's component and group nodes, all but UserData
     */
    public boolean loadState(OrderedDataModel model) {
        ComponentCatalog catalog = new ComponentCatalog();
        for (DataNode node : model.getChildren()) {
            if (!node.getName().equals("UserData"))
                catalog.addCompCatalogEntry(node, this);
        }
        return loadState(catalog);
    }

    /**
     * creates the groups, activates each entry not yet active into its group, restores its
     * values, then makes the saved connections and visible group attachments
     */
    public boolean loadState(ComponentCatalog catalog) {
        // a group waits for its parent, whatever the order of the nodes
        List<DataNode> pending = new ArrayList<>(catalog.groups);
        while (pending.removeIf(node -> createGroup(node.getChild("group").getValue(), node.getName(), false) != null))
            ;

        for (DataNode node : catalog.entries) {
            Component comp = this.activeComponents.get(node.getName());
            if (comp == null) {
                FrameworkComponent registered = this.components.get(node.getChild("type").getValue());
                FrameworkComponent fwComp = registered instanceof GeneratorComponent
                        ? ((GeneratorComponent) registered).createInstance(node.getName()) : registered;
                GroupComponent group = getGroup(node.getChild("group").getValue());
                if (!activateComponent(fwComp, group == null ? this.rootGroup : group))
                    continue;
                comp = fwComp;
            }
            for (DataNode symNode : node.getChild("symbols").getChildren()) {
                Symbol sym = getSymbolByID(null, comp.getID(), symNode.getName());
                if (sym instanceof ConfigSymbol)
                    symNode.getChildren().forEach(value -> ((ConfigSymbol) sym).loadDynamicValue(value.getName(), value.getValue()));
            }
        }

        for (DataNode node : catalog.entries) {
            for (DataNode conn : node.getChild("connections").getChildren()) {
                String[] target = conn.getValue().split(":");
                connectAttachments(Collections.singletonList(Arrays.asList(node.getName(), conn.getName(), target[0], target[1])), false);
            }
        }
        for (DataNode node : catalog.groups) {
            GroupComponent group = getGroup(node.getName());
            for (DataNode atch : node.getChild("attachments").getChildren()) {
                ComponentAttachment found = findAttachment(atch.getName(), atch.getValue());
                if (group != null && found != null)
                    group.createGroupAttachment(found);
            }
        }
        return true;
    }

    /**
     * deactivates all but the core and removes all groups but the root group
     */
    public void reset() {
        for (Component comp : getActiveComponents()) {
            if (comp != this.coreComponent && this.activeComponents.containsKey(comp.getID()))
                deactivate(comp);
        }
    }

    /**
     * deactivates everything, the core too
     */
    public void destroy() {
        for (Component comp : getActiveComponents()) {
            if (this.activeComponents.containsKey(comp.getID()))
                deactivate(comp);
        }
    }

    /**
     * adds the config symbol values and the file symbols of every active framework component
     */
    void populateState(DatabaseGenerateState state) {
        for (FrameworkComponent comp : getActiveFrameworkComponents()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (Symbol sym : comp.getSymbols()) {
                if (sym instanceof ConfigSymbol)
                    values.put(sym.getID(), ((ConfigSymbol) sym).getValue());
                else if (sym instanceof FileSymbol)
                    state.files.add((FileSymbol) sym);
            }
            state.symbolValues.put(comp.getID(), values);
        }
    }

    /**
     * one warning per dependency of an active component that has no connection
     */
    List<GenerateWarning> getGenerateWarnings() {
        List<GenerateWarning> warnings = new ArrayList<>();
        for (FrameworkComponent comp : getActiveFrameworkComponents()) {
            for (ComponentAttachment atch : comp.getAttachments(null)) {
                if (atch.isDependency() && atch.getConnections().isEmpty()) {
                    GenerateWarning warning = new GenerateWarning();
                    warning.type = "dependency";
                    warning.source = comp.getID();
                    warning.message = String.format("Dependency %s (%s) of %s is not connected.", atch.getID(), atch.getType(), comp.getID());
                    warnings.add(warning);
                }
            }
        }
        return warnings;
    }
}
