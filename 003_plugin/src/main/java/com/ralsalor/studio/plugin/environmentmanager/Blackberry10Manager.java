/*
 * Connects the BlackBerry 10 environment to the blackberry10 section of an application descriptor.
 * getEnvDescriptor reads that section and updateEnvironmentDescriptor stores it.
 * getOrCreateEnvironmentDescriptor replaces the base version so that a missing section is created
 * as an EnvironmentWithSkinDescriptor and attached before it is returned.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;

public class Blackberry10Manager extends MobileEnvironmentManager {
    

    public Blackberry10Manager() {
        super(Environment.BLACKBERRY10);
    }

    @Override
    public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor) {
        // The cast fails with ClassCastException for any descriptor that is not an
        // EnvironmentWithSkinDescriptor; getOrCreateEnvironmentDescriptor below only passes that
        // type.
        applicationDescriptor.setBlackberry10((EnvironmentWithSkinDescriptor) environmentDescriptor);
    }
    
    @Override
    protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) {
        return appDescriptor.getBlackberry10();
    }
    
    @Override
    public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {
        // Works like the base method, except that the result is typed and created as the
        // skin-capable subtype.
        EnvironmentWithSkinDescriptor envDescriptor = (EnvironmentWithSkinDescriptor)this.getEnvDescriptor(applicationDescriptor);
        if(envDescriptor == null) {
            envDescriptor = new EnvironmentWithSkinDescriptor();
            // Stores the new section on the application descriptor so the caller edits the object
            // held by the model.
            updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);
        }
        return envDescriptor;
    }
}
