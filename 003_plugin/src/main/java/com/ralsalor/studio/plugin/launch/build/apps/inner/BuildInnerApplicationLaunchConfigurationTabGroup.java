/*
 * Supplies the launch dialog with a single tab: an inner-application build tab, created new on
 * each call.
 */
package com.ralsalor.studio.plugin.launch.build.apps.inner;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Configurations group for build inner application.
 */
public class BuildInnerApplicationLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		BuildInnerApplicationLaunchConfigurationTab buildInnerApplicationTab = new BuildInnerApplicationLaunchConfigurationTab();

		// The dialog and mode arguments are never read, so every launch mode shows the same
		// single-tab layout.
		setTabs(new ILaunchConfigurationTab[] { buildInnerApplicationTab });
	}
}
