/*
 * Launch delegate that builds and deploys an inner application. doLaunch reads the project,
 * application name, and server host and port from the configuration and passes them to
 * WorkspaceApplicationBuilder.buildAndDeployApplication. Unlike the environment variants, that
 * call receives neither an environment nor the progress monitor. The monitor is closed and the
 * launch terminated whether the call returns or throws.
 */
package com.ralsalor.studio.plugin.launch.build.apps.inner;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.launch.build.apps.WorkspaceApplicationBuilder;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Inner application build and deploy launch configuration
 */
public class BuildInnerApplicationLaunchConfigurationDelegate extends
		RalsalorServerLaunchConfigurationDelegate {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildInnerApplicationLaunchConfigurationDelegate.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		// This is a one-unit task, and the unit is reported only if the builder call returns
		// without throwing.
		monitor.beginTask("Building Ralsalor inner application", 1);
		logger.info("Building Ralsalor inner application");

		try {
			IProject project = getProject(configuration);

			String applicationName = getApplicationName(configuration);

			monitor.subTask("Scheduling build and deploy process");

			String serverHost = getServerHost(configuration);
			int serverPort = getServerPort(configuration);

			// The monitor is not passed in, so no progress from inside the build appears on this
			// task.
			WorkspaceApplicationBuilder.buildAndDeployApplication(project,
					applicationName, serverHost, serverPort);

			monitor.worked(1);

		} catch (Exception e) {
			// Exceptions are logged and swallowed so that done() and terminateLaunch still run,
			// which means no CoreException escapes from inside the try block.
			logger.error(e);
		}

		monitor.done();

		// This ends the launch right after the builder call returns or fails.
		terminateLaunch(launch);
	}

}
