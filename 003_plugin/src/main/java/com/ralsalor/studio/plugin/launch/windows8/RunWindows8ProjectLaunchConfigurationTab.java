/*
 * Launch configuration tab that edits the project and the application or shell component of a
 * Visual Studio launch through one project/resource composite. initializeFrom loads the stored
 * names into the composite while a flag makes performApply do nothing, so the selections made
 * during loading are not written back. After loading, each project or resource selection asks the
 * dialog to refresh. canSave checks the composite's current values, whereas isValid checks the
 * stored attributes.
 */
package com.ralsalor.studio.plugin.launch.windows8;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class RunWindows8ProjectLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RunWindows8ProjectLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	private AbstractProjectResourceComposite composite;
	/**
	 * True only while initializeFrom is running; performApply checks it and skips writing.
	 */
	private boolean currentlyInitializingFromConfiguration = false;
	
	@Override
	public void createControl(Composite parent) {
	    // Project and resource selections refresh the dialog; updates of the resource combo need
	    // no action.
	    composite = new AbstractProjectResourceComposite(parent, SWT.NONE) {
			@Override
			public void postResourceComboUpdated() { }

			@Override
			public void postProjectSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}

			@Override
			public void resourceSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
	    };
	    
	    setPageFocus();
	    setErrorMessage(null);
	    setMessage(null);
	    setControl(composite);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		currentlyInitializingFromConfiguration = true;
		try {
			initializeProjectFromConfiguration(configuration);
			initializeApplicationFromConfiguration(configuration);
		} catch (CoreException e) {
			logger.error(e);
		}
		currentlyInitializingFromConfiguration = false;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// A shell component goes under "shellComponentName" and an application under
		// "applicationName", as the shortcut stores them; the other attribute is removed.
		// "environmentName" keeps its stored value.
		if (!currentlyInitializingFromConfiguration) {
			configuration.setAttribute("projectName", composite.getProjectName());
			boolean isShellComponent = composite.isShellComponentSelected();
			configuration.setAttribute("shellComponentName", isShellComponent ? composite.getResourceName() : null);
			configuration.setAttribute("applicationName", isShellComponent ? null : composite.getResourceName());
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {}

	@Override
	public boolean canSave() {
		// Both a project and a resource must be chosen in the composite; the shell-component
		// choice does not matter here.
		return !composite.getProjectName().isEmpty() && 
			   !composite.getResourceName().isEmpty();
	}

	/**
	 * A launch configuration is valid when both a project name and an
	 * application or shell component name are set.
	 * 
	 * @param launchConfig
	 *            the config to validate
	 * @return whether the specified launch configuration is valid
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		try {
			// Either name attribute satisfies the resource check, matching the one attribute that
			// performApply or the shortcut leaves set.
			return !launchConfig.getAttribute("projectName", "").isEmpty() &&
				   (!launchConfig.getAttribute("applicationName", "").isEmpty() ||
				    !launchConfig.getAttribute("shellComponentName", "").isEmpty());
		} catch (CoreException e) {
			logger.error(e);
			return false;
		}
	}

	@Override
	public String getName() {
		return "Run Visual Studio";
	}
	
	private void setPageFocus(){
		composite.setFocusOnProjectCombo();
	}
	
	private void initializeProjectFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		String projectName = configuration.getAttribute("projectName", "");
		composite.selectProject(projectName);
	}
	
	private void initializeApplicationFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		// applicationName takes precedence, and shellComponentName is used only when
		// applicationName is absent; for example, a configuration with only shellComponentName
		// "Shell" selects "Shell".
		String applicationName = configuration.getAttribute("applicationName", configuration.getAttribute("shellComponentName", ""));
		composite.selectResource(applicationName);
	}
}
