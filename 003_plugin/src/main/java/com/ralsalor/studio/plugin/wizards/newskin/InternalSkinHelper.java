/*
 * Creates a new skin for an application: a skin folder with css, js and images subfolders, an
 * entry for the skin in the application descriptor under the chosen environment, and a copied skin
 * loader script. createNewSkin runs these steps in that order. The descriptor step edits a synced
 * JAXB model of application-descriptor.xml. It gets or creates the environment's descriptor, adds
 * a "default" skin if there is none, appends the requested skin, hands the environment descriptor
 * back to the environment manager, and writes the updated XML to the application folder.
 */
package com.ralsalor.studio.plugin.wizards.newskin;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.xml.jaxb.SyncedJAXBObject;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManagerFactory;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorHelper;
import com.ralsalor.studio.plugin.wizards.common.WebProjectHelper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor.Skins;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor.Skins.Skin;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor.Skins.Skin.Folder;

import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

public class InternalSkinHelper extends AbstractRalsalorHelper {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InternalSkinHelper.class, RalsalorLogger.MessagesBundles.PLUGIN);

	/**
	 * This method, given the Application in the project with the provided environment will:
	 * <ul>
	 * <li>Add default skin if require to the application-descriptor.xml file</li>
	 * <li>Add new skin in requested environment</li>
	 * </ul>
	 */

	public static void addSkinToApplicationDescriptor(ApplicationFolderHandler selectedApplication, Environment selectedEnvironment, String skinName) throws IOException, CoreException, JAXBException,
			ParserConfigurationException, SAXException, TransformerException {

		// The edits below are made on the model taken from this synced object, and the same object
		// later produces the XML written to disk, so it must be the one passed to
		// writebackAppDescriptorToDisk.
		SyncedJAXBObject<AppDescriptor> sync = PluginUtils.getSyncedApplicationDescriptor(selectedApplication.getFolder());
		AppDescriptor applicationDescriptor = sync.getModel();

		EnvironmentManager environmentManager = EnvironmentManagerFactory.get(selectedEnvironment);
		// The cast requires the selected environment's descriptor to be an
		// EnvironmentWithSkinDescriptor, that is, a descriptor that can hold skins.
		EnvironmentWithSkinDescriptor environmentDescriptor = (EnvironmentWithSkinDescriptor) environmentManager.getOrCreateEnvironmentDescriptor(applicationDescriptor);

		Skins skins = environmentDescriptor.getSkins();
		// An environment without a skins element gets an empty one attached here, so the skin list
		// used below is never reached through a null Skins.
		if (skins == null) {
			skins = new Skins();
			environmentDescriptor.setSkins(skins);
		}

		// The default skin is added only when no skin is named exactly "default". For an
		// environment with id e and skin name s, an empty list ends up as default [common, e]
		// followed by s [common, e, s]. Later calls add only the requested skin.
		if (!hasDefaultSkin(skins.getSkin())) {
			skins.getSkin().add(createDefaultSkin(selectedEnvironment));
		}
		skins.getSkin().add(createRequestedSkin(selectedEnvironment, skinName));

		// The environment descriptor was changed in place. It is handed back to the manager to
		// update the application model before serialising, so this step must come before the
		// writeback.
		environmentManager.updateEnvironmentDescriptor(applicationDescriptor, environmentDescriptor);

		writebackAppDescriptorToDisk(sync, selectedApplication.getFolder());
		logger.info("Added skin " + skinName + " to " + "application-descriptor.xml");
	}

	/**
	 * The default skin always lists two folders: "common" and the environment id.
	 */
	protected static Skin createDefaultSkin(Environment selectedEnvironment) {
		String[] optimizations = { "common", selectedEnvironment.getId() };
		return createSkin("default", optimizations);
	}

	public static void createNewSkin(ApplicationFolderHandler selectedApplication, Environment selectedEnvironment, String skinName) throws CoreException, IOException {

		// The folder is created first and kept even if the descriptor update fails. That failure
		// is logged and thrown to the caller, and no skin loader is created.
		createSkinFolder(selectedApplication, skinName);

		try {
			// update application-descriptor.xml file
			addSkinToApplicationDescriptor(selectedApplication, selectedEnvironment, skinName);
		} catch (Exception e) {
			logger.error("Failed updating application-descriptor.xml file.", e);
			throw new IOException("Failed updating application-descriptor.xml file.", e);
		}

		// Create skin loader if it's not there already
		createSkinLoader(selectedApplication, selectedEnvironment);
	}

	/**
	 * The requested skin lists the same two folders as the default skin, plus a third folder named
	 * after the skin itself.
	 */
	protected static Skin createRequestedSkin(Environment selectedEnvironment, String skinName) {
		String[] optimizations = { "common", selectedEnvironment.getId(), skinName };
		return createSkin(skinName, optimizations);
	}

	/**
	 * Adds one Folder per entry, in array order. An empty array gives a skin with no folders.
	 */
	public static Skin createSkin(String skinName, String[] optimizations) {
		Skin newSkin = new Skin();
		newSkin.setName(skinName);
		for (String optName : optimizations) {
			Folder optimizationFolder = new Folder();
			optimizationFolder.setName(optName);
			newSkin.getFolder().add(optimizationFolder);

		}
		return newSkin;
	}

	/**
	 * Creates a new skin folder. The folder contains css, js and images folder.
	 * 
	 * @param selectedApplication
	 * @param skinName
	 * @throws CoreException
	 */
	protected static void createSkinFolder(ApplicationFolderHandler selectedApplication, String skinName) throws CoreException {
		// The skin folder sits directly under the application folder and takes the skin name as
		// typed, so a name such as "e.blue" becomes that exact folder name.
		IFolder skinFolder = PluginUtils.createFolder(selectedApplication.getFolder(), skinName);
		PluginUtils.createFolder(skinFolder, "css");
		PluginUtils.createFolder(skinFolder, "js");
		PluginUtils.createFolder(skinFolder, "images");

		// Mark skin folder as web root, if necessary
		WebProjectHelper.createWebRootIfNeeded(skinFolder.getProject(), skinFolder.getProjectRelativePath());

		logger.info("Created skin folder: " + skinName);
	}

	/**
	 * Create new skin loader for app optimization environment
	 * Copy skinLoader.js into optimization js folder
	 * 
	 * @param selectedApplication
	 * @param selectedEnvironment
	 * @throws CoreException
	 * @throws IOException
	 */
	public static void createSkinLoader(ApplicationFolderHandler selectedApplication, Environment selectedEnvironment) throws CoreException, IOException {
		EnvironmentManager envManager = EnvironmentManagerFactory.get(selectedEnvironment);
		// The returned flag is what decides the log line below. Nothing is logged when no file was
		// created.
		boolean created = envManager.copyJSResource("/skins/skinLoader.js", selectedApplication, false);
		if (created) {
			logger.info("Created skinLoader.js in " + selectedApplication.getName() + "/" + selectedEnvironment.getId() + "/" + "js");
		}
	}

	/*
	 * Helper methods
	 */
	protected static boolean hasDefaultSkin(List<Skin> skins) {
		for (Skin skin : skins) {
			if ("default".equals(skin.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the XML produced from the synced model into the application folder. The edits made
	 * through sync.getModel() reach disk only through this call.
	 */
	protected static void writebackAppDescriptorToDisk(SyncedJAXBObject<AppDescriptor> sync, IFolder applicationFolder) throws JAXBException, TransformerException, CoreException, IOException {
		PluginUtils.writeApplicationDescriptor(applicationFolder, sync.getUpdatedXml(), true);
	}

}
