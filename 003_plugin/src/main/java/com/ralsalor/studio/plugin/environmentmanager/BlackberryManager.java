/*
 * Connects the BlackBerry environment to the blackberry section of an application descriptor.
 * getEnvDescriptor reads that section and updateEnvironmentDescriptor writes it.
 * getOrCreateEnvironmentDescriptor creates an EnvironmentWithSkinDescriptor when the section is
 * absent and attaches it before returning. The inherited
 * updateApplicationDescriptorToNewEnvironment relies on these methods to set the version and save
 * the descriptor.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;

public class BlackberryManager extends MobileEnvironmentManager {
    
    public BlackberryManager() {
        super(Environment.BLACKBERRY);
    }
    
    /* (non-Javadoc)
     * @see com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager#getOrCreateEnvironmentDescriptor(com.ralsalor.widget.descriptor.schema.AppDescriptor)
     */
    @Override
    public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {
        // A non-null existing section is cast, so it must already be an
        // EnvironmentWithSkinDescriptor.
        EnvironmentWithSkinDescriptor envDescriptor = (EnvironmentWithSkinDescriptor)this.getEnvDescriptor(applicationDescriptor);
        if(envDescriptor == null) {
            envDescriptor = new EnvironmentWithSkinDescriptor();
            // Attaches the fresh section so the caller's later changes reach the descriptor model.
            updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);
        }
        return envDescriptor;
    }    
    

    @Override
    public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor) {
        // Only EnvironmentWithSkinDescriptor instances are accepted here; any other descriptor
        // type fails this cast.
        applicationDescriptor.setBlackberry((EnvironmentWithSkinDescriptor)environmentDescriptor);
    }

    @Override
    protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) {
        return appDescriptor.getBlackberry();
    }
}
