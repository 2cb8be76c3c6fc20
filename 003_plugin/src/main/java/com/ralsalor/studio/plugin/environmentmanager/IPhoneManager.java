/*
 * Binds the iPhone environment to its slot in both the widget-schema application descriptor and
 * the shell-schema descriptor. For each model, getEnvDescriptor reads the slot and
 * updateEnvironmentDescriptor writes it. getOrCreateEnvironmentDescriptor reads first, and creates
 * and writes only when the slot is empty. The shell-schema types share simple names with the
 * widget-schema ones, hence the fully qualified names.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

public class IPhoneManager extends IOSFilesManager {

    public IPhoneManager() {
        super(Environment.IPHONE);
    }

    @Override
    public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {
        // The cast throws ClassCastException if the slot holds anything other than
        // AppDescriptor.Iphone; a null slot passes through to the check below.
        AppDescriptor.Iphone envDescriptor = (AppDescriptor.Iphone) getEnvDescriptor(applicationDescriptor);
        if(envDescriptor == null) {
            envDescriptor = new AppDescriptor.Iphone();
            updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);
        }
        return envDescriptor;
    }

    @Override
    public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor) {
        applicationDescriptor.setIphone((AppDescriptor.Iphone) environmentDescriptor);
    }

    @Override
    protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) {
        return appDescriptor.getIphone();
    }

    @Override
    public void updateEnvironmentDescriptor(ShellDescriptor shellDescriptor, com.ralsalor.shell.schema.EnvironmentDescriptor environmentDescriptor) {
        // Only ShellDescriptor.Iphone is accepted here; any other descriptor type fails the cast.
        shellDescriptor.setIphone((com.ralsalor.shell.schema.ShellDescriptor.Iphone) environmentDescriptor);
    }

    @Override
    protected com.ralsalor.shell.schema.EnvironmentDescriptor getEnvDescriptor(ShellDescriptor shellDescriptor) {
        return shellDescriptor.getIphone();
    }
    @Override
    public com.ralsalor.shell.schema.EnvironmentDescriptor getOrCreateEnvironmentDescriptor(ShellDescriptor shellDescriptor) {
        com.ralsalor.shell.schema.ShellDescriptor.Iphone envDescriptor = (com.ralsalor.shell.schema.ShellDescriptor.Iphone) getEnvDescriptor(shellDescriptor);
        // An empty slot gets a fresh Iphone, which is stored on the shell descriptor and is also
        // the object returned to the caller.
        if(envDescriptor == null) {
            envDescriptor = new com.ralsalor.shell.schema.ShellDescriptor.Iphone();
            updateEnvironmentDescriptor(shellDescriptor, envDescriptor);
        }

        return envDescriptor;
    }
}
