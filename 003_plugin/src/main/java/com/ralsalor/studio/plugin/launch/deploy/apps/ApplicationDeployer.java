/*
 * Sends a built application file to a server through a Client and turns the returned Status into
 * either an ApplicationDeploymentException or console log lines. Both public deployApplication
 * overloads set the monitor sub-task and build a Client from their own address inputs. Each then
 * hands off to doDeployApp, which does the upload, reports one unit of work and interprets the
 * result. The single shared instance holds no mutable state of its own.
 */
package com.ralsalor.studio.plugin.launch.deploy.apps;

import com.ralsalor.common.lang.ApplicationDeploymentException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.status.Status;
import com.ralsalor.server.ws.client.Client;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class for application deployment
 */
public class ApplicationDeployer {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(ApplicationDeployer.class, RalsalorLogger.MessagesBundles.PLUGIN);

	/**
	 * Created eagerly when the class loads; the private constructor leaves get() as the only way
	 * to obtain it.
	 */
	private static ApplicationDeployer singleton = new ApplicationDeployer();

	public static ApplicationDeployer get() {
		return singleton;
	}

	private ApplicationDeployer() {
	}

	/**
	 * Deploys application to server specified by console URL
	 */
	public void deployApplication(File deployable, URL consoleURL, String applicationName, String envsString, IProgressMonitor monitor) throws ApplicationDeploymentException {

		monitor.subTask("Deploying application to Ralsalor Server");

		String path = consoleURL.getPath();

		// Precondition: the console URL path must contain "/console", or substring throws.
		// Everything before it becomes the server context, e.g. "/ralsalor/console" gives
		// "/ralsalor".
		int index = path.indexOf("/console");

		String context = path.substring(0, index);
		String host = consoleURL.getHost();
		int port = consoleURL.getPort();
		String protocol = consoleURL.getProtocol();

		Client deployClient = new Client(host, port, protocol, null, context);

		doDeployApp(deployable, applicationName, envsString, monitor, deployClient);
	}

	/**
	 * Deploys application using the given client and reports the resulting status
	 */
	private void doDeployApp(File deployable, String applicationName, String envsString, IProgressMonitor monitor, Client deployClient)
			throws ApplicationDeploymentException {
		Status status = deployClient.deployApplication(deployable);

		// One unit is reported as soon as the call returns and before the status is inspected, so
		// a failed deploy still advances the monitor.
		monitor.worked(1);

		if (status.isError()) {
			String message = status.getMessage();
			// Connection-failure and unknown-host codes get a fixed hint in place of the server's
			// text; any other error keeps the server's own message.
			if (status.getCode().equals("connection.failure") || status.getCode().equals("unknown.host")) {
				message = "Please verify that the Ralsalor Server is up and accessible.";
			}

			throw new ApplicationDeploymentException(message);
		}

		// Only WARNING and INFO children are logged; children of any other severity are skipped.
		for (Status childStatus : status.getChildren()) {
			if (childStatus.getSeverity() == Status.Severity.WARNING) {
				logger.warn("WARNING: " + childStatus.getMessage());
			} else if (childStatus.getSeverity() == Status.Severity.INFO) {
				logger.info(childStatus.getMessage());
			}

		}

		// A null envsString, as WorkspaceNativeApplicationDeployer passes, gives the plain success
		// line without an environment suffix.
		if (envsString == null) {
			logger.success("Application '" + applicationName + "' deployed successfully.");
		} else {
			logger.success("Application '" + applicationName + "' deployed successfully with " + envsString);
		}
	}

	/**
	 * Deploys application to server specified by server host and port
	 */
	public void deployApplication(File deployable, String serverHost, int serverPort, String applicationName, String envsString, IProgressMonitor monitor)
			throws ApplicationDeploymentException {
		monitor.subTask("Deploying application to Ralsalor Server");
		Client deployClient = new Client(serverHost, serverPort);
		doDeployApp(deployable, applicationName, envsString, monitor, deployClient);
	}

}
