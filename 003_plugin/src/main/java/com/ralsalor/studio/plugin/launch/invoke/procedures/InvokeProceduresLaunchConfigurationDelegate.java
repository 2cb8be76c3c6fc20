/*
 * Runs an adapter procedure on the server by opening a URL in a browser. It reads host, port,
 * project, adapter, procedure name and parameters from the launch configuration. It redeploys the
 * adapter first only when AdapterDeploymentTracker reports it changed. It then builds a
 * /dev/invoke HTTP URL and opens it. Any exception is logged, and the launch is terminated and the
 * monitor finished whether or not invocation succeeded.
 */
package com.ralsalor.studio.plugin.launch.invoke.procedures;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.builders.AdapterDeploymentTracker;
import com.ralsalor.studio.plugin.launch.deploy.adapters.DeployAdapterLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Display;

public class InvokeProceduresLaunchConfigurationDelegate extends DeployAdapterLaunchConfigurationDelegate {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InvokeProceduresLaunchConfigurationDelegate.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Three units: one on start, one for the deploy-or-skip step, one after the URL is opened.
		monitor.beginTask("Invoke procedure on Ralsalor Server", 3);
		try {
			monitor.worked(1);
			monitor.subTask("Starting procedure invocation on Ralsalor Server");
			logger.info("Starting procedure invocation on Ralsalor Server");
			String serverHost = getServerHost(configuration);
			int serverPort = getServerPort(configuration);

			IProject project = getProject(configuration);
			String adapterName = configuration.getAttribute("adapterName", "");
			IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);
			
			// Deployment is handed to the inherited adapterDeployer with the same server and
			// monitor.
			if (AdapterDeploymentTracker.deployNeeded(adapterName)) {
				adapterDeployer.validateAndDeploy(configuration, monitor, serverHost, serverPort, project, adapterName, adapterFolder);
			} else {
				// The skip branch still advances the monitor one unit, keeping the count toward
				// the three-unit total.
				monitor.worked(1);
				monitor.subTask("Not deploying adapter '" + adapterName + "' since it was not changed since last deployment");
				logger.info("Not deploying adapter '" + adapterName + "' since it was not changed since last deployment");
			}
			
			// Read only after the deploy step, so a missing procedure name is reported after any
			// redeploy has already run.
			String procedureName = getProcedureName(configuration);
			
			String parameters = getParameters(configuration);
			
			invokeProcedure(serverHost, serverPort, adapterName, procedureName, parameters, monitor);
		} catch (Exception e) {
			// Catches everything, including the RuntimeException from getProcedureName, and logs
			// only the message, not the stack trace.
			logger.error("Procedure invocation failed:" + e.getMessage());
		} finally {
			RalsalorConsoleLogger.close();
		}
		
		// Reached on both success and failure, since every exception is caught above.
		terminateLaunch(launch);
		monitor.done();
	}
	
	private void invokeProcedure(final String serverHost, final int serverPort, String adapterName, String procedureName, String parameters, IProgressMonitor monitor) throws Exception {
		logger.info("Invoking procedure: '" + procedureName + "' of adapter '" + adapterName + "'");
		logger.info("Server host: " + serverHost);
		logger.info("Server port: " + serverPort);
		logger.info("Parameters: " + parameters);
		
		final URL url = createURL(serverHost, serverPort, adapterName, procedureName, parameters);
		// SWT work must run on the display thread. asyncExec queues it and returns immediately, so
		// "finished" can be logged before the browser actually opens.
		if (Display.getDefault().getThread() != Thread.currentThread()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					doLaunchUrlInBrowser(null, url);
				}
			});
		} else {
			doLaunchUrlInBrowser(null, url);
		}
		monitor.worked(1);
		monitor.subTask("Procedure invocation finished");
		logger.success("Procedure invocation finished");
	}
	
	private URL createURL(String serverHost, int serverPort, String adapterName, String procedureName, String parameters) throws Exception {
		StringBuilder query = new StringBuilder();
		query.append("/dev/invoke");
		query.append("?adapter=");
		query.append(adapterName);
		query.append("&procedure=");
		query.append(procedureName);
		// On the doLaunch path getParameters yields at least "[]", so the parameters argument is
		// always appended there.
		if (!parameters.isEmpty()) {
			query.append("&parameters=");
			query.append(URLEncoder.encode(parameters, "UTF-8"));
		}
		return new URL("http", serverHost, serverPort, query.toString());
	}
	
	private String getParameters(ILaunchConfiguration configuration) throws Exception {
        String parametersValues = configuration.getAttribute("jsFunctionParameters", "");
		
        // Wraps the raw attribute text as a JSON-style array without checking it. For example `1,
        // "x"` becomes `[1, "x"]`, and an unset attribute becomes "[]".
        return "[" + parametersValues + "]";
	}
	
	private String getProcedureName(ILaunchConfiguration configuration) throws CoreException {
		String procedureName = configuration.getAttribute("procedureName", "");
		// A missing attribute defaults to "", so both unset and blank names raise here.
		if (procedureName.isEmpty()) {
			throw new RuntimeException("No Procedure name specified");
		}
		return procedureName;
	}
	
}
