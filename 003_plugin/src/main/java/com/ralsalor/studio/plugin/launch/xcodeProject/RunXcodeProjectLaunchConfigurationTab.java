/*
 * Launch configuration tab where the user picks a project and either an application or a shell
 * component for the Xcode run. Selection events from the composite refresh the dialog.
 * initializeFrom loads the stored names into the composite, and performApply writes them back. A
 * flag set while loading stops performApply from writing half-populated values. The
 * "environmentName" attribute is neither shown nor changed here.
 */
package com.ralsalor.studio.plugin.launch.xcodeProject;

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

public class RunXcodeProjectLaunchConfigurationTab extends AbstractLaunchConfigurationTab {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RunXcodeProjectLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);

	private AbstractProjectResourceComposite composite;
	/**
	 * True only while initializeFrom is selecting values in the composite, whose selection
	 * callbacks can trigger an apply.
	 */
	private boolean currentlyInitializingFromConfiguration = false;

	public void createControl(Composite parent) {
		
		// Project and resource selections both ask the dialog to refresh, so validity and the
		// apply of this tab follow the user's choice.
		composite = new AbstractProjectResourceComposite(parent, SWT.NONE) {
			@Override
			public void postProjectSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
			@Override
			public void resourceSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
			@Override
			public void postResourceComboUpdated() {
			}
			
		};
		
		// Focus is set on the project combo once the composite exists; setControl registers the
		// composite as this tab's page.
		setPageFocus();
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}
	
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		
		// Set before selecting values, so the dialog updates caused by selectProject and
		// selectResource do not overwrite the stored attributes.
		currentlyInitializingFromConfiguration = true;
		try {					
			initializeProjectFromConfiguration(configuration);
			initializeApplicationFromConfiguration(configuration);
		} catch (CoreException e) {
			logger.error(e);
		}
		// Also reset after a CoreException, because the catch only logs it.
		currentlyInitializingFromConfiguration = false;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		if (currentlyInitializingFromConfiguration) {
			return;
		}
		// The project name is always written, even when it is empty; canSave and isValid reject an
		// empty project.
		configuration.setAttribute("projectName", composite.getProjectName());
		// A shell component goes under "shellComponentName" and an application under
		// "applicationName", as the shortcut stores them; the other attribute is removed.
		boolean isShellComponent = composite.isShellComponentSelected();
		configuration.setAttribute("shellComponentName", isShellComponent ? composite.getResourceName() : null);
		configuration.setAttribute("applicationName", isShellComponent ? null : composite.getResourceName());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public boolean canSave() {
		// Both the project and the resource must be chosen before the configuration can be saved.
		return !composite.getProjectName().isEmpty() && !composite.getResourceName().isEmpty();
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		try {
			// A shell component configuration has only "shellComponentName".
			return !launchConfig.getAttribute("projectName", "").isEmpty() 
					&& (!launchConfig.getAttribute("applicationName", "").isEmpty()
							|| !launchConfig.getAttribute("shellComponentName", "").isEmpty());
		} catch (CoreException e) {
			logger.error(e);
			// If an attribute cannot be read, the configuration is treated as invalid.
			return false;
		}
	}

	@Override
	public String getName() {
		return "Run Xcode";
	}
	
	private void initializeProjectFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		String projectName = configuration.getAttribute("projectName", "");
		composite.selectProject(projectName);
	}
	
	private void initializeApplicationFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		// The application name takes precedence; the shell component name is the fallback, and
		// then "". Because only one of the two is stored, whichever exists is selected.
		String applicationName = configuration.getAttribute("applicationName", configuration.getAttribute("shellComponentName", ""));
		composite.selectResource(applicationName);
	}

	private void setPageFocus() {
		composite.setFocusOnProjectCombo();
	}
	
}
