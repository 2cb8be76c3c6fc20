/*
 * Provides the launch-configuration tab for native API deployment, built around a
 * project-and-application picker composite. Validity is judged in two places: canSave uses what is
 * currently selected in the composite, and isValid uses the "projectName" and "applicationName"
 * attributes stored in the configuration. Both require the two values to be non-empty. Project and
 * resource selections call updateLaunchConfigurationDialog so the dialog re-checks these rules.
 */
package com.ralsalor.studio.plugin.launch.deploy.apps;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.AbstractProjectNativeApplicationComposite;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.launch.AbstractApplicationLaunchConfigurationTab;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Class for creating Deploy Native API configuration tab
 */
public class DeployNativeApplicationLaunchConfigurationTab extends AbstractApplicationLaunchConfigurationTab {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(DeployNativeApplicationLaunchConfigurationTab.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	/**
	 * Assigned in createControl; canSave and getComposite read it, so they rely on createControl
	 * having run first.
	 */
	protected AbstractProjectNativeApplicationComposite composite;

	@Override
	public String getName() {
		return "Deploy Native API";
	}

	@Override
	public boolean canSave() {
		return isConfigurationValid(composite.getProjectName(), composite.getResourceName());
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		try {
			// Missing attributes default to "", so a configuration lacking either key is reported
			// invalid rather than failing.
			return isConfigurationValid(launchConfig.getAttribute("projectName", ""), launchConfig.getAttribute("applicationName", ""));
		} catch (CoreException e) {
			logger.error(e);
			return false;
		}
	}

	private boolean isConfigurationValid(String projectName, String applicationName) {
		return !projectName.isEmpty() && !applicationName.isEmpty();
	}

	@Override
	public void createControl(Composite parent) {
		composite = new AbstractProjectNativeApplicationComposite(parent, SWT.NONE) {
			@Override
			public void resourceSelected(SelectionEvent e) {
				DeployNativeApplicationLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}

			@Override
			public void postResourceComboUpdated() {

			}

			@Override
			public void postProjectSelected(SelectionEvent e) {
				DeployNativeApplicationLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}
		};
		setPageFocus();
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}

	@Override
	protected AbstractProjectResourceComposite getComposite() {
		return composite;
	}
}
