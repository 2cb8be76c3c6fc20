/*
 * Reuses the inherited application build tab unchanged, except for the name it reports to the
 * launch dialog.
 */
package com.ralsalor.studio.plugin.launch.build.apps.inner;

import com.ralsalor.studio.plugin.launch.build.apps.BuildApplicationLaunchConfigurationTab;

/**
 * Launch configuration tab for building an application.
 */
public class BuildInnerApplicationLaunchConfigurationTab extends BuildApplicationLaunchConfigurationTab {

	@Override
	public String getName() {
		return "Build Inner Application";
	}
}
