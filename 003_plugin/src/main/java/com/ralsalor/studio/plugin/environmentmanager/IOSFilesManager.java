/*
 * Configures the iOS entry of an application descriptor and of a shell descriptor. Each
 * getOrCreate method reads the entry through getEnvDescriptor. If the entry is absent, it attaches
 * a new empty one with updateEnvironmentDescriptor, so callers get an object that is already part
 * of the model. The two update...ToNewEnvironment methods run the superclass step first. They then
 * load the descriptor from the given folder as a synced JAXB object, edit its iOS entry and write
 * the regenerated XML back, logging rather than throwing on failure.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.builder.environment.IOSBuilder;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.xml.jaxb.SyncedJAXBObject;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.SecurityBase;

import org.eclipse.core.resources.IFolder;

/**
 * An {@link EnvironmentManager} for iOS.
 *
 */
public abstract class IOSFilesManager extends MobileEnvironmentManager{

	/**
	 * Shared by all instances and used only to report failures from the two descriptor updates
	 * below.
	 */
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(IOSFilesManager.class, RalsalorLogger.MessagesBundles.PLUGIN);

	public IOSFilesManager(Environment env) {
		// The Environment value comes from the subclass, since this class is abstract.
		super(env);
	}
	
	@Override
	public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {

		// The cast assumes the stored entry is an IOSEnvironmentDescriptor; any other type throws
		// ClassCastException.
		IOSEnvironmentDescriptor envDescriptor = (IOSEnvironmentDescriptor) getEnvDescriptor(applicationDescriptor);
		if (envDescriptor == null) {
			envDescriptor = new IOSEnvironmentDescriptor();
			updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);
		}

		return envDescriptor;
	}


	@Override
	public void updateApplicationDescriptorToNewEnvironment(IFolder applicationFolder) {

		super.updateApplicationDescriptorToNewEnvironment(applicationFolder);

		try {
			SyncedJAXBObject<AppDescriptor> sync = PluginUtils.getSyncedApplicationDescriptor(applicationFolder);

			AppDescriptor applicationDescriptor= sync.getModel();

			// Automatically set the bundle identifier based on the application ID
			IOSEnvironmentDescriptor envDescriptor = (IOSEnvironmentDescriptor)getOrCreateEnvironmentDescriptor(applicationDescriptor);
			// The bundle id is "com." plus the Xcode-safe form of the application ID. For example,
			// if that form of "myapp" is "myapp", the result is "com.myapp". This runs on every
			// call, so any earlier bundle id is replaced.
			envDescriptor.setBundleId("com."+IOSBuilder.createValidXcodeBundleId(applicationDescriptor.getId()));

			// A fresh security element replaces any existing one: web-resource encryption and
			// checksum testing both start disabled.
			SecurityBase securityElement = new SecurityBase();
			SecurityBase.EncryptWebResources resourceEncryption= new SecurityBase.EncryptWebResources();
			resourceEncryption.setEnabled(false);
			securityElement.setEncryptWebResources(resourceEncryption);
			SecurityBase.TestWebResourcesChecksum resourceChecksumCheck= new SecurityBase.TestWebResourcesChecksum();
			resourceChecksumCheck.setEnabled(false);
			// Set default list of file extensions to ignore in iOS app
			resourceChecksumCheck.setIgnoreFileExtensions("png, jpg, jpeg, gif, mp4, mp3");
			securityElement.setTestWebResourcesChecksum(resourceChecksumCheck);
			envDescriptor.setSecurity(securityElement);

			// getOrCreateEnvironmentDescriptor has already attached the entry, so this stores the
			// same object again.
			updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);

			// The XML is taken from the synced model only after all edits, so it includes the
			// bundle id and security settings.
			String updatedXml = sync.getUpdatedXml();
			PluginUtils.writeApplicationDescriptor(applicationFolder, updatedXml, true);

		} catch (Exception e){
			logger.error("Failed updating application-descriptor.xml file.", e);
		}
	}

	@Override
	public com.ralsalor.shell.schema.EnvironmentDescriptor getOrCreateEnvironmentDescriptor(ShellDescriptor shellDescriptor) {
		com.ralsalor.shell.schema.IOSEnvironmentDescriptor envDescriptor = (com.ralsalor.shell.schema.IOSEnvironmentDescriptor)getEnvDescriptor(shellDescriptor);
		if (envDescriptor == null) {
			envDescriptor = new com.ralsalor.shell.schema.IOSEnvironmentDescriptor();
			updateEnvironmentDescriptor(shellDescriptor, envDescriptor); 
		}
		return envDescriptor;
	}

	@Override
	public void updateShellDescriptorToNewEnvironment(IFolder shellFolder) {
		super.updateShellDescriptorToNewEnvironment(shellFolder);
		try {
			SyncedJAXBObject<ShellDescriptor> sync = PluginUtils.getSyncedShellDescriptor(shellFolder);
			ShellDescriptor shellDescriptor = sync.getModel();
			// The shell path only makes sure an iOS entry exists; unlike the application path, it
			// sets no bundle id or security.
			com.ralsalor.shell.schema.IOSEnvironmentDescriptor envDescriptor = (com.ralsalor.shell.schema.IOSEnvironmentDescriptor)getOrCreateEnvironmentDescriptor(shellDescriptor);
			updateEnvironmentDescriptor(shellDescriptor, envDescriptor);
			String updatedXml = sync.getUpdatedXml();
			PluginUtils.writeShellDescriptor(shellFolder, updatedXml, true);
		} catch (Exception e) {
			logger.error("Failed updating shell-descriptor.xml file.", e);
		}
	}

}
