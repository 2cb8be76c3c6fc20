/*
 * Replaces the environment tab group's tab creation without calling the parent's version, so the
 * dialog gets only the inner-application environment tab.
 */
package com.ralsalor.studio.plugin.launch.build.apps.inner.envs;

import com.ralsalor.studio.plugin.launch.build.apps.envs.BuildEnvironmentLaunchConfigurationTabGroup;

import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Configurations group for build inner application environment.
 */
public class BuildInnerApplicationLaunchConfigurationTabGroup extends BuildEnvironmentLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// A new tab instance is built on each call, and the mode is not consulted.
		setTabs(new ILaunchConfigurationTab[] { new BuildInnerApplicationEnvironmentLaunchConfigurationTab() });
	}
}
