/*
 * Builds a native API from the project's apps/<applicationName> folder and deploys the result to a
 * server at a fixed host and port, as a workspace job that the launch delegate schedules. The job
 * asks NativeApplicationBuilderFactory for a builder on the folder's file-system location and runs
 * it to get the deployable file. It then passes that file to ApplicationDeployer. Any exception
 * from either step is logged and returned as an ERROR status instead of propagating.
 */
package com.ralsalor.studio.plugin.launch.deploy.apps;

import com.ralsalor.builder.nativeapp.NativeApplicationBuilder;
import com.ralsalor.builder.nativeapp.NativeApplicationBuilderFactory;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class for native API deployment
 *
 */
public class WorkspaceNativeApplicationDeployer extends WorkspaceJob {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(WorkspaceNativeApplicationDeployer.class, RalsalorLogger.MessagesBundles.PLUGIN);
	private final IProject project;
	private final String applicationName;
	private final String serverHost;
	private final int serverPort;

	/**
	 * Creates a job that builds the application and deploys it to the server specified by server host and port
	 */
	public WorkspaceNativeApplicationDeployer(IProject project, String applicationName, String serverHost, int serverPort) {
		super("Ralsalor application builder");

		// This check runs only when Java assertions are enabled.
		assert !StringUtils.isEmpty(applicationName) : "No application specified.";

		this.project = project;
		this.applicationName = applicationName;
		this.serverHost = serverHost;
		this.serverPort = serverPort;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) {
		try {
			// For application "api" this resolves to the project folder apps/api, and
			// getRawLocation gives its file-system path for the builder.
			IFolder folder = project.getFolder("apps").getFolder(applicationName);
			NativeApplicationBuilder builder = NativeApplicationBuilderFactory.get(folder.getRawLocation().toFile());

			logger.info("Building Ralsalor native API before deployment");

			File deployable = builder.build();

			logger.info("Ralsalor native API prepared for deployment");

			monitor.worked(1);

			logger.info("Deploying Ralsalor native API to Ralsalor Server");

			// Passing null for the environments selects the plain success message in
			// ApplicationDeployer.
			ApplicationDeployer.get().deployApplication(deployable, serverHost, serverPort, applicationName, null, monitor);

			logger.info("Ralsalor native API deployed to Ralsalor Server");

			// With the worked(1) after building and the one inside ApplicationDeployer, a
			// successful run reports three units on this monitor.
			monitor.worked(1);
		} catch (Exception e) {
			logger.error(e);
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Failed deploying application '" + applicationName + "'.", e);
		}

		return Status.OK_STATUS;
	}
}
