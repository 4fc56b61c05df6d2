package com.microchip.h3.database.component;

import com.microchip.h3.database.ConfigurationDatabase;
import com.microchip.h3.database.DatabaseEvents;
import com.microchip.h3.database.component.attachment.ComponentAttachment;
import com.microchip.h3.database.scriptinterface.component.GroupComponentInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of components; its attachments are the members' attachments made visible on it.
 */
public class GroupComponent extends Component {

    private final ComponentContainer children;

    public GroupComponent(ConfigurationDatabase database, String id) {
        super(database, id);
        this.children = new ComponentContainer(this);
    }

    public GroupComponentInterface getInterface() {
        return new GroupComponentInterface(this);
    }

    /**
     * the container of this group's direct members
     */
    public ComponentContainer getChildren() {
        return this.children;
    }

    public Component findChildComponentByID(String id) {
        for (Component comp : this.children.getComponents()) {
            if (comp.getID().equals(id))
                return comp;
        }
        return null;
    }

    public Component findDescendentComponentByID(String id) {
        for (Component comp : this.children.getComponents()) {
            if (comp.getID().equals(id))
                return comp;
            if (comp instanceof GroupComponent) {
                Component found = ((GroupComponent) comp).findDescendentComponentByID(id);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * moves a component into this group; a move out of another group raises
     * ComponentOwnerChangedEvent
     */
    public void addChildComponent(Component comp) {
        ComponentContainer old = comp.getParentContainer();
        if (old != null)
            old.remove(comp);
        this.children.add(comp);
        if (old != null)
            getDatabase().raiseEvent(new DatabaseEvents.ComponentOwnerChangedEvent(comp, old.getOwnerComponent()));
    }

    /**
     * gets the attachments of the framework components below this group that are not yet
     * visible on it
     */
    public List<ComponentAttachment> getPotentialAttachments() {
        List<ComponentAttachment> res = new ArrayList<>();
        for (Component comp : this.children.getComponents()) {
            List<ComponentAttachment> atchs = comp instanceof GroupComponent
                    ? ((GroupComponent) comp).getPotentialAttachments() : comp.getAttachments(null);
            for (ComponentAttachment atch : atchs) {
                if (!getAttachments(null).contains(atch))
                    res.add(atch);
            }
        }
        return res;
    }

    /**
     * makes a member's attachment visible on this group
     */
    public void createGroupAttachment(ComponentAttachment atch) {
        getAttachments(null).add(atch);
        getDatabase().raiseEvent(new DatabaseEvents.ComponentStateChangedEvent(this));
    }
}
