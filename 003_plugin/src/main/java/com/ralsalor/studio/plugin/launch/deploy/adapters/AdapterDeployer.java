package com.ralsalor.studio.plugin.launch.deploy.adapters;

import com.ralsalor.ant.builders.AdapterBuilderTask;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.server.ws.client.Client;
import com.ralsalor.server.ws.client.DeployResponse;
import com.ralsalor.server.ws.client.LeveledMessage;
import com.ralsalor.studio.plugin.builders.AdapterDeploymentTracker;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterXMLFileHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;

import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Provides methods to deploy an adapter
 */
public class AdapterDeployer {
    
    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AdapterDeployer.class, RalsalorLogger.MessagesBundles.PLUGIN);
    
    /**
     * Validates and deploys the given adapter which exists in the given project
     *
     * @param configuration the launch configuration for the deployment
     * @param monitor       the progress monitor (for the UI)
     * @param serverHost    the server's host
     * @param serverPort    the server's port
     * @param project       the project that contains the adapter
     * @param adapterName   the adapter's name
     * @param adapterFolder the adapter's folder
     * @throws CoreException
     */
    public void validateAndDeploy(ILaunchConfiguration configuration,
            IProgressMonitor monitor, String serverHost, int serverPort, IProject project, String adapterName,
            IFolder adapterFolder) throws CoreException, Exception {
        
        // Validation runs before the build, so a missing adapter, problem markers or a missing
        // adapter XML file stop the launch before any zip is produced or sent.
        validateAdapter(configuration, project);
        
        File zippedAdapter = getAdapterZipFile(adapterFolder, project);
        
        deployAdapter(serverHost, serverPort, zippedAdapter, adapterName, monitor, adapterFolder.getLocation().toOSString());
    }
    
    /**
     * Deploys the given adapter which exists in the given project
     *
     * @param monitor       the progress monitor (for the UI)
     * @param consoleURL    the server's console URL
     * @param project       the project that contains the adapter
     * @param adapterName   the adapter's name
     * @param adapterFolder the adapter's folder
     * @throws CoreException
     */
    public void deploy(IProgressMonitor monitor, URL consoleURL, IProject project, String adapterName,
            IFolder adapterFolder) throws CoreException, Exception {
        
        // Unlike validateAndDeploy, no validation runs here, so an adapter with problem markers is
        // still built and sent.
        File zippedAdapter = getAdapterZipFile(adapterFolder, project);
        
        deployAdapter(consoleURL, zippedAdapter, adapterName, monitor, adapterFolder.getLocation().toOSString());
    }
    
    /**
     * Generates and retrieves the zipped Adapter
     *
     * @param adapterFolder the adapter folder
     * @param project       the project
     * @return the adapter's zip file, as a File object
     * @throws Exception
     */
    public File getAdapterZipFile(IFolder adapterFolder, IProject project) throws Exception {
        // The zip is always written to the project's "bin" folder, and an earlier file of the same
        // name there is the one returned if the build produces nothing new.
        File destinationDirectory = project.getFolder("bin").getLocation().toFile();
        
        // A fresh Ant project is created for each build, so no Ant state is carried over between
        // deployments.
        Project antProject = new Project();
        antProject.setName("Build Adapter");
        
        AdapterBuilderTask adapterBuilderTask = new AdapterBuilderTask();
        adapterBuilderTask.setProject(antProject);
        adapterBuilderTask.setFolder(adapterFolder.getLocation().toFile());
        adapterBuilderTask.setDestinationFolder(destinationDirectory);
        adapterBuilderTask.setTaskName("AdapterBuilder");
        adapterBuilderTask.execute();
        
        // The returned path is derived, not reported by the task: folder "myAdapter" gives
        // "bin/myAdapter.adapter". It must match the name AdapterBuilderTask writes.
        return new File(destinationDirectory, adapterFolder.getName() + ".adapter");
    }
    
    /**
     * Validates the given adapter
     *
     * @param configuration the configuration
     * @param project       the project that contains the adapter
     * @throws CoreException
     */
    protected void validateAdapter(ILaunchConfiguration configuration, IProject project) throws CoreException {
        // The adapter name is read again from the configuration rather than taken from the caller,
        // so an empty attribute fails here even if the caller resolved a folder.
        String adapterName = configuration.getAttribute("adapterName", ""); //$NON-NLS-1$
        
        if (adapterName.isEmpty()) {
            throw new RuntimeException("No adapter Specified");
        }
        
        IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);
        
        if (!adapterFolder.exists()) {
            throw new RuntimeException("Specified adapter '" + adapterName + "' does not exist in project '"
                    + project.getName() + "'");
        }
        
        AdapterFolderHandler adapterFolderHandler = adapterFolder
                .getAdapter(AdapterFolderHandler.class);
        
        if (!adapterFolderHandler.isCleanOfProblemMarkers()) {
            IMarker[] problemMarkers = adapterFolderHandler.getProblemMarkers();
            
            String message = "Adapter '" + adapterName + "' contains errors";
            // Only the first marker on a ".js" resource matters; the hint about the JavaScript
            // validator is appended once, whatever the number of markers.
            for (IMarker iMarker : problemMarkers) {
                if (iMarker.getResource().getName().endsWith(".js")) {
                    message = message + " - If you're getting errors although your JavaScript code is correct, consider disabling the JavaScript validator from your project properties -> Builders -> Uncheck \"JavaScript Validator\" -> Manually delete the problem markers from the \"Problems\" view.";
                    break;
                }
            }
            
            throw new RuntimeException(message);
        }
        
        AdapterXMLFileHandler adapterXMLFileHandler = adapterFolderHandler.getAdapterXMLFileHandler();
        
        // The folder can exist and be free of markers yet still lack the adapter XML file, which
        // is checked last.
        if (adapterXMLFileHandler == null) {
            throw new RuntimeException("Specified Adapter is missing file '"
                    + adapterFolderHandler.getAdapterXMLFileName() + "'");
        }
    }
    
    /**
     * Deploys the given adapter
     *
     * @param serverHost       the server's host
     * @param serverPort       the server's port
     * @param adapterZipFile   the zipped adapter
     * @param adapterName      the adapter's name
     * @param monitor          the progress monitor for the UI
     * @param adapterFolderPath the adapter's folder path
     */
    protected void deployAdapter(String serverHost, int serverPort, File adapterZipFile,
            String adapterName, IProgressMonitor monitor, String adapterFolderPath) {
        logger.info("Deploying adapter: " + adapterName + "");
        logger.info("Server host: " + serverHost);
        logger.info("Server port: " + serverPort);
        
        Client ralsalorClient = new Client(serverHost, serverPort);
        
        doDeployAdapter(adapterZipFile, adapterName, monitor, adapterFolderPath, ralsalorClient);
    }
    
    /**
     * Deploys the given adapter
     *
     * @param consoleURL        the console URL
     * @param adapterZipFile   the zipped adapter
     * @param adapterName      the adapter's name
     * @param monitor          the progress monitor for the UI
     * @param adapterFolderPath the adapter's folder path
     */
    protected void deployAdapter(URL consoleURL, File adapterZipFile, String adapterName, IProgressMonitor monitor, String adapterFolderPath) {
        logger.info("Deploying adapter: " + adapterName + "");
        logger.info("Server console URL: " + consoleURL.toString());
        
        String path = consoleURL.getPath();
        int index = path.indexOf("/console");
        String context = path.substring(0, index);
        
        String host = consoleURL.getHost();
        // getPort returns -1 when the URL carries no explicit port, and that -1 is passed to the
        // client unchanged.
        int port = consoleURL.getPort();
        String protocol = consoleURL.getProtocol();
        
        Client ralsalorClient = new Client(host, port, protocol, null, context);
        
        doDeployAdapter(adapterZipFile, adapterName, monitor, adapterFolderPath, ralsalorClient);
    }

    private void doDeployAdapter(File adapterZipFile, String adapterName, IProgressMonitor monitor,
            String adapterFolderPath, Client ralsalorClient) {
        DeployResponse response = ralsalorClient.deployAdapterGeneric(adapterZipFile, adapterFolderPath);
        // On failure only the first SEVERE message is thrown. If a failed response has no SEVERE
        // message, a generic failure is thrown; either way the adapter is not recorded as deployed.
        if (!response.isSuccess()) {
            for (LeveledMessage leveledMessage : response.getMessages()) {
                if (leveledMessage.getLevel() == Level.SEVERE) {
                    throw new RuntimeException(leveledMessage.getMessage());
                }
            }
            throw new RuntimeException("Failed deploying adapter '" + adapterName + "'");
        }
        else {
            // Messages are printed only on success, at their own levels, before the deployment is
            // recorded.
            for (LeveledMessage leveledMessage : response.getMessages()) {
                RalsalorConsoleLogger.getRalsalorConsoleWriter().print(leveledMessage.getLevel(), leveledMessage.getMessage());
            }

            // This is the second of the two work units begun by the launch delegate.
            monitor.worked(1);
            // The tracker is told only after a successful response.
            AdapterDeploymentTracker.adapterDeployed(adapterName);
        }
    }
}
