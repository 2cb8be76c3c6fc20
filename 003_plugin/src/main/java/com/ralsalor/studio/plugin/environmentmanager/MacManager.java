/*
 * Maps the manager for Environment.DASHBOARD onto the application descriptor's dashboard slot,
 * with one override that reads the slot and one that writes it.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

public class MacManager extends EnvironmentManager {

    public MacManager() {
        super(Environment.DASHBOARD);
    }

    @Override
    public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor) {
        // Unlike the iOS and Vista managers, this makes no cast, so any EnvironmentDescriptor
        // subtype is stored as given.
        applicationDescriptor.setDashboard(environmentDescriptor);
    }

    @Override
    protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) {
        return appDescriptor.getDashboard();
    }
}
