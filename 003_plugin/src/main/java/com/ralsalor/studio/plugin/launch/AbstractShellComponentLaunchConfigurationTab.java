package com.ralsalor.studio.plugin.launch;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

/**
 * Like the application tab, but the resource is stored under "shellComponentName".
 */
public abstract class AbstractShellComponentLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AbstractShellComponentLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
	/**
	 * Set during initializeFrom so widget events caused by selection do not write back into the
	 * configuration.
	 */
	private boolean currentlyInitializingFromConfiguration = false;
    /**
     * Initialize the tab values from the launch configuration
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        currentlyInitializingFromConfiguration = true;
        try {
            initializeProjectFromConfiguration(configuration);
            initializeShellComponentFromConfiguration(configuration);

        } catch (CoreException e) {
            logger.error(e);
        }
        // Not reset in a finally block; an unchecked exception during initialization leaves
        // performApply disabled.
        currentlyInitializingFromConfiguration = false;

    }

    /**
     * Update the launch configuration based on the tab's values 
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
    	if (!currentlyInitializingFromConfiguration){
    		configuration.setAttribute("projectName", getComposite().getProjectName());
    		// The key must match the one read in initializeShellComponentFromConfiguration.
    		configuration.setAttribute("shellComponentName", getComposite().getResourceName());
    	}
    }

    @Override
    public String getName() {
        // Returns null, so subclasses must override this to give the tab a name.
        return null;
    }

	/**
     * Set the values from the configuration to the project selection/combination
     * 
     * @param configuration
     * @throws CoreException
     */
    private void initializeProjectFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
    	String projectName = configuration.getAttribute("projectName", "");
        getComposite().selectProject(projectName);
        
    }

    /**
     * Set the values from the configuration to the shell component selection/combination
     * 
     * @param configuration
     * @throws CoreException
     */
    private void initializeShellComponentFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
    	// A missing attribute yields "", which is passed to the composite as the name to select.
    	String preselectedShellComponent = configuration.getAttribute("shellComponentName", "");
    	getComposite().selectResource(preselectedShellComponent);
    }

    protected void setPageFocus(){
        getComposite().setFocusOnProjectCombo();
    }
    
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }
    
    /**
	 * Get the <strong>project</strong> and <strong>shell component</strong> selection/combination
	 * 
	 * @return the composite which displays the project and shell component selection/combination
	 */
	protected abstract AbstractProjectResourceComposite getComposite();
}
