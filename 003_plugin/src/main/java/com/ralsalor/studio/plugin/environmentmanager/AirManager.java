/*
 * Maps the AIR environment onto the air element of an application descriptor.
 * getOrCreateEnvironmentDescriptor reads it through getEnvDescriptor. If it is absent, the method
 * builds an empty one and stores it with updateEnvironmentDescriptor, so later reads return that
 * same object.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

public class AirManager extends EnvironmentManager
{
    public AirManager()
    {
        super(Environment.AIR);
    }

    @Override
    public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor)
    {
        AppDescriptor.Air envDescriptor = (AppDescriptor.Air)getEnvDescriptor(applicationDescriptor);
        if(envDescriptor == null)
        {
            envDescriptor = new AppDescriptor.Air();
            updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);
        }
        return envDescriptor;
    }
    
    @Override
    public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor)
    {
        // The cast fails with ClassCastException for any descriptor that is not AppDescriptor.Air.
        applicationDescriptor.setAir((AppDescriptor.Air)environmentDescriptor);
    }
    
    @Override
    protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor)
    {
        return appDescriptor.getAir();
    }
}
