/*
 * Launch shortcut that opens the selected environment folder's native project in Xcode. launch
 * resolves the selection to an environment-derived handler, and launchXcode reads the project,
 * resource and environment names from it. It reuses the first saved configuration of the Xcode
 * type whose three attributes match, or else creates and saves a new one, then launches it in the
 * requested mode. Launching from an editor does nothing.
 */
package com.ralsalor.studio.plugin.launch.xcodeProject;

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

public class RunXcodeProjectLaunchShortcut implements ILaunchShortcut{
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RunXcodeProjectLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	

	public void launch(IEditorPart editor, String mode) {
		// unneeded
	}

	public void launch(ISelection selection, String mode) {
		try {
			// Empty or non-structured selections are ignored without any message.
			if(selection.isEmpty() || !(selection instanceof StructuredSelection)){
				return;
			}
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			
			IEnvironmentDerivedResourceHandler handler = PluginUtils.getSelectedEnvironmentFolder(selection); 
			// When the selection does not resolve to an environment folder, nothing is launched.
			if(handler!=null){
				launchXcode(mode, launchManager, handler);
			}
			
			
			
		} catch (CoreException e) {
			logger.error(e);
		}

	}

	private void launchXcode(String mode, ILaunchManager launchManager,
			IEnvironmentDerivedResourceHandler handler) throws CoreException {
		// Exact class comparison: only a handler whose class is
		// ShellComponentEnvironmentDerivedResourceHandler itself counts as a shell component; any
		// other handler is treated as an application.
		boolean isShellComponent = handler.getClass().equals(ShellComponentEnvironmentDerivedResourceHandler.class);
		String environmentName = handler.getEnvironmentFolderName();
		String applicationName = handler.getApplicationName();
		String projectName = handler.getEnvironmentFolder().getProject().getName();
		
		//find existing run configuration based on environment
		ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.run.xcode.project.configurationType");
		// Only configurations of this one type are searched, so configurations of other launch
		// types with the same names are never reused.
		ILaunchConfiguration configuration = findConfiguration(projectName, applicationName, environmentName, launchManager.getLaunchConfigurations(configurationType), isShellComponent);
		
		//if run configuration not found, create new one
		if(configuration==null){
			configuration = createNewRunXcodeProjectConfiguration(launchManager, applicationName, projectName, environmentName, configurationType, isShellComponent);
		}
		
		//launch the configuration in the given mode
		DebugUITools.launch(configuration, mode);
	}

	private ILaunchConfiguration createNewRunXcodeProjectConfiguration(
			ILaunchManager launchManager, String applicationName,
			String projectName, String environmentName,
			ILaunchConfigurationType configurationType, boolean isShellComponent)
			throws CoreException {
		// generateLaunchConfigurationName makes the name unique among existing configurations, so
		// a second configuration for the same triple gets a distinct name instead of clashing.
		String configurationName = launchManager.generateLaunchConfigurationName("Open " + projectName + " - " + applicationName + " in Xcode for " + environmentName);
		// A null container stores the configuration locally rather than in a workspace file.
		ILaunchConfigurationWorkingCopy configurationWorkingCopy = configurationType.newInstance(null, configurationName);
		configurationWorkingCopy.setAttribute("projectName", projectName);
		// The name goes into the attribute that the delegate and the tab use to tell shell
		// components from applications; the other attribute is left unset.
		if(isShellComponent){
			configurationWorkingCopy.setAttribute("shellComponentName", applicationName);
		}
		else{
			configurationWorkingCopy.setAttribute("applicationName", applicationName);
		}
		configurationWorkingCopy.setAttribute("environmentName", environmentName);
		
		//save the working copy as a launch configuration
		return configurationWorkingCopy.doSave();
	}
	
	/**
	 * Compares the project, environment, and either the shell component or the application name
	 * attribute, depending on the kind. For example, a saved configuration for an application
	 * never matches a shell component search for the same name.
	 */
	private ILaunchConfiguration findConfiguration(String projectName, String applicationName, String environmentName, ILaunchConfiguration[] configurations, boolean isShellComponent) throws CoreException {
		ILaunchConfiguration configuration = null;
		for (ILaunchConfiguration currentConfig : configurations) {
			String projectNameAttribute = currentConfig.getAttribute("projectName", "");
			
			String nameAttribute = null;
			if(isShellComponent){
				nameAttribute = currentConfig.getAttribute("shellComponentName", "");
			}
			else{
				nameAttribute = currentConfig.getAttribute("applicationName", "");
			}
			
			String environmentNameAttribute = currentConfig.getAttribute("environmentName", "");
			// Exact, case-sensitive comparison; the loop stops at the first match.
			if(projectName.equals(projectNameAttribute) && applicationName.equals(nameAttribute) && environmentName.equals(environmentNameAttribute)){
				configuration = currentConfig;
				break;
			}
		}
		
		// Null means nothing matched, which makes launchXcode create a new configuration.
		return configuration;
	}

}
