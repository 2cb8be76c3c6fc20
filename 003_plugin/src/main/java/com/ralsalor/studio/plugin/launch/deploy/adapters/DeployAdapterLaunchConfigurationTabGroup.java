/*
 * Gives the Eclipse launch dialog a tab group containing just one deploy-adapter tab, whatever the
 * launch mode.
 */
package com.ralsalor.studio.plugin.launch.deploy.adapters;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class DeployAdapterLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
    	DeployAdapterLaunchConfigurationTab deployAdapterTab = new DeployAdapterLaunchConfigurationTab();
        // The base class forwards later dialog calls to each tab registered here.
        setTabs(new ILaunchConfigurationTab[]{deployAdapterTab});
    }
}
