package com.ralsalor.studio.plugin.launch.preview;

import com.ralsalor.studio.plugin.launch.AbstractEnvironmentPreviewLaunchConfigurationTab;

/**
 * Run Configuration Launch tab for Preview Ralsalor Application Environment Data
 */
public class PreviewApplicationEnvironmentLaunchConfigurationTab extends AbstractEnvironmentPreviewLaunchConfigurationTab {

	@Override
	public String getName() {
		// Title shown for this tab in the run configuration dialog.
		return "Preview Application Environment Data";
	}

}
