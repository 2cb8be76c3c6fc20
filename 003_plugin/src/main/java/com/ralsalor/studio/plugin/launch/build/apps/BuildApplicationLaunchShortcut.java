/*
 * Launch shortcut that starts a build from a selection. The selection is resolved to an
 * application folder, and the launch goes ahead only if that folder has no problem markers. It
 * then reuses the first build configuration stored with the same project and application names, or
 * creates and saves a new one, and runs it through DebugUITools. That launch reaches the build
 * delegate. Launching from an editor only logs a warning.
 */
package com.ralsalor.studio.plugin.launch.build.apps;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.LaunchConstants;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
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

public class BuildApplicationLaunchShortcut implements ILaunchShortcut{
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(BuildApplicationLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	/**
	 * Editor launches are not handled; the call only logs a warning.
	 */
	public void launch(IEditorPart editor, String mode) {
		logger.warn("Unsupported launch operation.");
	}

	public void launch(ISelection selection, String mode) {
		try{
			// Only non-empty structured selections go on; anything else returns silently.
			if (selection.isEmpty() || !(selection instanceof StructuredSelection)) return;
			
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			ApplicationFolderHandler applicationFolderHandler = PluginUtils.getSelectedApplicationFolder(selection);
			// A selection that does not resolve to an application folder ends the launch with no
			// message.
			if (applicationFolderHandler == null) return;
			
			// An application with problem markers is not built; the error is logged instead.
			if(PluginUtils.isCleanOfProblemMarkers(applicationFolderHandler.getFolder())){
				ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType(LaunchConstants.BUILD_APPLICATION_LAUNCH_CONFIGURATION_TYPE);
				launchBuildApplication(mode, launchManager, applicationFolderHandler, configurationType);
			}else{
				logger.error("Application '"+applicationFolderHandler.getName()+"' contains errors");
			}			
		}catch (CoreException e) {
			logger.error(e);
		}		
	}

	protected void launchBuildApplication(String mode,
			ILaunchManager launchManager,
			ApplicationFolderHandler applicationFolderHandler,
			ILaunchConfigurationType configurationType) throws CoreException {
		String applicationName = applicationFolderHandler.getName();
		IProject project = applicationFolderHandler.getFolder().getProject();
		String projectName = project.getName();
		
		// Looks only among configurations of the build type, matching on project and application
		// names.
		ILaunchConfiguration configuration = findConfiguration(projectName, applicationName, launchManager.getLaunchConfigurations(configurationType));
		if (configuration == null) {
			// Runs only when no match exists, so repeated launches for the same application reuse
			// one configuration.
			configuration = createNewBuildApplicationConfiguration(launchManager, applicationName, projectName, configurationType);
		}			
		// Launch the configuration
		DebugUITools.launch(configuration, mode);
	}

	private ILaunchConfiguration createNewBuildApplicationConfiguration(ILaunchManager launchManager,
			String applicationName, String projectName,
			ILaunchConfigurationType configurationType) throws CoreException {
		// if configuration is not found, create a new configuration
		String configurationName = launchManager.generateLaunchConfigurationName("Build "+projectName+" - "+applicationName);
		
		// A null container stores the configuration locally in workspace metadata rather than in a
		// project file.
		ILaunchConfigurationWorkingCopy configurationWorkingCopy = configurationType.newInstance(null, configurationName);
		configurationWorkingCopy.setAttribute(LaunchConstants.ATTRIBUTE_PROJECT_NAME, projectName);
		configurationWorkingCopy.setAttribute(LaunchConstants.ATTRIBUTE_APPLICATION_NAME, applicationName);
		// doSave persists the working copy and returns the saved configuration, which is what gets
		// launched.
		return configurationWorkingCopy.doSave();
	}

	/**
	 * Compares names with case-sensitive equals and returns the first match, or null when none
	 * matches; any later duplicate is ignored.
	 */
	protected ILaunchConfiguration findConfiguration(String projectName, String applicationName, ILaunchConfiguration[] configurations) throws CoreException {
		ILaunchConfiguration	 configuration = null;
		for (ILaunchConfiguration currentConfig : configurations){ 
			String projectNameAttribute = currentConfig.getAttribute(LaunchConstants.ATTRIBUTE_PROJECT_NAME, "");
			String applicationNameAttribute = currentConfig.getAttribute(LaunchConstants.ATTRIBUTE_APPLICATION_NAME, "");
			if (projectNameAttribute.equals(projectName) && applicationNameAttribute.equals(applicationName)) {
				configuration = currentConfig;
				break;
			}
		}
		return configuration;
	}

	
	
}
