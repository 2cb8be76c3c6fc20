/*
 * Manages the Windows 8 entry of an application descriptor and makes sure it carries a UUID.
 * getOrCreateEnvironmentDescriptor returns the existing AppDescriptor.Windows8 or attaches a new
 * one. updateApplicationDescriptorToNewEnvironment runs the superclass step, then loads the
 * descriptor from the folder. It writes the descriptor back only when it had to generate a UUID.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.xml.jaxb.SyncedJAXBObject;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

import java.util.UUID;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * A class that manages the generation and configuration of the an Windows 8 environment.
 * 
 *
 */
public class Windows8Manager extends EnvironmentManager {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(Windows8Manager.class, RalsalorLogger.MessagesBundles.PLUGIN);

	public Windows8Manager() {
		super(Environment.WINDOWS8);
	}

	@Override
	public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {

		// Casting throws ClassCastException if the stored entry is not an AppDescriptor.Windows8.
		AppDescriptor.Windows8 envDescriptor = (AppDescriptor.Windows8) getEnvDescriptor(applicationDescriptor);
		if (envDescriptor == null) {
			envDescriptor = new AppDescriptor.Windows8();
			updateEnvironmentDescriptor(applicationDescriptor, envDescriptor); 
		}
		return envDescriptor;
	}

	@Override
	public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor){
		applicationDescriptor.setWindows8((AppDescriptor.Windows8)environmentDescriptor);
	}

	@Override
	protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor){
		return appDescriptor.getWindows8();
	}

	/**
	 *	Override method so that we can add a uuid element if needed. 
	 */
	public void updateApplicationDescriptorToNewEnvironment(IFolder applicationFolder) {

		super.updateApplicationDescriptorToNewEnvironment(applicationFolder);

		try {
			SyncedJAXBObject<AppDescriptor> sync = PluginUtils.getSyncedApplicationDescriptor(applicationFolder);
			AppDescriptor applicationDescriptor= sync.getModel();

			AppDescriptor.Windows8 descriptor = (AppDescriptor.Windows8)getOrCreateEnvironmentDescriptor(applicationDescriptor);

			//Generate the uuid if we don't have one. 
			if(descriptor.getUuid() == null) {
				// UUID.randomUUID gives a random 36-character hyphenated string. It is set only
				// when absent, so later runs keep the same value.
				descriptor.setUuid(UUID.randomUUID().toString());
				updateEnvironmentDescriptor(applicationDescriptor, descriptor);
				String updatedXml = sync.getUpdatedXml();
				// Writing happens only inside this branch, so a descriptor that already has a UUID
				// is not rewritten.
				PluginUtils.writeApplicationDescriptor(applicationFolder, updatedXml, true);
			}

		} catch (Exception e){
			// Any failure, including a failed write, is logged with instructions for adding the
			// element by hand; the method does not throw.
			logger.error("Failed updating application-descriptor.xml file. You must manually add a <uuid> element to the windows8 element (i.e. <windows8><uuid>....</uuid></windows8>)", e);
		}

	}

	protected void createResourcesFolder(IFolder optimizationFolder) throws CoreException {
		// Delegates folder creation for this manager's environment; a CoreException propagates to
		// the caller.
		PluginUtils.createNativeResourcesFolders(optimizationFolder, this.getEnvironment());
	}

}
