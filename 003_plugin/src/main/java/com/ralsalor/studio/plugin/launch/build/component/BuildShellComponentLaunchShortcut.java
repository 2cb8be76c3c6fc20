/*
 * Launch shortcut that builds the Shell component selected in the workbench. launch filters the
 * selection and resolves it to a Shell component folder. When that folder has no problem markers,
 * it calls launchBuildShellComponent with the Shell component configuration type. That method
 * reuses a stored configuration whose projectName and shellComponentName attributes match the
 * folder, or creates and saves a new one, and then launches it in the requested mode.
 * findConfiguration is overridden so that matching uses the shellComponentName attribute.
 */
package com.ralsalor.studio.plugin.launch.build.component;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.build.apps.BuildApplicationLaunchShortcut;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class BuildShellComponentLaunchShortcut extends
		BuildApplicationLaunchShortcut {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildShellComponentLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void launch(ISelection selection, String mode) {

		try {
			// Empty or non-structured selections end the action silently.
			if (selection.isEmpty()
					|| !(selection instanceof StructuredSelection)) {
				return;
			}

			final ILaunchManager launchManager = DebugPlugin.getDefault()
					.getLaunchManager();

			// A null handler means the selection is not a Shell component folder, and then nothing
			// is launched.
			ShellComponentFolderHandler shellComponentFolderHandler = PluginUtils
					.getSelectedShellFolder(selection);
			if (shellComponentFolderHandler == null) {
				return;
			} else {
				// A component with problem markers is only logged as containing errors and is
				// never built.
				if (PluginUtils
						.isCleanOfProblemMarkers(shellComponentFolderHandler
								.getFolder())) {
					// The type id decides which configurations are searched and which type a new
					// configuration gets.
					ILaunchConfigurationType configurationType = launchManager
							.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.build.component.configurationType");
					launchBuildShellComponent(mode, launchManager,
							shellComponentFolderHandler, configurationType);
				} else {
					logger.error("Shell component '"
							+ shellComponentFolderHandler.getName() + "' contains errors");
				}
			}
		} catch (CoreException e) {
			// Platform errors from lookup, creation or launch are logged instead of rethrown.
			logger.error(e);
		}
	}

	/**
	 * The project name and component name together identify a configuration, so the same component
	 * name in two projects gets two separate configurations.
	 */
	protected void launchBuildShellComponent(String mode,
			final ILaunchManager launchManager,
			ShellComponentFolderHandler shellComponentFolderHandler,
			ILaunchConfigurationType configurationType) throws CoreException {
		
		String shellComponentName = shellComponentFolderHandler.getName();
		
		IProject project = shellComponentFolderHandler.getFolder().getProject();
		String projectName = project.getName();

		// Only configurations of the given type are searched, and both attributes must match.
		ILaunchConfiguration configuration = findConfiguration(projectName, shellComponentName,
				launchManager.getLaunchConfigurations(configurationType));

		// When nothing matches, a new configuration is created and saved, so the next launch of
		// the same component reuses it.
		if (configuration == null) {
			configuration = createNewBuildShellComponentConfiguration(launchManager,
					shellComponentName, projectName, configurationType);

		}
		if (configuration == null) {
			// Configuration could not be created or found, open launch config
			// dialog for user to edit
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();
			DebugUITools.openLaunchConfigurationDialog(shell, configuration,
					"com.ralsalor.studio.plugin.launch.group", null);
		} else {
			// This launches the found or newly saved configuration in the mode the shortcut
			// received.
			DebugUITools.launch(configuration, mode);
		}

	}

	/**
	 * Creates and saves a configuration of the given type carrying the two attributes that
	 * findConfiguration and the tab's isValid read.
	 */
	private ILaunchConfiguration createNewBuildShellComponentConfiguration(
			final ILaunchManager launchManager,
			String shellComponentName, String projectName,
			ILaunchConfigurationType configurationType) throws CoreException {

		// The launch manager turns the base name into one that no existing configuration uses; for
		// project "app" and component "main" the base is "Build Shell component app - main".
		String configurationName = launchManager
				.generateLaunchConfigurationName("Build Shell component "
						+ projectName + " - " + shellComponentName);
		// A null container stores the configuration in the workspace metadata rather than in a
		// project file.
		ILaunchConfigurationWorkingCopy configurationWorkingCopy = configurationType
				.newInstance(null, configurationName);
		configurationWorkingCopy.setAttribute("projectName", projectName);
		configurationWorkingCopy.setAttribute("shellComponentName", shellComponentName);
		// doSave returns the saved configuration rather than the working copy, so the caller
		// launches a persisted configuration.
		return configurationWorkingCopy.doSave();
	}

	/**
	 * The shellComponentName parameter is compared against the shellComponentName attribute, not an
	 * application name.
	 */
	@Override
	protected ILaunchConfiguration findConfiguration(String projectName,
			String shellComponentName, ILaunchConfiguration[] configurations)
			throws CoreException {
		ILaunchConfiguration configuration = null;
		// This is a linear scan in which the first configuration whose two attributes equal the
		// arguments wins, and later duplicates are ignored.
		for (ILaunchConfiguration currentConfig : configurations) {
			// Missing attributes default to "", so a configuration without them can only match
			// empty names.
			String projectNameAttribute = currentConfig.getAttribute(
					"projectName", "");
			String shellComponentNameAttribute = currentConfig.getAttribute(
					"shellComponentName", "");
			if (projectNameAttribute.equals(projectName)
					&& shellComponentNameAttribute.equals(shellComponentName)) {
				configuration = currentConfig;
				break;
			}
		}

		// The result is null when nothing matched, and that null makes the caller create a new
		// configuration.
		return configuration;
	}
}
