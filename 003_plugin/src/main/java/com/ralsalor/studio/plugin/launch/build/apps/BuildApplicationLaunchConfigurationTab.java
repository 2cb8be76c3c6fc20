/*
 * Launch dialog tab for a build configuration. createControl builds a project and application
 * selection composite, and its selection callbacks ask the dialog to refresh, which re-runs
 * validation. canSave checks the composite's current selections while isValid checks the
 * attributes stored in a configuration. Both accept only when the project name and the application
 * name are non-empty. getComposite hands the composite to the superclass.
 */
package com.ralsalor.studio.plugin.launch.build.apps;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.AbstractProjectApplicationComposite;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.launch.AbstractApplicationLaunchConfigurationTab;
import com.ralsalor.studio.plugin.launch.LaunchConstants;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class BuildApplicationLaunchConfigurationTab extends AbstractApplicationLaunchConfigurationTab {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(BuildApplicationLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	// Tab composite
	protected AbstractProjectApplicationComposite composite;
	
	@Override
	public String getName() {
		return "Build Application Data";
	}
	
	@Override
	public boolean canSave(){
		return isConfigurationValid(composite.getProjectName(), composite.getResourceName());
	}
	
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		try {
			// Missing attributes default to "", which makes the configuration invalid; a
			// CoreException while reading also yields false.
			return isConfigurationValid(			
					launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_PROJECT_NAME, ""), 
					launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_APPLICATION_NAME, ""));
		} catch (CoreException e) {
			logger.error(e);
		}
		return false;
	}

	private boolean isConfigurationValid(String projectName, String applicationName) {
		return !projectName.isEmpty()&&!applicationName.isEmpty();
	}
	
	@Override
	public void createControl(Composite parent) {
		this.composite = new AbstractProjectApplicationComposite(parent, SWT.NONE) {
		
			@Override
			public void resourceSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();			
			}
			
			@Override
			public void postResourceComboUpdated() {
			}

			@Override
			public void postProjectSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();			
			}
		};
		setPageFocus();
		// Clears any error or message so a freshly built tab opens without one.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}
	
	@Override
	protected AbstractProjectResourceComposite getComposite() {
		return this.composite;
	}

	
	
	
	

}
