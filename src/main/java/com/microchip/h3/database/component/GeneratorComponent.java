package com.microchip.h3.database.component;

import com.microchip.h3.database.component.attachment.ComponentAttachment;
import com.microchip.h3.database.module.Module;

/**
 * A component that is never active itself; each activation makes a new instance of it.
 */
public class GeneratorComponent extends FrameworkComponent {

    private final String sharedScript;
    private final String instScript;

    public GeneratorComponent(Module module, String id, String displayName, String path, String sharedScript, String instScript) {
        super(module, id, displayName, path);
        this.sharedScript = sharedScript;
        this.instScript = instScript;
    }

    /**
     * makes an instance that runs the shared script, then the instance script, and has a copy of
     * each attachment declared on this generator
     * @param id the instance's ID
     * @return the new, inactive instance
     */
    public FrameworkComponent createInstance(String id) {
        FrameworkComponent instance = new FrameworkComponent(getModule(), id, getDisplayName(), getPath(), this.sharedScript, this.instScript) {
            @Override
            public String getTypeID() {
                return GeneratorComponent.this.getID();
            }
        };
        for (ComponentAttachment atch : getAttachments(null))
            instance.getAttachments(null).add(new ComponentAttachment(instance, atch.getID(), atch.getType(), atch.isDependency()));
        return instance;
    }
}
