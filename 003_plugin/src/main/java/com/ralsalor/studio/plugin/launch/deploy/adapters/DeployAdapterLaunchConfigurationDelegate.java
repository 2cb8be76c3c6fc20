/*
 * Runs a deploy-adapter launch. It reads the server host and port, the project and the adapter
 * name from the launch configuration, then hands them to an AdapterDeployer, which validates the
 * adapter, builds its archive and sends it to the server. Any failure is logged rather than
 * rethrown, and the launch is still terminated and the monitor closed.
 */
package com.ralsalor.studio.plugin.launch.deploy.adapters;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This class is a launch configuration delegate for the functionality of
 * deploying adapters from the plugins' UI to the Ralsalor server.
 */
public class DeployAdapterLaunchConfigurationDelegate extends RalsalorServerLaunchConfigurationDelegate {

    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(DeployAdapterLaunchConfigurationDelegate.class, RalsalorLogger.MessagesBundles.PLUGIN);

    protected AdapterDeployer adapterDeployer = new AdapterDeployer();

    @Override
    public void doLaunch(ILaunchConfiguration configuration, String mode,
            ILaunch launch, IProgressMonitor monitor) throws CoreException {

        // Two units of work: one is marked just below and the other by the deployer only after a
        // successful deploy, so a failed run leaves the task half done.
        monitor.beginTask("Deploy adapter on Ralsalor Server", 2);

        try {
            monitor.worked(1);
            monitor.subTask("Starting adapter deployment on Ralsalor Server");

            logger.info("Starting adapter deployment on Ralsalor Server");

            String serverHost = getServerHost(configuration);
            int serverPort = getServerPort(configuration);
            IProject project = getProject(configuration);
            String adapterName = configuration.getAttribute("adapterName", ""); //$NON-NLS-1$
            IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);

            // Validation rereads adapterName from the configuration, so an empty name is rejected
            // there even though the folder was already looked up above.
            adapterDeployer.validateAndDeploy(configuration, monitor, serverHost, serverPort, project, adapterName,
                    adapterFolder);

        }
        catch (Exception e) {
            logger.error("Adapter deployment failed");
            logger.error(e.getMessage());
        } finally {
            // The shared console writer is closed after every launch, whether or not deployment
            // succeeded.
            IOUtils.closeQuietly(RalsalorConsoleLogger.getRalsalorConsoleWriter());
        }

        terminateLaunch(launch);
        monitor.done();
    }

    
}
