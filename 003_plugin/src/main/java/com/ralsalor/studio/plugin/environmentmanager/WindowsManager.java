/*
 * Maps the manager for Environment.VISTA onto the application descriptor's vista slot. Its
 * getOrCreateEnvironmentDescriptor reads the slot and fills it only when it is empty.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

public class WindowsManager extends EnvironmentManager {

    public WindowsManager() {
        super(Environment.VISTA);
    }

    @Override
    public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {
        // Any slot content other than AppDescriptor.Vista makes this cast throw
        // ClassCastException; a null slot passes through.
        AppDescriptor.Vista envDescriptor = (AppDescriptor.Vista) getEnvDescriptor(applicationDescriptor);
        if(envDescriptor == null) {
            // The new, empty Vista is written back before return, so the caller gets a descriptor
            // already attached to the application descriptor.
            envDescriptor = new AppDescriptor.Vista();
            updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);
        }
        return envDescriptor;
    }

    @Override
    public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor) {
        applicationDescriptor.setVista((AppDescriptor.Vista) environmentDescriptor);
    }

    @Override
    protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) {
        return appDescriptor.getVista();
    }
}
