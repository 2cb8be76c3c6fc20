/*
 * Binds the shared EnvironmentManager logic to the IGoogle slot of an AppDescriptor: the
 * constructor passes Environment.IGOOGLE to the base class, and the two overrides read and write
 * that one slot.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

/**
 * EnvironmentManager for IGoogle
 */
public class IGoogleManager extends EnvironmentManager {

	public IGoogleManager() {
		super(Environment.IGOOGLE);
	}
	
	@Override
	public void updateEnvironmentDescriptor(
			AppDescriptor applicationDescriptor,
			EnvironmentDescriptor environmentDescriptor) {
		// Overwrites only the IGoogle slot and leaves other environments' descriptors as they
		// were.
		applicationDescriptor.setIgoogle(environmentDescriptor);
	}

	@Override
	protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) {
		return appDescriptor.getIgoogle();
	}


}
