/*
 * Manages the Windows Phone 8 entry of an application descriptor and makes sure it carries a UUID.
 * Missing entries are created as AppDescriptor.WindowsPhone8 and attached before being returned.
 * After the superclass step, updateApplicationDescriptorToNewEnvironment loads the descriptor from
 * the folder. It writes the descriptor back only when a UUID had to be generated, and errors are
 * logged.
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

/**
 * A class that manages the generation and configuration of the an Windows Phone 8 environment.
 * 
 *
 */
public class WindowsPhone8Manager extends MobileEnvironmentManager {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(WindowsPhone8Manager.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	public WindowsPhone8Manager() {
		super(Environment.WINDOWSPHONE8);
	}

	public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor){
		// The cast throws ClassCastException for any descriptor that is not an
		// AppDescriptor.WindowsPhone8.
		applicationDescriptor.setWindowsPhone8((AppDescriptor.WindowsPhone8) environmentDescriptor);
	}

	protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor){
		return appDescriptor.getWindowsPhone8();
	}

	public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor){

		// The entry is returned uncast; the narrowing to AppDescriptor.WindowsPhone8 happens in
		// updateApplicationDescriptorToNewEnvironment.
		EnvironmentDescriptor envDescriptor = getEnvDescriptor(applicationDescriptor);
		if (envDescriptor == null) {
			envDescriptor = new AppDescriptor.WindowsPhone8();
			// Attaching the new entry at once means later edits to the returned object reach the
			// application model.
			updateEnvironmentDescriptor(applicationDescriptor, envDescriptor); 
		}
		return envDescriptor;
	}

	public void updateApplicationDescriptorToNewEnvironment(IFolder applicationFolder) {

		super.updateApplicationDescriptorToNewEnvironment(applicationFolder);

		try {
			SyncedJAXBObject<AppDescriptor> sync = PluginUtils.getSyncedApplicationDescriptor(applicationFolder);
			AppDescriptor applicationDescriptor= sync.getModel();

			AppDescriptor.WindowsPhone8 descriptor = (AppDescriptor.WindowsPhone8) getOrCreateEnvironmentDescriptor(applicationDescriptor);

			//Generate the uuid if it hasn't been generated before
			if(descriptor.getUuid() == null) {
				// The UUID is generated only when absent, so it stays stable across repeated runs.
				descriptor.setUuid(UUID.randomUUID().toString());
				updateEnvironmentDescriptor(applicationDescriptor, descriptor);
				String updatedXml = sync.getUpdatedXml();
				// Only this branch writes, so a descriptor that already has a UUID is left
				// untouched on disk.
				PluginUtils.writeApplicationDescriptor(applicationFolder, updatedXml, true);
			}

		} catch (Exception e){
			// All exceptions end here; the message tells the user how to add the uuid element by
			// hand.
			logger.error("Failed updating application-descriptor.xml file. You must manually add a <uuid> element to the windowsPhone8 element (i.e. <windowsPhone8><uuid>....</uuid></windowsPhone8>)", e);
		}

	}
}
