package com.ralsalor.studio.plugin.launch.build.apps.inner.envs;

import com.ralsalor.studio.plugin.launch.build.apps.envs.BuildEnvironmentLaunchConfigurationTabGroup;

/**
 * Configurations group for build inner application environment.
 */
public class BuildInnerApplicationLaunchConfigurationTabGroup extends BuildEnvironmentLaunchConfigurationTabGroup {

}
