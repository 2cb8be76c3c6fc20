/*
 * Builds and deploys one application when a build configuration runs. It takes the project and
 * application name from the configuration and the server host and port from the plugin settings,
 * then hands them to WorkspaceApplicationBuilder.buildAndDeployApplication. Any exception,
 * including the getters' RuntimeExceptions, is only logged. The monitor is closed and the launch
 * terminated in every case, success or failure.
 */
package com.ralsalor.studio.plugin.launch.build.apps;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class BuildApplicationLaunchConfigurationDelegate  extends RalsalorServerLaunchConfigurationDelegate {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(BuildApplicationLaunchConfigurationDelegate.class, RalsalorLogger.MessagesBundles.PLUGIN);

	
	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) {
		// Total work of 1, reported by worked(1) only after the builder call returns normally.
		monitor.beginTask("Building and deploying Ralsalor application", 1);
		try {
			final IProject project = getProject(configuration);	
			final String applicationName = getApplicationName(configuration);
			
			// prepare for build and deploy
			monitor.subTask("Scheduling build and deploy process");
			String serverHost = getServerHost(configuration);
			int serverPort = getServerPort(configuration);
			WorkspaceApplicationBuilder.buildAndDeployApplication(project, applicationName, serverHost, serverPort);
			monitor.worked(1);
			
		} catch (Exception e) {
			// Catches everything, so an empty application name or a bad port ends as a log entry,
			// not as an error in the launch dialog.
			logger.error(e);
		}
		monitor.done();
		// Required here because the base class leaves termination to doLaunch; skipping it would
		// leave the launch showing as running.
		terminateLaunch(launch);
	}

}
