/*
 * Launch delegate that builds and deploys an application for one chosen environment. doLaunch
 * reads the project, application name, environment, and server host and port from the launch
 * configuration. It passes them, with the progress monitor, to the synchronous
 * WorkspaceApplicationBuilder call, then closes the monitor and terminates the launch.
 */
package com.ralsalor.studio.plugin.launch.build.apps.envs;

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
 * Application environment build and deploy launch configuration
 */
public class BuildEnvironmentLaunchConfigurationDelegate extends
		RalsalorServerLaunchConfigurationDelegate {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildEnvironmentLaunchConfigurationDelegate.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) {

		// The task totals one unit, and the single worked(1) call after a successful build
		// completes it.
		monitor.beginTask(
				"Building and deploying Ralsalor application environment", 1);

		try {

			IProject project = getProject(configuration);

			String applicationName = getApplicationName(configuration);

			Environment environment = getEnvironment(configuration);

			monitor.subTask("Starting build and deploy process");

			WorkspaceApplicationBuilder.buildAndDeployApplicationSynchronously(
					project, applicationName, environment, monitor,
					getServerHost(configuration), getServerPort(configuration));
			// This line runs only when the build call returns normally, so after an exception the
			// unit is never reported before done().
			monitor.worked(1);
		} catch (Exception e) {
			// Any Exception, including one from reading the project or environment, is logged and
			// swallowed so that the monitor and the launch are still closed below.
			logger.error(e);

		}
		monitor.done();

		// This runs after both success and a caught failure, so the launch does not stay active
		// once the work has ended.
		terminateLaunch(launch);
	}
}
