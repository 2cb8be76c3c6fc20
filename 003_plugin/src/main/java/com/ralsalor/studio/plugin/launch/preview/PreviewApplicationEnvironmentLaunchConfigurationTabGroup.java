/*
 * Builds the tab set that the launch configuration dialog shows for this configuration type: a
 * single preview application environment tab, created the same way for every launch mode.
 */
package com.ralsalor.studio.plugin.launch.preview;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * This LaunchConfigurationTabGroup contains the Preview Ralsalor Application Environment Data
 * tab
 */
public class PreviewApplicationEnvironmentLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// A new tab instance is created on each call, so no tab state is shared between dialogs.
		PreviewApplicationEnvironmentLaunchConfigurationTab previewApplicationEnvironmentTab = new PreviewApplicationEnvironmentLaunchConfigurationTab();
		// The one-element array means the dialog shows only this tab.
		setTabs(new ILaunchConfigurationTab[] { previewApplicationEnvironmentTab });
	}

}
