/*
 * Gives the Eclipse launch configuration dialog one tab, an InvokeProcedureLaunchConfigurationTab,
 * for these launch configurations.
 */
package com.ralsalor.studio.plugin.launch.invoke.procedures;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class InvokeProcedureLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The mode argument is not read, so every launch mode shows this same single tab.
		setTabs(new ILaunchConfigurationTab[]{new InvokeProcedureLaunchConfigurationTab()});
	}

}
