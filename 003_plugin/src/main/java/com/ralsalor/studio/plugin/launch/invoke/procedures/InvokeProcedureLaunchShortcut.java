/*
 * Handles a launch from a structured selection that resolves to an adapter folder. It finds or
 * creates a saved invoke-procedure launch configuration for that project and adapter, then opens
 * the launch configuration dialog on it instead of launching directly. The path runs from launch
 * through launchInvokeProcedure to findConfiguration, and it calls
 * createNewInvokeProcedureConfiguration only when nothing matches. Repeated use on the same
 * adapter therefore reuses one configuration. Editor launches do nothing, and CoreExceptions are
 * logged rather than rethrown.
 */
package com.ralsalor.studio.plugin.launch.invoke.procedures;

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

public class InvokeProcedureLaunchShortcut implements ILaunchShortcut {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InvokeProcedureLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);

	/**
	 * Editor-based launches are ignored; only the selection overload acts.
	 */
	public void launch(IEditorPart editor, String mode) {
	}

	public void launch(ISelection selection, String mode) {
		try {
			// Empty or non-structured selections fall through silently without logging anything.
			if (!selection.isEmpty() && selection instanceof StructuredSelection) {
				ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
				
				// Check if the selection is valid
				AdapterFolderHandler adapterFolderHandler = PluginUtils.getSelectedAdapterFolder(selection);
				// When PluginUtils resolves no adapter folder from the selection, nothing is
				// created and no dialog opens.
				if (adapterFolderHandler != null) {
					launchInvokeProcedure(launchManager, adapterFolderHandler);
				}
			}
		} catch (CoreException e) {
			// CoreExceptions from looking up or saving configurations end here and are written to
			// the console, so the caller never sees them.
			logger.error(e);
		}
	}

	private void launchInvokeProcedure(ILaunchManager launchManager, AdapterFolderHandler adapterFolderHandler) throws CoreException {
		ILaunchConfiguration configuration;
		// Get adapter name and project name to put into the configuration
		String adapterName = adapterFolderHandler.getAdapterName();
		// The project name comes from the folder's project, so the same adapter name in two
		// projects gets two separate configurations.
		String projectName = adapterFolderHandler.getFolder().getProject().getName();
		// Get the invoke procedures configuration type
		ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.invoke.procedure.configurationType");
		// Try finding the configuration
		configuration = findConfiguration(projectName, adapterName, launchManager.getLaunchConfigurations(configurationType));
		// If the configuration wasn't found, create a new one and save it
		if (configuration == null) {
			// The new configuration is saved at once, so the dialog shows it and later lookups by
			// findConfiguration find it.
			configuration = createNewInvokeProcedureConfiguration(launchManager, adapterName, projectName, configurationType);
		}
		// Open the configuration dialog
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Opens the dialog within the plugin's launch group with the found or created
		// configuration selected; the user starts the actual launch from there.
		DebugUITools.openLaunchConfigurationDialog(shell, configuration, "com.ralsalor.studio.plugin.launch.group", null);
	}

	/**
	 * The base name joins project and adapter, for example "Invoke Procedure Shop - Payments". The
	 * launch manager returns a variant if that name is already taken. The null container makes it
	 * a local configuration kept in workspace metadata.
	 */
	private ILaunchConfiguration createNewInvokeProcedureConfiguration(ILaunchManager launchManager, String adapterName, String projectName, ILaunchConfigurationType configurationType) throws CoreException {
		// Generate a unique launch name
		String configurationName = launchManager.generateUniqueLaunchConfigurationNameFrom("Invoke Procedure " + projectName + " - " + adapterName);
		// Create a working copy of the configuration
		ILaunchConfigurationWorkingCopy configurationWorkingCopy = configurationType.newInstance(null, configurationName);
		// Set default arguments
		configurationWorkingCopy.setAttribute("projectName", projectName);
		// These two attributes are the keys findConfiguration matches on, so they must stay in
		// sync with its attribute names.
		configurationWorkingCopy.setAttribute("adapterName", adapterName);
		// Save the configuration
		return configurationWorkingCopy.doSave();
	}

	/**
	 * Scans every configuration of the type and keeps the last match rather than the first. It
	 * returns null for an empty array or no match. Missing attributes read as "", so they can
	 * never match non-empty names.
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
