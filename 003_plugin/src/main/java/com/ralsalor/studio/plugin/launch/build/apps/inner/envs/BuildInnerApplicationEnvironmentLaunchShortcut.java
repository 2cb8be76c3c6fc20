/*
 * Launch shortcut for the inner-application environment build. It passes the selection, the mode,
 * the inner-environment configuration type id and the "Build" label to the inherited
 * validateAndLaunchEnvironmentAction. Any BuildValidationException or CoreException is logged to
 * the plugin console.
 */
package com.ralsalor.studio.plugin.launch.build.apps.inner.envs;

import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.AbstractEnvironmentLaunchShortcut;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;

/**
 * Inner application environment build and deploy launch shortcut
 */
public class BuildInnerApplicationEnvironmentLaunchShortcut extends
		AbstractEnvironmentLaunchShortcut {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildInnerApplicationEnvironmentLaunchShortcut.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void launch(ISelection selection, String mode) {
		try {
			// This type id differs from the plain environment shortcut's only by its inner
			// segment, and that segment routes the launch to the inner-application environment
			// configurations.
			validateAndLaunchEnvironmentAction(
					selection,
					mode,
					"com.ralsalor.studio.plugin.launch.build.app.inner.env.configurationType",
					"Build", false);
		}
		catch (BuildValidationException e) {
			// Validation failures are logged with their message and are not propagated.
			logger.error("Cannot build environment: " + e.getMessage(), e);
		}
		catch (CoreException e) {
			logger.error("Cannot build environment: " + e.getMessage(), e);

		}
	}
}
