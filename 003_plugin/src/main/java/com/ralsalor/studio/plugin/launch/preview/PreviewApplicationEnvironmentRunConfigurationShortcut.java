package com.ralsalor.studio.plugin.launch.preview;

/**
 * This class is used to add a new Preview Application Environment Run
 * Configuration into the list of run configurations
 * 
 */
public class PreviewApplicationEnvironmentRunConfigurationShortcut extends PreviewApplicationEnvironmentLaunchShortcut {
	/**
	 * Same launch as the parent shortcut, but with forceCreate set to true.
	 */
	public PreviewApplicationEnvironmentRunConfigurationShortcut() {
		this.forceCreate = true;
	}
}
