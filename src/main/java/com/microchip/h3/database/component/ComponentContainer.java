package com.microchip.h3.database.component;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the members of a group; the top container, which holds the root group, has no owner.
 */
public class ComponentContainer {

    private final Component owner;
    private final List<Component> components;

    public ComponentContainer(Component owner) {
        this.owner = owner;
        this.components = new ArrayList<>();
    }

    public Component getOwnerComponent() {
        return this.owner;
    }

    public List<Component> getComponents() {
        return this.components;
    }

    /**
     * adds a member and makes this its parent container
     */
    public void add(Component comp) {
        this.components.add(comp);
        comp.parentContainer = this;
    }

    /**
     * removes a member, which is then in no container
     */
    public void remove(Component comp) {
        this.components.remove(comp);
        comp.parentContainer = null;
    }
}
