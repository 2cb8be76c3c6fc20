/*
 * Runs a saved invoke configuration against the Ralsalor server. First, if the deployment tracker
 * reports the adapter as changed, it deploys the adapter through the inherited deployer. Next it
 * reads the parameters, procedure type, connect-as mode and timeout from the configuration. For
 * SQL statement procedures it merges the prepared statement into the JSON parameters. The options
 * are then packed into a BackendProcedureOptions, turned into an HTTP URL under /dev/invoke and
 * opened in a browser. Errors are logged, the console writer is closed and the launch is
 * terminated whatever the outcome.
 */
package com.ralsalor.studio.plugin.launch.invoke.dynamicProcedures;

import com.ibm.json.java.JSONObject;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.DynamicProcedureType;
import com.ralsalor.studio.plugin.builders.AdapterDeploymentTracker;
import com.ralsalor.studio.plugin.launch.deploy.adapters.DeployAdapterLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class InvokeDynamicProceduresLaunchConfigurationDelegate extends DeployAdapterLaunchConfigurationDelegate {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InvokeDynamicProceduresLaunchConfigurationDelegate.class, RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {

		// Three units of work: one at the start, one for skipping the deploy, and one when the
		// invocation finishes.
		monitor.beginTask("Invoke dynamic procedure on Ralsalor Server", 3);

		try {
			monitor.worked(1);
			monitor.subTask("Starting procedure invocation on Ralsalor Server");
			logger.info("Starting procedure invocation on Ralsalor Server");

			String serverHost = getServerHost(configuration);
			int serverPort = getServerPort(configuration);
			IProject project = getProject(configuration);
			String adapterName = configuration.getAttribute("adapterName", "");
			IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);
			// The adapter is redeployed only when the tracker reports it as needing deployment,
			// which keeps repeated invocations of an unchanged adapter fast.
			if (AdapterDeploymentTracker.deployNeeded(adapterName)) {
				adapterDeployer.validateAndDeploy(configuration, monitor, serverHost, serverPort, project, adapterName, adapterFolder);
			} else {
				monitor.worked(1);
				monitor.subTask("Not deploying adapter '" + adapterName + "' since it was not changed since last deployment");
				logger.info("Not deploying adapter '" + adapterName  + "' since it was not changed since last deployment");
			}

			// getParameters, getDynamicProcedureType and getPreparedStatement throw
			// RuntimeException on missing values. These land in the catch below, so a bad
			// configuration is logged and the browser is never opened.
			String parameters = getParameters(configuration);
			DynamicProcedureType dynamicProcedureType = getDynamicProcedureType(configuration);
			// When these attributes are absent, the connection defaults to "server" and the
			// timeout to 30.
			String connectAs = configuration.getAttribute("connectAs", "server");
			int procedureTimeout = configuration.getAttribute("timeout", 30);
			
			// Here the parameters must parse as a JSON object. For example, {"id":1} becomes
			// {"id":1,"preparedStatement":"select ..."} before it is written back into the
			// parameters string.
			if (dynamicProcedureType == DynamicProcedureType.SQL_STATEMENT) {
				
				// Add the prepared statement attribute if it's a SQL Statement procedure.
				JSONObject paramsJson = JSONObject.parse(parameters);
				paramsJson.put("preparedStatement", getPreparedStatement(configuration));
				parameters = paramsJson.toString();
			}
			
			BackendProcedureOptions.Builder builder = new BackendProcedureOptions.Builder(serverHost, serverPort, dynamicProcedureType, adapterName).parameters(parameters).connectAs(connectAs).procedureTimeout(procedureTimeout);
			BackendProcedureOptions options = new BackendProcedureOptions(builder);

			invokeDynamicProcedure(options, monitor);
		} catch (Exception e) {
			// Every exception is caught here, including the RuntimeExceptions from the attribute
			// getters, so the terminate and done calls below always run.
			logger.error(e);
		} finally {
			// Closing in finally releases the console writer on both success and failure.
			IOUtils.closeQuietly(RalsalorConsoleLogger.getRalsalorConsoleWriter());
		}
		terminateLaunch(launch);
		monitor.done();
	}

	private void invokeDynamicProcedure(BackendProcedureOptions options, IProgressMonitor monitor) throws Exception {

		logger.info("Invoking dyanmic procedure of adapter '" + options.adapterName + "'");
		logger.info("Server host: " + options.host);
		logger.info("Server port: " + options.port);
		logger.info("Parameters: " + options.parameters);

		URL url = createURL(options);

		launchUrlInBrowser(options.adapterName, url);

		monitor.worked(1);
		monitor.subTask("Dynamic procedure invocation finished");
		logger.success("Dynamic procedure invocation finished");
	}

	/**
	 * Only the parameters value is URL-encoded; the adapter name, connectAs and timeout are
	 * appended as they are. For example, parameters [1,"a"] become %5B1%2C%22a%22%5D. The port is
	 * passed explicitly to the URL constructor.
	 */
	private URL createURL(BackendProcedureOptions options) throws Exception {
		StringBuilder query = new StringBuilder();
		query.append("/dev/invoke" + options.dynamicProcedureType.testServletPath);
		query.append("?adapter=");
		query.append(options.adapterName);
		query.append("&parameters=");
		query.append(URLEncoder.encode(options.parameters, "UTF-8"));
		query.append("&connectAs=");
		query.append(options.connectAs);
		query.append("&timeout=");
		query.append(options.procedureTimeout);
		return new URL("http", options.host, options.port, query.toString());
	}

	/**
	 * An empty string is treated the same as a missing attribute.
	 */
	private String getPreparedStatement(ILaunchConfiguration configuration) throws CoreException {
		String statement = configuration.getAttribute("preparedStatement", "");
		if ("".equals(statement)) {
			throw new RuntimeException("Cannot invoke a SQL Statement Procedure without a prepared statement");
		}
		return statement;
	}

	/**
	 * The type is stored as its ordinal. A missing attribute reads as -1, and whenever fromOrdinal
	 * yields null the launch is refused.
	 */
	private DynamicProcedureType getDynamicProcedureType(ILaunchConfiguration configuration) throws CoreException {
		int dynamicProcedureTypeOrdinal = configuration.getAttribute("adapterType", -1);
		DynamicProcedureType dynamicProcedureType = DynamicProcedureType.fromOrdinal(dynamicProcedureTypeOrdinal);

		if (dynamicProcedureType == null) {
			throw new RuntimeException("Cannot invoke Backend Procedure without the Adapter Type");
		}

		return dynamicProcedureType;
	}

	/**
	 * This attribute holds the text entered in the procedure tab's parameters field.
	 */
	private String getParameters(ILaunchConfiguration configuration) throws CoreException {
		String parametersValues = configuration.getAttribute("jsFunctionParameters", "");
		if ("".equals(parametersValues)) {
			throw new RuntimeException("Cannot invoke a Backend Procedure without parameters");
		}

		return parametersValues;
	}

}
