/*
 * Validates an application folder inside an Eclipse project, builds it with ApplicationBuilder,
 * imports and refreshes the native projects it produces, and can then deploy the built deployable
 * to a Ralsalor Server. The synchronous entry points call runInWorkspace on the caller's thread.
 * The asynchronous ones schedule the job under the workspace root rule. runInWorkspace runs a
 * fixed order: validate, build, refresh folders, import importable environments, refresh native
 * projects, report, then deploy. Caught failures are logged and folded into the returned status.
 */
package com.ralsalor.studio.plugin.launch.build.apps;

import com.ralsalor.builder.ApplicationBuilder;
import com.ralsalor.builder.BuildResults;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.ApplicationDeploymentException;
import com.ralsalor.common.lang.MapRunnable;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManagerFactory;
import com.ralsalor.studio.plugin.launch.deploy.apps.ApplicationDeployer;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.EclipseUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.utils.ProjectUtils;
import com.ralsalor.studio.plugin.utils.SkinBuildUtils;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class WorkspaceApplicationBuilder extends WorkspaceJob {

    /**
     * Shared by every job instance; runInWorkspace brings the console to the front both before and
     * after its work, so the outcome stays visible.
     */
    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(WorkspaceApplicationBuilder.class, RalsalorLogger.MessagesBundles.PLUGIN);
    private final IProject project;
    private final String applicationName;
    private final IFolder applicationIFolder;
    /**
     * Null means build only; a non-null value adds a fifth progress unit and enables the deploy
     * step at the end of runInWorkspace.
     */
    private final DeployMetaData deployMetaData;
    
    /**
     * Builds the application synchronously.
     */
    public static void buildApplicationSynchronously(IProject project, String applicationName, Set<Environment> environments, IProgressMonitor monitor) {
        // Passing null deploy metadata means the job only builds; no scheduling rule is set
        // because the job runs directly on the calling thread, and the returned status is
        // discarded.
        WorkspaceApplicationBuilder appBuilder = new WorkspaceApplicationBuilder(project, applicationName, environments, null);
        appBuilder.runInWorkspace(monitor);
    }	
    
    /**
     * A null environment becomes an empty set, which runInWorkspace treats as "all existing
     * environments" in its log text and checks.
     */
    public static BuildDeployApplicationResponseStatus buildAndDeployApplicationSynchronously(IProject project, String applicationName, Environment environment, IProgressMonitor monitor, String serverHost, int serverPort) {
    	Set<Environment> envSet;
    	if(environment == null) {
    		envSet = Collections.emptySet();
    	} else {
    		envSet = new HashSet<Environment>();
    		envSet.add(environment);
    	}
        WorkspaceApplicationBuilder appBuilder = new WorkspaceApplicationBuilder(project, applicationName, envSet,
                new DeployMetaData(serverHost, serverPort));
        // The cast holds because runInWorkspace builds every return value with
        // BuildDeployApplicationResponseStatus.get.
        return (BuildDeployApplicationResponseStatus) appBuilder.runInWorkspace(monitor);
    }
    
    /**
     * Runs an application build process which also deploys the application to a Ralsalor Server once the build is done.
     * 
     * This actually schedules a workspace job to be executed on the workspace root rule - this way it will be executed
     * along with other tasks.
     */
    public static void buildAndDeployApplication(IProject project, String applicationName, String serverHost, int serverPort) {
        WorkspaceApplicationBuilder appBuilder = new WorkspaceApplicationBuilder(project, applicationName, Collections.<Environment> emptySet(),
                new DeployMetaData(serverHost, serverPort));
        // Holding the workspace root rule keeps this job from running at the same time as other
        // jobs whose rules conflict with the root.
        appBuilder.setRule(project.getWorkspace().getRoot());
        appBuilder.setPriority(BUILD);
        appBuilder.schedule();
    }
    
    public static void buildAndDeployApplication(IProject project, String applicationName, URL consoleURL) {
        // Host and port come from the URL; a URL without an explicit port gives -1 from getPort.
        // The URL itself is also kept and is preferred over these values when deploying.
        DeployMetaData dm = new DeployMetaData(consoleURL.getHost(),consoleURL.getPort());
    	WorkspaceApplicationBuilder appBuilder = new WorkspaceApplicationBuilder(project, applicationName, Collections.<Environment> emptySet(),
                dm, consoleURL);
        appBuilder.setRule(project.getWorkspace().getRoot());
        appBuilder.setPriority(BUILD);
        appBuilder.schedule();
    }    
    
    private static class DeployMetaData {
        final String serverHost;
        final int serverPort;

        private DeployMetaData(String serverHost, int serverPort) {
            this.serverHost = serverHost;
            this.serverPort = serverPort;
        }
    }
    
    /**
     * A fresh set filled by the constructor, so later changes to the caller's set do not affect
     * this job; an empty set means no explicit environment selection.
     */
    private final Set<Environment> environments = new HashSet<Environment>();
    /**
     * Set only by the five-argument constructor and left null otherwise; deploy falls back to the
     * host and port in deployMetaData when it is null.
     */
    private URL consoleURL;

    private WorkspaceApplicationBuilder(IProject project, String applicationName, Set<Environment> environments, DeployMetaData deployMetaData) {
        super("Ralsalor application builder");
        // Enabled assertions stop construction here when the application name is null or empty.
        assert !StringUtils.isEmpty(applicationName) : "No application specified.";
        this.project = project;
        this.applicationName = applicationName;
        // Resolved eagerly, but whether the folder exists is only checked later in
        // validateApplication.
        this.applicationIFolder = PluginUtils.getApplicationFolder(project, applicationName);
        // A null environments argument would throw here, which is why the static entry points
        // always pass a set.
        this.environments.addAll(environments);
        this.deployMetaData = deployMetaData;
    }
    
    private WorkspaceApplicationBuilder(IProject project, String applicationName, Set<Environment> environments, DeployMetaData deployMetaData, URL consoleURL) {
    	this(project, applicationName, environments, deployMetaData);
    	this.consoleURL = consoleURL;
    }

    @Override
	public IStatus runInWorkspace(IProgressMonitor monitor) {
		BuildResults buildResults = null;
		boolean deploySuccessful = true;
        logger.bringToFront();
        try {
            // The total units of work depend on whether a deploy is requested.
            int steps = (deployMetaData == null) ? 4 : 5;
            monitor.beginTask("Building Ralsalor application", steps);

            // Formatted from the requested set rather than the resolved one, so an empty request
            // logs as "all environments".
            String envsString = formatEnvsString(environments);
            
            // With no explicit selection, the environments already present in the application
            // folder stand in, but only for the deprecation note and the Windows Phone 8 check.
            // The builder itself then receives no environment list.
            Collection<Environment> environmentsToBuild = environments.isEmpty()?PluginUtils.getAppExistingOptimizationsEnvironments(applicationIFolder, true):environments;

            String deprecationNote = BuilderUtils.createDeprecationNote(environmentsToBuild);
            
            logger.info("Starting build process: application '" + applicationName + "', " + envsString);
            monitor.subTask("Validating application for build...");
            validateApplication();
            monitor.worked(1);

            monitor.subTask("Building application...");
            buildResults = buildApplication();
            monitor.worked(1);

            // The builder writes backups and output straight to disk, so the backup and
            // application folders are refreshed to make Eclipse's resource tree see those files.
            PluginUtils.getDefaultAppsBackupFolder(applicationIFolder).refreshLocal(IResource.DEPTH_INFINITE, monitor);
            applicationIFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);

            
			// retain only environments that are potentially importable
			Collection<Environment> importableEnvironments =
			GeneralUtil.filter(buildResults.getEnvironmentsBuilt(),
			new MapRunnable<Environment, Boolean>() {
			 @Override
			public Boolean run(Environment env) {
			 // COMMON is never imported; every other built environment is asked its own manager
			 // whether it can become a workspace project.
			 if(env!=Environment.COMMON) {
				 EnvironmentManager envFilesManager = EnvironmentManagerFactory.get(env);
				 return envFilesManager.isEnvironmentPotentiallyImportable();
				   }else {
					   return false;
				   }
			      }
			 });

            // Import runs only if at least one built environment passed the filter; the progress
            // unit is counted either way.
            if(!importableEnvironments.isEmpty()){
                monitor.subTask("Application build finished - importing projects...");
                importNativeDirectoriesToWorkspace(importableEnvironments);
            }
            monitor.worked(1);


            // before we can work with the deployables in the workspace, we have to refresh
            // the application folder:

            applicationIFolder.refreshLocal(IResource.DEPTH_INFINITE,monitor);

            // the deployables folder must be refreshed as well before continuing

            PluginUtils.getDefaultDeployablesFolder(applicationIFolder).refreshLocal(IResource.DEPTH_INFINITE, monitor);

            monitor.subTask("Native projects imported, refreshing...");
            refreshNativeProjects(monitor);
            monitor.worked(1);

            StringBuilder consoleMessage = new StringBuilder();
            consoleMessage.append("Application '").append(applicationName).append("' with ").append(envsString).append(" build finished.");
            if(!StringUtils.isEmpty(deprecationNote)) {
            	consoleMessage.append(" ").append(deprecationNote);
            }
            // Checked against the resolved environment collection, so it also fires when Windows
            // Phone 8 was picked up from existing folders.
            if(environmentsToBuild.contains(Environment.WINDOWSPHONE8) && PluginUtils.projectHasDojo(project)) {
            	logger.warn("Windows Phone 8 app may not work well with Dojo toolkit included for this Application.  Use a different Ralsalor Project, without Dojo toolkit, for Windows Phone 8 apps.");
            }
            
            logger.success(consoleMessage.toString());
            
            // Deploy is skipped without a message when no deployable file is found in the
            // deployables folder.
            if (deployMetaData != null) {
                File outputFolder = PluginUtils.getDefaultDeployablesFolder(applicationIFolder).getLocation().toFile();
                File deployable = BuilderUtils.getDeployable(buildResults, outputFolder);
                if ((deployable!=null) && deployable.exists()) {
                    logger.info("Deploying application '" + applicationName + "' with " + envsString + " to Ralsalor Server...");
                    // A console URL, when present, takes precedence over the separate host and
                    // port.
                    if (consoleURL != null)
                    	ApplicationDeployer.get().deployApplication(deployable,consoleURL,applicationName,envsString,monitor);
                    else
                    	ApplicationDeployer.get().deployApplication(deployable,deployMetaData.serverHost, deployMetaData.serverPort, applicationName, envsString, monitor);                	
                }
            }
            
            // Reached only on the success path; every caught exception skips it.
            monitor.done();
        } catch (BuildValidationException e) {
            logger.error("Application validation failed: " + e.getMessage());
        } catch (BuildConfigurationInitializationException e) {
            logger.error("Initialization of build configuration failed: " + e.getMessage());
        } catch (RalsalorBuildException e) {
            logger.error("Application build failed: " + e.getMessage());
        } catch (CoreException e) {
            logger.error("A core eclipse exception has occurred: " + e.getMessage());
        } catch (ApplicationDeploymentException e) {
        	logger.error("Failed deploying application to Ralsalor Server: " + e.getMessage());
        	deploySuccessful = false;
        }
        logger.bringToFront();
        
        // buildResults is still null here if an exception was thrown before buildApplication
        // returned.
        BuildDeployApplicationResponseStatus status = BuildDeployApplicationResponseStatus.get(buildResults);
        status.setDeploySuccess(deploySuccessful);
        
        return status;
        
    }
    
    /**
     * Produces the readable phrase used in log lines. For example, an empty set gives "all
     * environments", one ios entry gives "environment 'ios'", and two entries give "environments
     * [a, b]" in HashSet iteration order.
     */
    private static String formatEnvsString(Set<Environment> environments) {
        if (environments.isEmpty()) {
            return "all environments";
        } else if (environments.size() == 1) {
            return "environment '" + environments.iterator().next().getId() + "'";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            Iterator<Environment> iter = environments.iterator();
            // The first id is appended before the loop so that separators go only between ids and
            // never lead or trail.
            sb.append(iter.next().getId());
            while(iter.hasNext()) {
                sb.append(", ");
                sb.append(iter.next().getId());
            }
            sb.append("]");

            return  "environments " + sb.toString();
        }
    }

    /**
     * Each environment manager imports its own native directory from the application folder;
     * nothing here checks the result.
     */
    private void importNativeDirectoriesToWorkspace(Collection<Environment> importableEnvironments) {
        for(Environment env: importableEnvironments){
            EnvironmentManager envFilesManager = EnvironmentManagerFactory.get(env);
            envFilesManager.importEnvironment(applicationIFolder);
        }
    }

    private void refreshNativeProjects(IProgressMonitor monitor) throws CoreException {
        // Uses the environments now present on disk rather than the set just built, so native
        // projects from earlier builds are refreshed too.
        List<Environment> environments = PluginUtils.getAppExistingOptimizationsEnvironments(applicationIFolder);

        for(Environment env: environments) {
            EnvironmentManager envFilesManager = EnvironmentManagerFactory.get(env);
            if(envFilesManager.isEnvironmentPotentiallyImportable()) {
                IProject nativeProject = ProjectUtils.getNativeProjectInWorkspace(applicationIFolder, env);
                // Native projects that are missing from the workspace or closed are skipped, since
                // only open projects are refreshed.
                if (nativeProject != null && nativeProject.isOpen()) {
                    nativeProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                }
            }
        }
    }

    /**
     * Fails with MISSING_APP_FOLDER when the folder is absent, and with ERRORS_IN_ECLIPSE_EXIST
     * when problem markers remain on it.
     */
    private void validateApplication() throws CoreException, BuildValidationException {
        if (!applicationIFolder.exists()) {
            throw new BuildValidationException(BuildValidationException.BuildValidationError.MISSING_APP_FOLDER, "Specified application '" + applicationName + "' does not exist in project '" + project.getName() + "'");
        }

        // Refreshing before the marker check makes the check reflect the files currently on disk;
        // the null monitor means this step reports no progress.
        applicationIFolder.refreshLocal(IResource.DEPTH_INFINITE, null);

        ApplicationFolderHandler applicationFolderHandler = PluginUtils.getApplicationFolderHandler(applicationIFolder);
        if (!PluginUtils.isCleanOfProblemMarkers(applicationFolderHandler.getFolder())) {
            throw new BuildValidationException(BuildValidationException.BuildValidationError.ERRORS_IN_ECLIPSE_EXIST, "Application '" + applicationName + "' contains errors");
        }
    }

    private BuildResults buildApplication() throws BuildConfigurationInitializationException, BuildValidationException, RalsalorBuildException {
        // The builder works on file system paths, so every workspace folder is converted to its
        // local location. Native projects are prefixed with the owning project's name.
        UserBuildConfiguration.Builder bcb = new UserBuildConfiguration.Builder(applicationIFolder.getLocation().toFile());
        bcb.appsBackupsFolder(PluginUtils.getDefaultAppsBackupFolder(applicationIFolder).getLocation().toFile());
        bcb.nativeProjectPrefix(applicationIFolder.getProject().getName());
        bcb.outputFolder(PluginUtils.getDefaultDeployablesFolder(applicationIFolder).getLocation().toFile());
        bcb.androidAPILevel(EclipseUtils.getAndroidApiLevel());

        // Environments are set only on an explicit request; otherwise the builder's own default
        // selection applies.
        if (!environments.isEmpty()) {
            bcb.buildEnvironments(environments);
        }
        
        // Skin build extensions are passed only when the application folder has some enabled.
        List<String> buildFiles = SkinBuildUtils.getEnabledSkinBuildExtensions(applicationIFolder);
        if (!buildFiles.isEmpty()) {
        	bcb.skinBuildExtensions(buildFiles);
        }

        return new ApplicationBuilder(bcb.build()).build();
    }

}
