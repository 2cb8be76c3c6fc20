/*
 * Keeps the Windows Phone entry of an application descriptor and gives it a UUID when it has none.
 * getOrCreateEnvironmentDescriptor returns the stored entry or attaches a new
 * AppDescriptor.WindowsPhone. updateApplicationDescriptorToNewEnvironment runs the superclass
 * step, then loads the descriptor from the folder, adds the UUID if missing and writes the XML
 * back.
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
 * A class that manages the generation and configuration of the an Windows Phone environment.
 * 
 *
 */
public class WindowsPhoneManager extends MobileEnvironmentManager {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(WindowsPhoneManager.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	public WindowsPhoneManager() {
		super(Environment.WINDOWSPHONE);
	}

	public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor){
		// Throws ClassCastException unless the descriptor is an AppDescriptor.WindowsPhone.
		applicationDescriptor.setWindowsPhone((AppDescriptor.WindowsPhone) environmentDescriptor);
	}

	protected EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor){
		return appDescriptor.getWindowsPhone();
	}

	public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {

		EnvironmentDescriptor envDescriptor = getEnvDescriptor(applicationDescriptor);
		if (envDescriptor == null) {
			envDescriptor = new AppDescriptor.WindowsPhone();
			// Attaching the new entry right away means edits made to the returned object reach the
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

			AppDescriptor.WindowsPhone descriptor = (AppDescriptor.WindowsPhone)getOrCreateEnvironmentDescriptor(applicationDescriptor);

			//Generate the uuid if we don't have one. 
			if(descriptor.getUuid() == null) {
				// A random UUID string is set once; when one exists, the branch is skipped and
				// nothing is written.
				descriptor.setUuid(UUID.randomUUID().toString());
				updateEnvironmentDescriptor(applicationDescriptor, descriptor);
				// The XML is built from the synced model after the UUID is set and the entry
				// re-attached, so the file receives the new value.
				String updatedXml = sync.getUpdatedXml();
				PluginUtils.writeApplicationDescriptor(applicationFolder, updatedXml, true);
			} 

		} catch (Exception e){
			// Logs any failure together with the manual fix and returns normally.
			logger.error("Failed updating application-descriptor.xml file. You must manually add a <uuid> element to the windowsPhone element (i.e. <windowsPhone><uuid>....</uuid></windowsPhone>)", e);
		}	

	}
}
