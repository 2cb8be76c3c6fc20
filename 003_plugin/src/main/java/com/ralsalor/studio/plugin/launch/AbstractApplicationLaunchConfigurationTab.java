package com.ralsalor.studio.plugin.launch;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

/**
 * Base tab for launch configurations keyed by the "projectName" and "applicationName" attributes;
 * subclasses supply the composite that holds both selections.
 */
public abstract class AbstractApplicationLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AbstractApplicationLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
	/**
	 * Set while initializeFrom pushes stored values into the widgets, so performApply does not
	 * write half-initialized widget state back into the configuration.
	 */
	private boolean currentlyInitializingFromConfiguration = false;

	@Override
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {

	}

	@Override
	public void deactivated(ILaunchConfigurationWorkingCopy workingCopy) {

	}

	/**
	 * Initialize the tab values from the launch configuration
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Selecting the project and resource may fire widget events that reach performApply; the
		// flag makes those calls no-ops.
		currentlyInitializingFromConfiguration = true;
		try {
			initializeProjectFromConfiguration(configuration);
			initializeApplicationFromConfiguration(configuration);

		} catch (CoreException e) {
			logger.error(e);
		}
		// Not in a finally block, so an unchecked exception from the composite leaves the flag set
		// and blocks every later performApply.
		currentlyInitializingFromConfiguration = false;

	}

	/**
	 * Update the launch configuration based on the tab's values 
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		if (!currentlyInitializingFromConfiguration){
			// The attribute keys must match the ones read in initializeFrom and in the launch
			// shortcut's lookup.
			configuration.setAttribute("projectName", getComposite().getProjectName());
			configuration.setAttribute("applicationName", getComposite().getResourceName());
		}
	}

	/**
	 * Set the values from the configuration to the project selection/combination
	 * 
	 * @param configuration
	 * @throws CoreException
	 */
	private void initializeProjectFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		// A missing attribute yields "", so the composite receives an empty name, never null.
		String projectName = configuration.getAttribute("projectName", "");			
		getComposite().selectProject(projectName);
	}

	/**
	 * Set the values from the configuration to the application selection/combination
	 * 
	 * @param configuration
	 * @throws CoreException
	 */
	private void initializeApplicationFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		String applicationName = configuration.getAttribute("applicationName", "");			
		getComposite().selectResource(applicationName);
	}

	protected void setPageFocus(){
		getComposite().setFocusOnProjectCombo();
	}

	/**
	 * No defaults for this configuration
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	/**
	 * Get the <strong>project</strong> and <strong>application</strong> selection/combination
	 * 
	 * @return the composite which displays the project and application selection/combination
	 */
	protected abstract AbstractProjectResourceComposite getComposite();

}
