/*
 * Launch shortcut that starts the environment build for the current selection. It hands selection
 * checks and launching to the inherited validateAndLaunchEnvironmentAction, passing the
 * build-environment configuration type id and the "Build" label. Validation and platform failures
 * are reported to the plugin console rather than propagated.
 */
package com.ralsalor.studio.plugin.launch.build.apps.envs;

import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.AbstractEnvironmentLaunchShortcut;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;

/**
 * Application environment build and deploy launch shortcut
 */
public class BuildEnvironmentLaunchShortcut extends AbstractEnvironmentLaunchShortcut {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildEnvironmentLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void launch(ISelection selection, String mode) {
		try {
			// The type id selects which launch configuration type, and so which delegate, handles
			// this launch.
			validateAndLaunchEnvironmentAction(
					selection,
					mode,
					"com.ralsalor.studio.plugin.launch.build.app.env.configurationType",
					"Build", false);
		}
		catch (BuildValidationException e) {
			// Both failure kinds end the action with only a console message, and nothing is thrown
			// back to the caller.
			logger.error("Cannot build environment: " + e.getMessage(), e);
		}
		catch (CoreException e) {
			logger.error("Cannot build environment: " + e.getMessage(), e);

		}
	}
}
