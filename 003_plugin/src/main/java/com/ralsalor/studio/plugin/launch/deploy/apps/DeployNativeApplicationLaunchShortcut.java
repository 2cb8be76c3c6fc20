/*
 * Starts a native API deployment from a selection by mapping the selected folder to a
 * NativeApplicationFolderHandler, checking it for problem markers, and launching a configuration
 * of the native deploy type. A configuration whose "projectName" and "applicationName" attributes
 * equal the folder's project and name is reused. Otherwise a new one is created and saved with
 * those two attributes, the same keys the configuration tab validates. Launching from an editor
 * only logs a warning.
 */
package com.ralsalor.studio.plugin.launch.deploy.apps;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * The class which responsible for handling the shortcut related functionality
 */
public class DeployNativeApplicationLaunchShortcut implements ILaunchShortcut {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(DeployNativeApplicationLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void launch(IEditorPart editor, String mode) {
		logger.warn("Unsupported launch operation.");
	}

	@Override
	public void launch(ISelection selection, String mode) {
		try {
			// Empty or non-structured selections end the launch silently, with nothing logged.
			if (selection.isEmpty() || !(selection instanceof StructuredSelection)) {
				return;
			}

			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();

			NativeApplicationFolderHandler applicationFolderHandler = PluginUtils.getSelectedNativeApplicationFolderHandler(selection);

			// When no native application folder handler comes back for the selection, the shortcut
			// returns without a message.
			if (applicationFolderHandler == null) {
				return;
			}

			// Deployment proceeds only when the application folder has no problem markers;
			// otherwise an error naming the application is logged and nothing is launched.
			if (PluginUtils.isCleanOfProblemMarkers(applicationFolderHandler.getFolder())) {

				ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.deploy.native.app"
						+ ".configurationType");

				launchDeployNativeApplication(mode, launchManager, applicationFolderHandler, configurationType);

			} else {
				logger.error("Application '" + applicationFolderHandler.getName() + "' contains errors");
			}
		} catch (CoreException e) {
			logger.error(e);
		}
	}

	protected void launchDeployNativeApplication(String mode, ILaunchManager launchManager, NativeApplicationFolderHandler applicationFolderHandler,
			ILaunchConfigurationType configurationType) throws CoreException {

		String applicationName = applicationFolderHandler.getName();
		IProject project = applicationFolderHandler.getFolder().getProject();
		String projectName = project.getName();

		// Lookup is by attribute values rather than configuration name, so a renamed configuration
		// is still found and reused.
		ILaunchConfiguration configuration = findConfiguration(projectName, applicationName, launchManager.getLaunchConfigurations(configurationType));

		if (configuration == null) {
			configuration = createDeployNativeApplicationConfiguration(launchManager, applicationName, projectName, configurationType);
		}
		DebugUITools.launch(configuration, mode);
	}

	private ILaunchConfiguration createDeployNativeApplicationConfiguration(ILaunchManager launchManager, String applicationName, String projectName,
			ILaunchConfigurationType configurationType) throws CoreException {

		// For project "demo" and application "api" the base name is "Deploy demo - api"; the
		// launch manager adjusts it if that name is already in use.
		String configurationName = launchManager.generateLaunchConfigurationName("Deploy " + projectName + " - " + applicationName);
		// A null container makes this a local configuration kept in workspace metadata rather than
		// a file inside a project.
		ILaunchConfigurationWorkingCopy configurationWorkingCopy = configurationType.newInstance(null, configurationName);
		configurationWorkingCopy.setAttribute("projectName", projectName);
		configurationWorkingCopy.setAttribute("applicationName", applicationName);
		return configurationWorkingCopy.doSave();
	}

	protected ILaunchConfiguration findConfiguration(String projectName, String applicationName, ILaunchConfiguration[] configurations) throws CoreException {
		ILaunchConfiguration configuration = null;
		// Returns the first configuration whose two attributes both match exactly, or null when
		// none does; absent attributes read as "" and so match only empty names.
		for (ILaunchConfiguration currentConfig : configurations) {
			String projectNameAttribute = currentConfig.getAttribute("projectName", "");
			String applicationNameAttribute = currentConfig.getAttribute("applicationName", "");
			if (projectNameAttribute.equals(projectName) && applicationNameAttribute.equals(applicationName)) {
				configuration = currentConfig;
				break;
			}
		}
		return configuration;
	}

}
