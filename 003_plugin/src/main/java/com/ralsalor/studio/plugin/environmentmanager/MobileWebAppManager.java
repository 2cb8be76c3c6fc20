package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;

/**
 * A class that manages the generation and configuration of the a Mobile Web environment.
 * 
 *
 */
public class MobileWebAppManager extends EnvironmentManager {

	public MobileWebAppManager() {
		super(Environment.MOBILEWEBAPP);
	}
	
	/**
	 * Helper method to create the environment descriptor if it is null and update the parent application descriptor
	 * @param applicationDescriptor
	 */
	public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor){
		EnvironmentWithSkinDescriptor envDescriptor = (EnvironmentWithSkinDescriptor)getEnvDescriptor(applicationDescriptor);
		if (envDescriptor == null) {
			envDescriptor = new EnvironmentWithSkinDescriptor();
			updateEnvironmentDescriptor(applicationDescriptor, envDescriptor); 
		}
		return envDescriptor;
	}
	
	public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor){
		// The cast requires an EnvironmentWithSkinDescriptor; any other descriptor type throws
		// ClassCastException.
		applicationDescriptor.setMobileWebApp((EnvironmentWithSkinDescriptor)environmentDescriptor);
	}
	
	protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor){
		return appDescriptor.getMobileWebApp();
	}
}
