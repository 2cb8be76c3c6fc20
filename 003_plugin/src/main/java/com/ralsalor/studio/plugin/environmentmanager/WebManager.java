/*
 * Maps its environment to the desktop-browser slot of the application descriptor. getEnvDescriptor
 * reads that slot, and updateEnvironmentDescriptor stores any EnvironmentDescriptor there with no
 * cast.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

/**
 * A class that manages the generation and configuration of the a "Web" environment.
 *
 */
public class WebManager extends EnvironmentManager {

	public WebManager() {
		// The environment registered is EMBEDDED, while the slot used below is the desktop-browser
		// one.
		super(Environment.EMBEDDED);
	}

	public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor){
		applicationDescriptor.setDesktopBrowser(environmentDescriptor);
	}
	
	protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor){
		return appDescriptor.getDesktopBrowser();
	}

}
