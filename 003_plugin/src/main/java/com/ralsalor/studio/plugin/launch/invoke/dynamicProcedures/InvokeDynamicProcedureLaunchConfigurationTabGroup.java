/*
 * Gives the launch configuration dialog for invoking a dynamic procedure exactly one tab, the same
 * tab for every launch mode.
 */
package com.ralsalor.studio.plugin.launch.invoke.dynamicProcedures;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class InvokeDynamicProcedureLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new InvokeDynamicProcedureLaunchConfigurationTab() });
	}

}
