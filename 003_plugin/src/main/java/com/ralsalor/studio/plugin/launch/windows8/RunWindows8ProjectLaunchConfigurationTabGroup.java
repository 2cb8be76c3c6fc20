/*
 * Supplies the launch configuration dialog, in every mode, with a single tab: a new
 * RunWindows8ProjectLaunchConfigurationTab.
 */
package com.ralsalor.studio.plugin.launch.windows8;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class RunWindows8ProjectLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup{

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		
		final RunWindows8ProjectLaunchConfigurationTab runWindows8ProjectTab = new RunWindows8ProjectLaunchConfigurationTab();
		setTabs(new ILaunchConfigurationTab[] { runWindows8ProjectTab });
	}

}
