package com.microchip.h3.database.component;

import com.microchip.h3.database.ConfigurationDatabase;
import com.microchip.h3.database.component.attachment.ComponentAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of everything the component manager keeps: framework components and groups.
 */
public abstract class Component {

    private final ConfigurationDatabase database;
    private final String id;
    private final List<ComponentAttachment> attachments;
    /**
     * set by the container that holds this component
     */
    ComponentContainer parentContainer;

    public Component(ConfigurationDatabase database, String id) {
        this.database = database;
        this.id = id;
        this.attachments = new ArrayList<>();
    }

    public String getID() {
        return this.id;
    }

    public ConfigurationDatabase getDatabase() {
        return this.database;
    }

    /**
     * a component owns itself; containers answer their owner
     */
    public Component getOwnerComponent() {
        return this;
    }

    public ComponentContainer getParentContainer() {
        return this.parentContainer;
    }

    /**
     * gets the attachments of a type
     * @param type the attachment type, or null for the component's own list of all of them
     * @return the matching attachments
     */
    public List<ComponentAttachment> getAttachments(String type) {
        if (type == null)
            return this.attachments;
        List<ComponentAttachment> res = new ArrayList<>();
        for (ComponentAttachment atch : this.attachments) {
            if (atch.getType().equals(type))
                res.add(atch);
        }
        return res;
    }
}
