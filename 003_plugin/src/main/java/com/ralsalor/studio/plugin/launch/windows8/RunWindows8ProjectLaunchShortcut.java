/*
 * Launch shortcut for a workspace selection. A non-empty structured selection is resolved to an
 * environment folder handler, and nothing happens when none is found. It then reuses the first
 * saved configuration of the Windows 8 project type whose project, application or shell component
 * name and environment match, or creates and saves one. That configuration is launched in the
 * requested mode. Launching from an editor does nothing.
 */
package com.ralsalor.studio.plugin.launch.windows8;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.IEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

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

public class RunWindows8ProjectLaunchShortcut implements ILaunchShortcut {

	// Create a logger
	private final static RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			RunWindows8ProjectLaunchShortcut.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	public RunWindows8ProjectLaunchShortcut() {
	}

	/**
	 * Editor-based launches are not supported and return without action.
	 */
	@Override
	public void launch(IEditorPart editor, String mode) {
	}

	@Override
	public void launch(ISelection selection, String mode) {
		try {
			if (!selection.isEmpty() && selection instanceof StructuredSelection) {
				ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
				// A null handler means the selection is not an environment folder, so nothing is
				// launched.
				IEnvironmentDerivedResourceHandler environmentResourceHandler = PluginUtils.getSelectedEnvironmentFolder(selection);
				if (environmentResourceHandler != null) {
					// If an environment folder was selected.
					launchVisualStudio(mode, launchManager, environmentResourceHandler);
				}
			}
		} catch (CoreException e) {
			logger.error(e);
		}
	}

	private void launchVisualStudio(String mode, ILaunchManager launchManager, IEnvironmentDerivedResourceHandler environmentResourceHandler) throws CoreException {
		// Exact class equality is used, so a subclass of
		// ShellComponentEnvironmentDerivedResourceHandler would be treated as an application.
		boolean isShellComponent = environmentResourceHandler.getClass().equals(ShellComponentEnvironmentDerivedResourceHandler.class);
		String environmentFolderName = environmentResourceHandler.getEnvironmentFolderName();
		String applicationName = environmentResourceHandler.getApplicationName();
		String projectName = environmentResourceHandler.getEnvironmentFolder().getProject().getName();

		ILaunchConfigurationType launchType = launchManager.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.run.windows8.project.configurationType");
		ILaunchConfiguration configuration = findConfiguration(projectName, 
				applicationName, 
				environmentFolderName, 
				launchManager.getLaunchConfigurations(launchType), 
				isShellComponent);

		if (configuration == null) {
			configuration = createNewRunWindows8ProjectConfiguration(launchManager, applicationName, projectName, environmentFolderName, launchType, isShellComponent);
		}
		DebugUITools.launch(configuration, mode);
	}

	private ILaunchConfiguration createNewRunWindows8ProjectConfiguration(ILaunchManager launchManager, String applicationName, String projectName, String environmentFolderName, ILaunchConfigurationType launchType, boolean isShellComponent)
			throws CoreException {
		// The launch manager turns the proposed name into one not already used by another
		// configuration.
		String configurationName = launchManager.generateLaunchConfigurationName("Open " + projectName + " - " + applicationName + " in Visual Studio for " + environmentFolderName);
		// A null container makes this a local configuration stored in workspace metadata.
		ILaunchConfigurationWorkingCopy configurationWorkingCopy = launchType.newInstance(null, configurationName);
		configurationWorkingCopy.setAttribute("projectName", projectName);
		if(isShellComponent){
			configurationWorkingCopy.setAttribute("shellComponentName", applicationName);
		}else{
			configurationWorkingCopy.setAttribute("applicationName", applicationName);
		}
		configurationWorkingCopy.setAttribute("environmentName", environmentFolderName);
		// doSave persists the working copy and returns the saved configuration that is launched.
		return configurationWorkingCopy.doSave();
	}

	/**
	 * Returns the first match in array order, or null. Shell components are matched on
	 * shellComponentName and applications on applicationName, so an application and a shell
	 * component with the same name get separate configurations.
	 */
	private ILaunchConfiguration findConfiguration(String projectName, String applicationName, String environmentFolderName, ILaunchConfiguration[] launchConfigurations, boolean isShellComponent) throws CoreException {
		ILaunchConfiguration configuration = null;
		for (ILaunchConfiguration currentConfig : launchConfigurations) {
			String projectNameAttribute = currentConfig.getAttribute("projectName", "");
			String nameAttribute = null;
			if(isShellComponent){
				nameAttribute = currentConfig.getAttribute("shellComponentName", "");
			}else{
				nameAttribute = currentConfig.getAttribute("applicationName", "");
			}
			String environmentNameAttribute = currentConfig.getAttribute("environmentName", "");
			// All three values must match exactly and case-sensitively; missing attributes read as
			// "" and never match a non-empty name.
			if (projectName.equals(projectNameAttribute) && applicationName.equals(nameAttribute) && environmentFolderName.equals(environmentNameAttribute)) {
				configuration = currentConfig;
				break;
			}
		}
		return configuration;
	}

}
