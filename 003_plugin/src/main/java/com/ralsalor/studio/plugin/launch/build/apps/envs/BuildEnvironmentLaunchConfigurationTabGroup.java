/*
 * Builds the tab set for the build application launch configuration dialog, which holds a single
 * build environment tab.
 */
package com.ralsalor.studio.plugin.launch.build.apps.envs;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class BuildEnvironmentLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
     */
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        // Dialog and mode go unused, so every launch mode shows the same tab.
        BuildEnvironmentLaunchConfigurationTab buildEnvTab = new BuildEnvironmentLaunchConfigurationTab();
        ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { buildEnvTab };
        // setTabs stores the array so the inherited group methods can reach this tab.
        setTabs(tabs);
    }

}
