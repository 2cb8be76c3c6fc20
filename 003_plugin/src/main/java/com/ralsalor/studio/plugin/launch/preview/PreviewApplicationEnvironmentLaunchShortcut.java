/*
 * Launches the preview configuration type under the "Preview" label through the shared
 * environment-shortcut logic. Validation and core failures are written to the console instead of
 * propagating.
 */
package com.ralsalor.studio.plugin.launch.preview;

import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.AbstractEnvironmentLaunchShortcut;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;

public class PreviewApplicationEnvironmentLaunchShortcut extends AbstractEnvironmentLaunchShortcut {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(PreviewApplicationEnvironmentLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	/**
	 * Passed through as the force-create flag. It defaults to false and is protected, so a
	 * subclass can change it.
	 */
	protected boolean forceCreate = false;
	
	public void launch(ISelection selection, String mode) {
		try {
			validateAndLaunchEnvironmentAction(selection, mode, "com.ralsalor.studio.plugin.launch.preview.configurationType", "Preview", forceCreate);
		} catch (BuildValidationException e) {
			logger.error("Cannot preview environment: " + e.getMessage(), e);
		} catch (CoreException e) {
			logger.error("Cannot preview environment: " + e.getMessage(), e);
		}
	}
}
