package com.ralsalor.studio.plugin.launch;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.composites.ProjectApplicationEnvironmentComposite;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Adds the "environmentName" attribute on top of the project and application ones, and requires
 * all three to be non-empty before saving.
 */
public abstract class AbstractEnvironmentLaunchConfigurationTab extends AbstractApplicationLaunchConfigurationTab{
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AbstractEnvironmentLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
	protected ProjectApplicationEnvironmentComposite composite;
	/**
	 * This flag is separate from the superclass flag; the superclass resets its own flag before
	 * this class selects the environment.
	 */
	private boolean currentlyInitializingFromConfiguration = false;

	/**
	 * Create the <strong>project</strong>, <strong>application</strong> and 
	 * <strong>environment</strong> selection/combination composite
	 */
	@Override
	public void createControl(final Composite parent) {

		composite = new ProjectApplicationEnvironmentComposite(parent, SWT.NONE){

			@Override
			public void postProjectSelected(SelectionEvent e) {
				// Each widget callback asks the dialog to refresh, which in turn reruns
				// performApply and the validity checks.
				AbstractEnvironmentLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}

			@Override
			public void postEnvironmentComboUpdated() {
				AbstractEnvironmentLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}

			@Override
			public void environmentSelected(SelectionEvent e) {
				AbstractEnvironmentLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}

			@Override
			public void resourceSelected(SelectionEvent e) {
				// A new application can change which environments exist, so the environment combo
				// is rebuilt before the dialog refreshes.
				updateEnvironmentNameCombo(); 
				postResourceComboUpdated();
			}

			@Override
			public void postResourceComboUpdated() {
				AbstractEnvironmentLaunchConfigurationTab.this.updateLaunchConfigurationDialog();			
			}
		};

		// The composite must be assigned before this call, because setPageFocus reaches the
		// composite through getComposite.
		setPageFocus();
		setErrorMessage(null);
		setMessage(null);

		setControl(composite);

	}

	/**
	 * Initialize the tab values from the launch configuration
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		currentlyInitializingFromConfiguration = true;
		// The project and application must be selected first, since the environment choices depend
		// on the selected application.
		super.initializeFrom(configuration);
		try {
			initializeApplicationEnvironmentFromConfiguration(configuration);
		} catch (CoreException e) {
			logger.error(e);
		}
		currentlyInitializingFromConfiguration = false;
	}

	/**
	 * Update the launch configuration based on the tab's values 
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// The superclass writes the project and application; it skips them only while its own flag
		// is set.
		super.performApply(configuration);
		if (!currentlyInitializingFromConfiguration){
			configuration.setAttribute("environmentName", composite.getEnvironmentName());
		}
	}


	/**
	 * Check whether this tab is valid for save, i.e. valid configuration is set 
	 */
	@Override
	public boolean canSave() {
		return isConfigurationValid(composite.getProjectName(), 
				composite.getResourceName(),
				composite.getEnvironmentName());
	}

	/**
	 * Check whether a launch configuration is valid, i.e. valid configuration is set
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		try{
			// A missing attribute reads as "", which fails the non-empty check, so incomplete
			// configurations are reported invalid.
			return isConfigurationValid(launchConfig.getAttribute("projectName", ""), 
					launchConfig.getAttribute("applicationName", ""), 
					launchConfig.getAttribute("environmentName", ""));
		}catch (CoreException e) {
			logger.error(e);
			return false;
		}
	}

	/**
	 * No implemention for the abstract  setDefaults method 
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {		
	}

	/**
	 * Check that the configuration of {project,app,env} is not empty
	 * 
	 * @param projectName The project name
	 * @param applicationName The application name
	 * @param applicationEnvironmentName The application environment name
	 * @return true if the configuration is valid
	 */
	private boolean isConfigurationValid(String projectName,
			String applicationName,
			String applicationEnvironmentName) {
		// A null argument would throw here; the callers pass "" defaults or composite values.
		return !(projectName.isEmpty() || 
				applicationName.isEmpty() || 
				applicationEnvironmentName.isEmpty());
	}

	/**
	 * Set the values from the configuration to the environment selection/combination 
	 * 
	 * @param configuration
	 * @throws CoreException
	 */
	private void initializeApplicationEnvironmentFromConfiguration(
			ILaunchConfiguration configuration) throws CoreException {
		String applicationEnvironmentName = configuration.getAttribute("environmentName", "");				
		composite.selectEnvironment(applicationEnvironmentName);		
	}

	@Override
	protected AbstractProjectResourceComposite getComposite() {
		return composite;
	}
}
