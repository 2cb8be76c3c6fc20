/*
 * Gives the launch configuration dialog a single tab, a new
 * BuildApplicationLaunchConfigurationTab, whatever the launch mode.
 */
package com.ralsalor.studio.plugin.launch.build.apps;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class BuildApplicationLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		BuildApplicationLaunchConfigurationTab buildApplicationTab = new BuildApplicationLaunchConfigurationTab();
		// The base class keeps this array and passes dialog calls on to each tab in it.
		setTabs(new ILaunchConfigurationTab[] { buildApplicationTab });
	}
}
