/*
 * Gives the Eclipse launch configuration dialog one tab, a new
 * RunXcodeProjectLaunchConfigurationTab, each time it asks for tabs.
 */
package com.ralsalor.studio.plugin.launch.xcodeProject;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class RunXcodeProjectLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		RunXcodeProjectLaunchConfigurationTab runXcodeProjectTab = new RunXcodeProjectLaunchConfigurationTab();
		// The mode argument is not checked, so every launch mode gets this same single-tab array.
		setTabs(new ILaunchConfigurationTab[] { runXcodeProjectTab });
	}
}
