/*
 * Launch delegate that builds and deploys an inner application for a chosen environment. It reads
 * the project, application name, environment, and server host and port from the launch
 * configuration. It passes them, with the progress monitor, to the synchronous
 * WorkspaceApplicationBuilder call, then closes the monitor and terminates the launch.
 */
package com.ralsalor.studio.plugin.launch.build.apps.inner.envs;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.launch.build.apps.WorkspaceApplicationBuilder;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Inner application environment build and deploy launch configuration
 */
public class BuildInnerApplicationEnvironmentLaunchConfigurationDelegate extends
		RalsalorServerLaunchConfigurationDelegate {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildInnerApplicationEnvironmentLaunchConfigurationDelegate.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) {

		// The task has one unit in total, and worked(1) below completes it only on success.
		monitor.beginTask(
				"Building Ralsalor inner application environment", 1);

		try {

			IProject project = getProject(configuration);

			String applicationName = getApplicationName(configuration);

			Environment environment = getEnvironment(configuration);

			monitor.subTask("Starting build and deploy process");

			// The monitor is handed to the builder, and worked(1) is reached only after this call
			// returns.
			WorkspaceApplicationBuilder.buildAndDeployApplicationSynchronously(
					project, applicationName, environment, monitor,
					getServerHost(configuration), getServerPort(configuration));

			monitor.worked(1);
		} catch (Exception e) {
			// Every Exception is logged and swallowed, so a failure leaves the unit unreported but
			// still reaches done() and terminateLaunch.
			logger.error(e);

		}
		monitor.done();

		// Terminating here keeps a finished or failed build from leaving an active launch behind.
		terminateLaunch(launch);
	}

}
