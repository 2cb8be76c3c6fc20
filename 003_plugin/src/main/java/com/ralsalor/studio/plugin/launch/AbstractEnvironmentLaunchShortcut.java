package com.ralsalor.studio.plugin.launch;

import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.IEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Launch shortcut that reuses a saved configuration matching the selected environment folder's
 * project, application and environment, or creates one.
 */
public abstract class AbstractEnvironmentLaunchShortcut implements ILaunchShortcut {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AbstractEnvironmentLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);

	/**
	 * 
	 * Check that the launch selection is OK (validation) 
	 * and launch the environment action of the launch configuration type
	 * for the specified {@link ILaunchManager} mode
	 * 
	 * @param selection
	 * @param mode 
	 * @param launchConfigurationTypeId The type of the launch configuration
	 * @throws CoreException
	 * @throws BuildValidationException 
	 */
	protected void validateAndLaunchEnvironmentAction(
			ISelection selection, 
			String mode,
			String launchConfigurationTypeId,
			String launchActionName,
			boolean forceCreate) throws CoreException, BuildValidationException {

		// Anything other than a non-empty structured selection is ignored silently.
		if (!selection.isEmpty() && selection instanceof StructuredSelection) {

			final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			final IEnvironmentDerivedResourceHandler environmentResourceHandler = PluginUtils.getSelectedEnvironmentFolder(selection);

			if (environmentResourceHandler != null){
				// The application is taken to be the parent folder of the environment folder, and
				// the problem markers are checked on that application folder.
				IResource applicationResource = environmentResourceHandler.getEnvironmentFolder().getParent();
				ApplicationFolderHandler applicationResourceHandler = PluginUtils.getApplicationFolderHandler(applicationResource);

				// Launching is refused while the application still has problem markers; the
				// exception carries the application name.
				if (!PluginUtils.isCleanOfProblemMarkers(applicationResourceHandler.getFolder())){
					throw new BuildValidationException(
							BuildValidationException.BuildValidationError.ERRORS_IN_ECLIPSE_EXIST,
							"Application '" + applicationResource.getName() + "' contains errors");
				}

				launchEnvironmentAction(mode, launchManager, environmentResourceHandler, launchConfigurationTypeId, launchActionName, forceCreate);
			}
		}
	}

	/**
	 * Launch the application environment
	 * @param mode
	 * @param launchManager
	 * @param environmentResourceHandler
	 * @param launchConfigurationTypeId
	 * @throws CoreException
	 */
	private void launchEnvironmentAction(String mode, ILaunchManager launchManager, IEnvironmentDerivedResourceHandler environmentResourceHandler, String launchConfigurationTypeId, String launchActionName, boolean forceCreate) throws CoreException{
		IFolder environmentFolder = environmentResourceHandler.getEnvironmentFolder();
		IProject project = environmentFolder.getProject();
		String projectName = project.getName();
		String applicationName = environmentFolder.getParent().getName(); 
		String environmentName = environmentResourceHandler.getEnvironmentFolderName();
		ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType(launchConfigurationTypeId);
		// Only configurations of the requested type are searched, and the first one whose three
		// attributes all match is used.
		ILaunchConfiguration configuration = findConfiguration(projectName, applicationName, environmentName, launchManager.getLaunchConfigurations(configurationType));

		// If configuration isn't available OR if we are forcing its creation, create a new one
		if (configuration == null || forceCreate){
			configuration = createNewEnvironmentConfiguration(launchActionName, projectName, applicationName, environmentName, launchManager, configurationType);
		}

		// forceCreate opens the launch dialog on the configuration instead of launching it, and
		// the mode is ignored.
		if (forceCreate){
			// Assumes an active workbench window exists; without one, getActiveWorkbenchWindow
			// returns null and this call throws.
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			DebugUITools.openLaunchConfigurationDialog(shell, configuration, "com.ralsalor.studio.plugin.launch.group", null);
		}else{
			DebugUITools.launch(configuration, mode);
		}
	}

	/**
	 * Find an existing launch configuration of the relevant name, based on the 
	 * selected {project, application, environment }
	 * 
	 * @param projectName The relevant project name
	 * @param applicationName The relevant application name
	 * @param environmentName The relevant environment name
	 * @param configurations The list of existing configurations
	 * @return existing launch configuration, if found
	 * @throws CoreException
	 */
	private ILaunchConfiguration findConfiguration(String projectName,String applicationName,String environmentName, ILaunchConfiguration[] configurations) throws CoreException {
		ILaunchConfiguration configuration = null;
		for(ILaunchConfiguration currentConfig:configurations){
			String projectNameAttribute = currentConfig.getAttribute("projectName", "");
			String applicationNameAttribute = currentConfig.getAttribute("applicationName", "");
			String environmentNameAttribute = currentConfig.getAttribute("environmentName", "");

			// The match requires exact, case-sensitive equality on all three names.
			if (projectNameAttribute.equals(projectName) && applicationNameAttribute.equals(applicationName) && environmentNameAttribute.equals(environmentName)){
				configuration = currentConfig;
				break;
			}                
		}
		return configuration;
	}

	/**
	 * Create a new environment launch configuration of the relevant name, based on the
	 * selected {project, application, environment }
	 * 
	 * @param projectName The relevant project name
	 * @param applicationName The relevant application name
	 * @param environmentName The relevant environment name
	 * @param launchManager The current launch manager
	 * @param configurationType The launch configuration type
	 * @return the newly created launch configuration
	 * @throws CoreException
	 */
	private ILaunchConfiguration createNewEnvironmentConfiguration(String launchActionName, String projectName,String applicationName,String environmentName,ILaunchManager launchManager, ILaunchConfigurationType configurationType)
			throws CoreException {
		// The base name is the action name followed by the three names, e.g. "Preview p - app -
		// common"; generateLaunchConfigurationName makes it unique among existing names.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(launchActionName).append(" ");
		stringBuilder.append(projectName).append(" - ");
		stringBuilder.append(applicationName).append(" - ");
		stringBuilder.append(environmentName);
		String configurationName = launchManager.generateLaunchConfigurationName(stringBuilder.toString());
		// A null container stores the configuration as local workspace metadata.
		ILaunchConfigurationWorkingCopy configurationWorkingCopy = configurationType.newInstance(null, configurationName);
		configurationWorkingCopy.setAttribute("projectName", projectName);
		configurationWorkingCopy.setAttribute("applicationName", applicationName);
		configurationWorkingCopy.setAttribute("environmentName", environmentName);
		return configurationWorkingCopy.doSave();
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		logger.warn("Unsupported launch operation.");	
	}

}
