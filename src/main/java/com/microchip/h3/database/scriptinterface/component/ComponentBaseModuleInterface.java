/*
 * Lets a module script declare the attachments of a component it created. Both methods add a
 * ComponentAttachment owned by that component to the list from getAttachments(null), and they
 * differ only in the final flag.
 */
package com.microchip.h3.database.scriptinterface.component;

import com.microchip.h3.database.component.FrameworkComponent;
import com.microchip.h3.database.component.attachment.ComponentAttachment;

/**
 * What a module script gets for a component it created, to declare the component's attachments.
 */
public abstract class ComponentBaseModuleInterface {

    protected final FrameworkComponent component;

    public ComponentBaseModuleInterface(FrameworkComponent comp) {
        this.component = comp;
    }

    public void addCapability(String id, String type) {
        // False marks a capability and true marks a dependency. Duplicate IDs are not checked
        // here.
        this.component.getAttachments(null).add(new ComponentAttachment(this.component, id, type, false));
    }

    public void addDependency(String id, String type) {
        this.component.getAttachments(null).add(new ComponentAttachment(this.component, id, type, true));
    }
}
