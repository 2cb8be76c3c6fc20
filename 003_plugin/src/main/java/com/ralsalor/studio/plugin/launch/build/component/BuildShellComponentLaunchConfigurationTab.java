/*
 * Launch configuration tab for choosing the project and Shell component that a Shell component
 * build uses. createControl installs a selector composite whose selection and combo-update hooks
 * all refresh the dialog, so validity is re-checked after every change. canSave checks the values
 * currently in the composite, while isValid checks the projectName and shellComponentName
 * attributes stored in a configuration. Both require the two names to be non-empty.
 */
package com.ralsalor.studio.plugin.launch.build.component;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.composites.AbstractProjectShellComponentComposite;
import com.ralsalor.studio.plugin.launch.AbstractShellComponentLaunchConfigurationTab;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class BuildShellComponentLaunchConfigurationTab extends AbstractShellComponentLaunchConfigurationTab {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildShellComponentLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);

	protected AbstractProjectShellComponentComposite composite;

	@Override
	public void createControl(Composite parent) {

		// In this anonymous subclass, each of the three hooks only calls
		// updateLaunchConfigurationDialog, which makes the dialog refresh its buttons and
		// messages.
		composite = new AbstractProjectShellComponentComposite(parent, SWT.NONE) {

			@Override
			public void postProjectSelected(SelectionEvent e) {
				BuildShellComponentLaunchConfigurationTab.this
						.updateLaunchConfigurationDialog();
			}

			@Override
			public void resourceSelected(SelectionEvent e) {
				BuildShellComponentLaunchConfigurationTab.this
						.updateLaunchConfigurationDialog();
			}

			@Override
			public void postResourceComboUpdated() {
				BuildShellComponentLaunchConfigurationTab.this
						.updateLaunchConfigurationDialog();
			}
		};

		setPageFocus();
		// The tab starts with no error and no message, and later validation decides what is shown.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);

	}

	@Override
	public String getName() {
		return "Build Shell component";
	}

	@Override
	public boolean canSave() {

		// This reads the live widget values, so the result can differ from isValid on a
		// configuration whose attributes have not been saved yet.
		return isConfigurationValid(composite.getProjectName(),
				composite.getResourceName());
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {

		try {
			// A missing attribute defaults to "", which isConfigurationValid treats as invalid.
			return isConfigurationValid(
					launchConfig.getAttribute("projectName", ""),
					launchConfig.getAttribute("shellComponentName", ""));
		} catch (CoreException e) {
			logger.error(e);

			// A configuration that cannot be read is reported as invalid rather than failing the
			// dialog.
			return false;
		}
	}

	private boolean isConfigurationValid(String projectName,
			String shellComponentName) {

		// For example, project "app" with component "" is rejected, and only two non-empty names
		// pass; neither name is checked against the workspace here.
		return !projectName.isEmpty() && !shellComponentName.isEmpty();
	}

	@Override
	protected AbstractProjectResourceComposite getComposite() {

		// This gives the abstract base class the composite created in createControl, and it stays
		// null until createControl has run.
		return composite;
	}
}
