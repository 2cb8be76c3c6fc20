/*
 * Shows a project-and-adapter picker in the launch configuration dialog and copies the two
 * selections into the configuration's projectName and adapterName attributes. Loading a
 * configuration selects both saved values in the picker, while a flag stops performApply from
 * writing back during that step. Saving needs both names in the picker to be non-empty, and
 * validity needs both stored attributes to be non-empty.
 */
package com.ralsalor.studio.plugin.launch.deploy.adapters;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.ProjectAdapterComposite;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * The tab in a {@link ILaunchConfiguration} that specifies the project and the name of the adapter this configuration should deploy to the server
 */
public class DeployAdapterLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(DeployAdapterLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);

    private ProjectAdapterComposite composite;
    /**
     * True only while initializeFrom is pushing saved values into the composite, so selection
     * callbacks fired by that step do not overwrite the configuration with half-set values.
     */
    private boolean currentlyInitializingFromConfiguration = false;
    
    public void createControl(Composite parent) {
        // Each user pick of a project or adapter asks the dialog to refresh its buttons and
        // messages; the other two hooks do nothing.
        composite = new ProjectAdapterComposite(parent, SWT.NONE) {

            @Override
            public void adapterSelected(SelectionEvent e) {
                updateLaunchConfigurationDialog();
            }

            @Override
            public void postProjectSelected(SelectionEvent e) {
                updateLaunchConfigurationDialog();
            }

            @Override
            public void preProjectSelected(SelectionEvent e) {
            }

            @Override
            public void postAdapterComboUpdated() {
            }
        };
        setPageFocus();
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
    }
    
    public void initializeFrom(ILaunchConfiguration configuration) {
        currentlyInitializingFromConfiguration = true;
        try {
            initializeProjectFromConfiguration(configuration);
            initializeAdapterFromConfiguration(configuration);
        }
        catch (CoreException e) {
            logger.error(e);
        }
        // Cleared after both selections, so later user edits are applied to the configuration
        // again.
        currentlyInitializingFromConfiguration = false;
    }
    
    private void initializeProjectFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        // A missing attribute reads as an empty string, which is passed to the composite as is.
        String projectName = configuration.getAttribute("projectName", ""); //$NON-NLS-1$
        composite.selectProject(projectName);
    }
    
    private void initializeAdapterFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        String adapterName = configuration.getAttribute("adapterName", ""); //$NON-NLS-1$
        composite.selectAdapter(adapterName);
    }
    
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Both names are written even when empty; only initialization suppresses the write.
        if (!currentlyInitializingFromConfiguration) {
            configuration.setAttribute("projectName", composite.getProjectName());
            configuration.setAttribute("adapterName", composite.getAdapterName());
        }
    }
    
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        
    }

    public boolean canSave() {
        // Checks the live picker, whereas isValid checks the stored attributes of the
        // configuration.
        return !composite.getProjectName().isEmpty() && !composite.getAdapterName().isEmpty();
    }
    
    public boolean isValid(ILaunchConfiguration launchConfig) {
        try {
            // Both attributes must be present and non-empty; a CoreException while reading them is
            // logged and makes the configuration invalid.
            return !launchConfig.getAttribute("projectName", "").isEmpty()
                    && !launchConfig.getAttribute("adapterName", "").isEmpty();
        }
        catch (CoreException e) {
            logger.error(e);
            return false;
        }
    }

    public String getName() {
        return "Deploy Adapter Data";
    }

    private void setPageFocus() {
        composite.setFocusOnProjectCombo();
    }
    
}
