/*
 * Finds the adapter folder picked in a structured selection and opens the launch configuration
 * dialog on a saved configuration for that project and adapter. It reuses an existing
 * configuration or creates one. launch(selection) gathers the launch manager and adapter folder,
 * then hands them to launchInvokeDynamicProcedure. That method tries findConfiguration against
 * every configuration of the dynamic procedure type. Only when that finds nothing does it call
 * createNewInvokeDynamicProcedureConfiguration. The editor-based launch does nothing.
 */
package com.ralsalor.studio.plugin.launch.invoke.dynamicProcedures;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class InvokeDynamicProcedureLaunchShortcut implements ILaunchShortcut {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InvokeDynamicProcedureLaunchShortcut.class,RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void launch(IEditorPart editor, String mode) {
	}

	@Override
	public void launch(ISelection selection, String mode) {
		try {
			// Empty or non-structured selections are ignored without any message.
			if (!selection.isEmpty() && (selection instanceof StructuredSelection)) {
				ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
				// A null result means no adapter folder was resolved from the selection, and
				// nothing is opened.
				AdapterFolderHandler adapterFolderHandler = PluginUtils.getSelectedAdapterFolder(selection);
				if (adapterFolderHandler != null) {
					launchInvokeDynamicProcedure(launchManager, adapterFolderHandler);
				} 
			}
		} catch (CoreException e) {
			// A CoreException from the lookup, the creation or the save only reaches the log, so
			// the user gets no dialog in that case.
			logger.error(e);
		}
	}

	/**
	 * Both the lookup and any new configuration are keyed on the pair of project name and adapter
	 * name. Running the shortcut twice on the same adapter reopens the same configuration instead
	 * of making a second one.
	 */
	private void launchInvokeDynamicProcedure(ILaunchManager launchManager, AdapterFolderHandler adapterFolderHandler) throws CoreException {
		String adapterName = adapterFolderHandler.getAdapterName();
		String projectName = adapterFolderHandler.getFolder().getProject().getName();

		// Look for an existing configuration for this project and adapter
		ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.invoke.dynamic.procedure.configurationType");
		ILaunchConfiguration configuration = findConfiguration(projectName, adapterName, launchManager.getLaunchConfigurations(configurationType));

		// If there is no existing configurations for this adapter, we create a new one from
		// the launch configuration type passed to us
		if (configuration == null) {
			// The new configuration is saved before the dialog opens, so the dialog edits a stored
			// configuration rather than an unsaved working copy.
			configuration = createNewInvokeDynamicProcedureConfiguration(launchManager, adapterName, projectName, configurationType);
		}

		// And finally open the launch configuration dialog on it
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		DebugUITools.openLaunchConfigurationDialog(shell, configuration, "com.ralsalor.studio.plugin.launch.group", null);

	}
    
	/**
	 * generateUniqueLaunchConfigurationNameFrom alters the base name when it is already taken, so
	 * repeated creation never collides on name. A null container in newInstance stores the
	 * configuration locally in the workspace. doSave returns the saved configuration that
	 * findConfiguration will match later.
	 */
	private ILaunchConfiguration createNewInvokeDynamicProcedureConfiguration(ILaunchManager launchManager, String adapterName, String projectName, ILaunchConfigurationType configurationType) throws CoreException {
		// get a name for the new launch configuration
		String configurationName = launchManager.generateUniqueLaunchConfigurationNameFrom("Invoke Back-end Service " + projectName + " - " + adapterName);

		// create and save the launch configuration

		ILaunchConfigurationWorkingCopy configurationWorkingCopy = configurationType.newInstance(null, configurationName);
		configurationWorkingCopy.setAttribute("projectName", projectName);
		configurationWorkingCopy.setAttribute("adapterName", adapterName);
		return configurationWorkingCopy.doSave();
	}

	/**
	 * Every candidate is checked, and a later match replaces an earlier one, so the last matching
	 * configuration is returned. The result is null when none match. Missing attributes read as
	 * "", which can only equal empty names.
	 */
	private ILaunchConfiguration findConfiguration(String projectName, String adapterName, ILaunchConfiguration[] configurations) throws CoreException {
		ILaunchConfiguration configuration = null;
		for (ILaunchConfiguration currentConfig : configurations) {
			String projectNameAttribute = currentConfig.getAttribute("projectName", "");
			String adapterNameAttribute = currentConfig.getAttribute("adapterName", "");
			if (projectName.equals(projectNameAttribute) && adapterName.equals(adapterNameAttribute)) {
				configuration = currentConfig;
			}
		}

		return configuration;
	}

}
