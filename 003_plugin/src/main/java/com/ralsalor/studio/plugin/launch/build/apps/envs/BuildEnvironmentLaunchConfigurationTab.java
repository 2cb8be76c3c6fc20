/*
 * Supplies the environment tab for build application launch configurations, inheriting the shared
 * environment tab behavior.
 */
package com.ralsalor.studio.plugin.launch.build.apps.envs;

import com.ralsalor.studio.plugin.launch.AbstractEnvironmentLaunchConfigurationTab;

public class BuildEnvironmentLaunchConfigurationTab extends AbstractEnvironmentLaunchConfigurationTab{
    @Override
    public String getName() {
        // The title shown on this tab in the launch dialog.
        return "Build Application Environment"; //$NON-NLS-1$
    }
}
