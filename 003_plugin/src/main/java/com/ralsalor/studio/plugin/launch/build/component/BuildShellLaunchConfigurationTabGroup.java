/*
 * Gives the launch dialog one shell component build tab, created new on each call whatever the
 * launch mode.
 */
package com.ralsalor.studio.plugin.launch.build.component;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class BuildShellLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {

		// This tab class is not imported, so it resolves from this same package.
		BuildShellComponentLaunchConfigurationTab buildShellComponentTab = new BuildShellComponentLaunchConfigurationTab();

		setTabs(new ILaunchConfigurationTab[] { buildShellComponentTab });
	}
}
