/*
 * Binds the shared EnvironmentManager logic to the Facebook slot of an AppDescriptor: the
 * constructor passes Environment.FACEBOOK to the base class, and the two overrides read and write
 * that one slot.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

/**
 * EnvironmentManager for Facebook
 */
public class FacebookManager extends EnvironmentManager {
	
	public FacebookManager() {
		super(Environment.FACEBOOK);
	}

	@Override
	public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor) {
		// Overwrites only the Facebook slot and leaves other environments' descriptors as they
		// were.
		applicationDescriptor.setFacebook(environmentDescriptor);
	}
	
	@Override
	protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) {
		return appDescriptor.getFacebook();
	}

}
