package com.microchip.h3.database.component.attachment;

import com.microchip.h3.database.component.Component;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A capability or a dependency of a component, with the attachments it is connected to.
 */
public class ComponentAttachment {

    private final Component owner;
    private final String id;
    private final String type;
    private final boolean dependency;
    private final Set<ComponentAttachment> connections;

    public ComponentAttachment(Component owner, String id, String type, boolean dependency) {
        this.owner = owner;
        this.id = id;
        this.type = type;
        this.dependency = dependency;
        this.connections = new LinkedHashSet<>();
    }

    public Component getOwner() {
        return this.owner;
    }

    public String getID() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public boolean isDependency() {
        return this.dependency;
    }

    /**
     * the attachments on the other side of this one's links
     */
    public Set<ComponentAttachment> getConnections() {
        return this.connections;
    }
}
