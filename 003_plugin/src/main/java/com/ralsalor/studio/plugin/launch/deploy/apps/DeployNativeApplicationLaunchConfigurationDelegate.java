/*
 * Runs a native API deploy launch by reading the project, application name, server host and port
 * from the launch configuration and scheduling a WorkspaceNativeApplicationDeployer job with them.
 * The launch's own monitor is closed and the launch terminated right after the job is scheduled,
 * so the build and upload continue in the background afterwards.
 */
package com.ralsalor.studio.plugin.launch.deploy.apps;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class DeployNativeApplicationLaunchConfigurationDelegate extends RalsalorServerLaunchConfigurationDelegate {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(DeployNativeApplicationLaunchConfigurationDelegate.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) {
		monitor.beginTask("Deploying Ralsalor native API", 1);
		try {
			monitor.subTask("Scheduling deploy process");

			IProject project = getProject(configuration);
			String applicationName = getApplicationName(configuration);
			String serverHost = getServerHost(configuration);
			int serverPort = getServerPort(configuration);

			WorkspaceNativeApplicationDeployer deployer = new WorkspaceNativeApplicationDeployer(project, applicationName, serverHost, serverPort);

			deployer.schedule();

		} catch (Exception e) {
			// A failure while reading the configuration is only logged, and control still falls
			// through to close the monitor and terminate the launch.
			logger.error(e);
		}

		monitor.done();
		terminateLaunch(launch);
	}

}
