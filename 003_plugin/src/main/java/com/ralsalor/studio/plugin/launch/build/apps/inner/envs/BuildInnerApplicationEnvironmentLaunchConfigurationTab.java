/*
 * Reuses the inherited environment build tab unchanged, except for the name that appears as its
 * title in the dialog.
 */
package com.ralsalor.studio.plugin.launch.build.apps.inner.envs;

import com.ralsalor.studio.plugin.launch.build.apps.envs.BuildEnvironmentLaunchConfigurationTab;

/**
 * Build launch configuration tab for inner application environments
 */
public class BuildInnerApplicationEnvironmentLaunchConfigurationTab extends BuildEnvironmentLaunchConfigurationTab {

	@Override
	public String getName() {
		return "Build Inner Application Environment";
	}
}
