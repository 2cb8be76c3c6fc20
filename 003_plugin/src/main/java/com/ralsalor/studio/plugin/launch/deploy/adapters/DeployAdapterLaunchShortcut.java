/*
 * Starts an adapter deployment directly from a selected adapter folder. It takes the adapter name
 * and its project, then reuses the first saved deploy-adapter configuration whose projectName and
 * adapterName match exactly. If none matches, it creates and saves a new one, and then launches it
 * in the requested mode. Only non-empty structured selections are handled, and editor launches do
 * nothing.
 */
package com.ralsalor.studio.plugin.launch.deploy.adapters;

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
import org.eclipse.ui.IEditorPart;

public class DeployAdapterLaunchShortcut implements ILaunchShortcut {
    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(DeployAdapterLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);

    public void launch(IEditorPart editor, String mode) {
    }

    public void launch(ISelection selection, String mode) {
        try {
            if (!selection.isEmpty() && selection instanceof StructuredSelection) {
                ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();

                // A null handler ends the launch with no action and no message.
                AdapterFolderHandler adapterFolderHandler = PluginUtils.getSelectedAdapterFolder(selection);
                if(adapterFolderHandler != null){
                    launchDeployAdapter(mode, launchManager, adapterFolderHandler);
                }

            }
        }
        catch (CoreException e) {
            // Errors from reading, saving or launching configurations are logged and not rethrown.
            logger.error(e);
        }
    }

    private void launchDeployAdapter(String mode, ILaunchManager launchManager, AdapterFolderHandler adapterFolderHandler) throws CoreException {
        String adapterName = adapterFolderHandler.getAdapterName();
        // The project name comes from the folder's owning project, the same value the tab stores
        // as projectName.
        String projectName = adapterFolderHandler.getFolder().getProject().getName();
        
        // Both the lookup and any new configuration use this one type id.
        ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.deploy.adapter.configurationType");
        
        ILaunchConfiguration configuration = findConfiguration(projectName, adapterName,
                launchManager.getLaunchConfigurations(configurationType));
        
        if (configuration == null) {
            configuration = createNewDeployAdapterConfiguration(launchManager, adapterName, projectName, configurationType);
        }
        
        DebugUITools.launch(configuration, mode);
    }

    private ILaunchConfiguration createNewDeployAdapterConfiguration(ILaunchManager launchManager, String adapterName,
            String projectName, ILaunchConfigurationType configurationType) throws CoreException {
        // For project P and adapter A the base name is "Deploy P - A"; the launch manager alters
        // it if that name is already taken.
        String configurationName = launchManager.generateUniqueLaunchConfigurationNameFrom("Deploy " + projectName+" - "+adapterName); //$NON-NLS-1$ //$NON-NLS-2$
        
        // A null container stores the configuration locally in the workspace rather than as a file
        // in a project.
        ILaunchConfigurationWorkingCopy configurationWorkingCopy = configurationType.newInstance(null, configurationName);
        
        configurationWorkingCopy.setAttribute("projectName", projectName);
        configurationWorkingCopy.setAttribute("adapterName", adapterName);
        
        // doSave persists the working copy and returns the saved configuration, so later shortcut
        // launches find it through findConfiguration.
        return configurationWorkingCopy.doSave();
    }
    
    private ILaunchConfiguration findConfiguration(String projectName, String adapterName, ILaunchConfiguration[] configurations) throws CoreException{
        ILaunchConfiguration configuration = null;

        // Returns the first configuration in array order with an exact, case-sensitive match on
        // both names, or null if none matches; missing attributes read as empty strings.
        for (ILaunchConfiguration currentConfig : configurations) {
            String projectNameAttribute = currentConfig.getAttribute("projectName", ""); //$NON-NLS-1$
            String adapterNameAttribute = currentConfig.getAttribute("adapterName", ""); //$NON-NLS-1$

            if (projectName.equals(projectNameAttribute)
                    && adapterName.equals(adapterNameAttribute)) {
                configuration = currentConfig;
                break;
            }
        }
        return configuration;
    }
}
