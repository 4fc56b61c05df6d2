/*
 * Wraps a group component for scripts and handles, by ID, its children, its parent group and its
 * attachments. Child lookups search within the wrapped group. addComponent instead looks the ID up
 * from the component manager's root group, so a component anywhere in the tree can be moved in
 * here. Attachments become visible in two steps: getAvailableAttachments lists potential
 * attachments keyed by owning component ID, and setAttachmentVisible turns one matching pair into
 * a group attachment.
 */
package com.microchip.h3.database.scriptinterface.component;

import com.microchip.h3.database.component.Component;
import com.microchip.h3.database.component.GroupComponent;
import com.microchip.h3.database.component.attachment.ComponentAttachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupComponentInterface {

    private GroupComponent component;

    public GroupComponentInterface(GroupComponent grp) {
        component = grp;
    }

    public String getID() {
        return component.getID();
    }

    public GroupComponentInterface getParentGroup() {
        // Null is returned when the parent container has no owner component; otherwise the owner
        // is cast to GroupComponent.
        if (component.getParentContainer().getOwnerComponent() != null) {
            GroupComponent grp = (GroupComponent) component.getParentContainer().getOwnerComponent();
            return grp.getInterface();
        }
        return null;
    }

    public boolean removeGroup(String id) {
        Component comp = component.findChildComponentByID(id);

        // instanceof is false for null as well, so both an unknown ID and a child that is not a
        // group return false.
        if (comp instanceof GroupComponent == false) {
            return false;
        }

        // Removal goes through component deactivation with false as the second argument, and
        // success is reported without checking its outcome.
        comp.getDatabase().getComponentManager().deactivateComponent(id, false);
        return true;


    }

    public boolean addComponent(String id) {
        // Rejects an ID already found anywhere under this group, so the same component is not
        // added twice.
        if (component.findDescendentComponentByID(id) != null) {
            return false;
        }

        Component cmp = component.getDatabase().getComponentManager().getRootGroup().findDescendentComponentByID(id);

        if (cmp == null) {
            return false;
        }

        component.addChildComponent(cmp);
        return true;
    }
    
    public boolean setAttachmentVisible(String namespace, String id) {
        for (ComponentAttachment potAtch : component.getPotentialAttachments()) {
            // Both the owner component's ID and the attachment ID must match, and only the first
            // match is used.
            if (potAtch.getOwner().getOwnerComponent().getID().equals(namespace) && potAtch.getID().equals(id)) {
                component.createGroupAttachment(potAtch);
                return true;
            }
        }
        return false;
    }
    

    public Map<String, List<String>> getAvailableAttachments() {
        Map<String, List<String>> ids = new HashMap<String, List<String>>();
        
        List<ComponentAttachment> potentialAttachments = component.getPotentialAttachments();
        for (ComponentAttachment atch : potentialAttachments) {
            // Groups attachment IDs per owning component, so two components with attachment "a"
            // give two lists, each holding "a".
            if (!ids.containsKey(atch.getOwner().getOwnerComponent().getID())) {
                ids.put(atch.getOwner().getOwnerComponent().getID(), new ArrayList<>());
            }
            ids.get(atch.getOwner().getOwnerComponent().getID()).add(atch.getID());

        }

        return ids;
    }

    public List<String> getVisibleAttachments() {
        List<String> ids = new ArrayList<String>();
        for (ComponentAttachment atch : component.getAttachments(null)) {
            ids.add(atch.getID());
        }


        return ids;
    }
    

}
