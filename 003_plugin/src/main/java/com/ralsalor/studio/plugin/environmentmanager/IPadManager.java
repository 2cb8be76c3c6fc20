/*
 * Binds the iPad environment to its slot in two descriptor models: the widget-schema application
 * descriptor and the shell-schema descriptor. Each model is read through getEnvDescriptor and
 * written through updateEnvironmentDescriptor. The shell-side getOrCreateEnvironmentDescriptor
 * combines the two to fill an empty slot. Both schemas declare a type named EnvironmentDescriptor,
 * so the shell one is written with its full package name.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;

public class IPadManager extends IOSFilesManager {

    public IPadManager() {
        super(Environment.IPAD);
    }


    @Override
    public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor) {
        // The cast throws ClassCastException unless the descriptor is an IOSEnvironmentDescriptor.
        applicationDescriptor.setIpad((IOSEnvironmentDescriptor) environmentDescriptor);
    }

    @Override
    protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) {
        return appDescriptor.getIpad();
    }

    @Override
    public com.ralsalor.shell.schema.EnvironmentDescriptor getOrCreateEnvironmentDescriptor(ShellDescriptor shellDescriptor) {
        ShellDescriptor.Ipad envDescriptor = (ShellDescriptor.Ipad) getEnvDescriptor(shellDescriptor);
        // A missing slot gets a new, empty Ipad. It is stored on the shell descriptor before it is
        // returned, so the caller never receives null.
        if(envDescriptor == null) {
            envDescriptor = new ShellDescriptor.Ipad();
            updateEnvironmentDescriptor(shellDescriptor, envDescriptor);
        }

        return envDescriptor;
    }

    @Override
    public void updateEnvironmentDescriptor(ShellDescriptor shellDescriptor, com.ralsalor.shell.schema.EnvironmentDescriptor environmentDescriptor) {
        shellDescriptor.setIpad((ShellDescriptor.Ipad) environmentDescriptor);
    }

    @Override
    protected com.ralsalor.shell.schema.EnvironmentDescriptor getEnvDescriptor(ShellDescriptor shellDescriptor) {
        return shellDescriptor.getIpad();
    }
}
