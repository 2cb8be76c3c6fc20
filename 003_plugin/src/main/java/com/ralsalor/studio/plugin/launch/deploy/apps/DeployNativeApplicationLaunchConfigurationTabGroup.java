/*
 * Gives the native API deploy launch dialog exactly one tab, a new
 * DeployNativeApplicationLaunchConfigurationTab created each time the dialog asks for tabs,
 * whatever the launch mode.
 */
package com.ralsalor.studio.plugin.launch.deploy.apps;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * TabGroup for creating configuration page
 */
public class DeployNativeApplicationLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		DeployNativeApplicationLaunchConfigurationTab deployApplicationTab = new DeployNativeApplicationLaunchConfigurationTab();

		setTabs(new ILaunchConfigurationTab[] { deployApplicationTab });
	}

}
