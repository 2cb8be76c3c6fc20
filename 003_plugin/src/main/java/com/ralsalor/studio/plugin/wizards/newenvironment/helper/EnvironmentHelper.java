/*
 * Creates environment optimizations for an application or shell component folder, then builds them
 * in the background. createEnvironment wraps one display name into a set and delegates to
 * createEnvironments. That method resolves the folder to a handler through
 * getFolderHandlerFromFolder and refuses folders with problem markers. It turns the names into
 * Environment values and runs optimizeEnvironment for each one. For a shell it does the same for
 * its companion test application, if that exists. It then hands the handler and environments to
 * initiateEnvironmentOptimizationBuildThread, which schedules a workspace job holding the
 * workspace-root rule.
 */
package com.ralsalor.studio.plugin.wizards.newenvironment.helper;

import com.ralsalor.builder.ShellBuilder;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManagerFactory;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentUtils;
import com.ralsalor.studio.plugin.launch.build.apps.WorkspaceApplicationBuilder;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.IFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentFolderHandler;
import com.ralsalor.studio.plugin.utils.EclipseUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorHelper;
import com.ralsalor.studio.plugin.wizards.common.WebProjectHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EnvironmentHelper extends AbstractRalsalorHelper {

	/**
	 * Shared by all the static methods; createEnvironments closes the console writer behind it
	 * quietly in its finally block.
	 */
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(EnvironmentHelper.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	
	/**
	 * Creates one environment for the selected application 
	 * @param selectedApplication
	 * @param environmentName One of the Environment types supported. Use EnvironmentUtils.getEnvironmentByDisplayName() for getting the Environment
	 */
	public static IStatus createEnvironment(IFolder selectedApplication , String environmentName){
		// Going through the multi-environment path gives a single name the same marker check,
		// shell test-app handling and single build job.
		Set<String> environmentNames = new HashSet<String>();
		environmentNames.add(environmentName);
		return createEnvironments(selectedApplication,environmentNames);
	}
	
	/**
	 * Creates multiple environments for the selected application or shell 
	 * @param selectedFolder
	 * @param environmentNames must include names of supported environment types
	 */
	public static IStatus createEnvironments(IFolder selectedFolder , Set <String> environmentNames){
		// Stays OK unless no handler is found or the try block throws; the problem-marker case
		// returns its own error status directly.
		IStatus result = Status.OK_STATUS;
		
		// Uses the overload with shell lookup on, so a folder named like an existing shell
		// component resolves to that shell's handler.
		IFolderHandler handler = getFolderHandlerFromFolder(selectedFolder);
		if (handler != null){
			try{
				// Any problem marker on the handler's folder stops the call before any environment
				// is touched. The message is logged and returned to the caller as an error.
				if (!PluginUtils.isCleanOfProblemMarkers(handler.getFolder())) {
					String message = "Cannot create a new environment when an application contains errors.";
					logger.error(message);
					return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", message);
				}
				// Collected into a HashSet, so two display names that map to the same Environment
				// yield one entry, and iteration order is not defined.
				Set<Environment> environments = convertEnvironmentNamesToEnvironments(environmentNames);
				
				// The main folder is optimized for every requested environment without checking
				// existing optimizations. An exception here skips the remaining environments, the
				// test app and the build job.
				for (Environment environment : environments) {
                    optimizeEnvironment(handler , environment);
                }
				// For a shell folder named "Menu", the companion looked up here is apps/MenuTest
				// in the same project.
				if (handler.isShell()) {
        			IFolder testShellAppFolder = selectedFolder.getProject().getFolder("apps").getFolder(selectedFolder.getName() + "Test");
        			if (testShellAppFolder.exists()) {
        				IFolderHandler testAppHandler = getFolderHandlerFromFolder(testShellAppFolder);
            			if (testAppHandler != null){
            				// A test app with problem markers is only logged: the main
            				// environments already created stay, the build is still scheduled and
            				// the result remains OK.
            				if (!PluginUtils.isCleanOfProblemMarkers(testAppHandler.getFolder())) {
            					logger.error("Cannot create a new environment when an inner test application corresponding to shell component " + selectedFolder.getName() + "contains errors.");
            				} else {
            					// Only environments whose id is not already among the test app's
            					// optimizations are added, so an environment it already has is not
            					// created again.
            					Collection<String> existingOptimizations = PluginUtils.getExistingOptimizations(testAppHandler);
            					for(Environment environment : environments) {
            						if (!existingOptimizations.contains(environment.getId())) {
                    					optimizeEnvironment(testAppHandler, environment);
            						}
            					}
            				}
            			}
        			}
                }
				// The build runs later in a job, so the returned status covers only the creation
				// of the environment files, not the build.
				initiateEnvironmentOptimizationBuildThread(handler, environments);
			}catch (Exception e){
				// Environments created before the failure are left in place; the exception is
				// attached to the status for the caller.
				result = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Fatal error while creating environments", e);
			} finally {
				// Runs on the early problem-marker return as well, so every path through the try
				// closes the writer.
				IOUtils.closeQuietly(RalsalorConsoleLogger.getRalsalorConsoleWriter());
			}
		}else{
			// Reached when the folder is neither an application nor a name matching an existing
			// shell component.
			result = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Invalid application or shell folder: " + (selectedFolder != null ? selectedFolder.toString() : "null"));
		}
		return result;
	}

    /**
     * Shorthand that always includes the shell-component fallback.
     */
    public static IFolderHandler getFolderHandlerFromFolder(IFolder resourceFolder) {
        return getFolderHandlerFromFolder(resourceFolder, true);
    }

    public static IFolderHandler getFolderHandlerFromFolder(IFolder resourceFolder, boolean includeShell) {
        
        IFolderHandler result = null;
        
        IProject project = resourceFolder.getProject();
        
        // case 1: the selected resource folder has an application folder handler
        // case 2: the selected resource folder is any other folder - check if the folder name equals an existing shell component name
        result = PluginUtils.getApplicationFolderHandler(resourceFolder);
        // The fallback matches by folder name only, so any folder whose name equals an existing
        // shell component, say "Menu", resolves to that shell. With includeShell false, a
        // non-application folder yields null.
        if (result == null && includeShell) {
            IFolder shellComponentFolder = PluginUtils.getShellComponentFolder(project, resourceFolder.getName());
            if (shellComponentFolder.exists()) {
                // The adapter lookup can give null, in which case the method still returns null.
                result = shellComponentFolder.getAdapter(ShellComponentFolderHandler.class);
            }
        }

        return result;
    }
    
	/**
	 * False when no handler is found, as well as for plain applications.
	 */
	public static boolean isShellOrInnerApplication(final IFolder folder) {
		final IFolderHandler folderHandlerFromFolder = getFolderHandlerFromFolder(folder);
		if (folderHandlerFromFolder != null) {
			return folderHandlerFromFolder.isInnerApplication() || folderHandlerFromFolder.isShell();
		}
		
		return false;
	}

	/**
	 * Schedules a workspace job that builds the application or shell and optimizes the selected environments
	 * @param selectedApplication
	 * @param envsToOptimize
	 */
	protected static void initiateEnvironmentOptimizationBuildThread(final IFolderHandler selectedApplication, final Set<Environment> envsToOptimize) {
	    // The anonymous job holds only the handler and the environment set; all work happens when
	    // the job runs, after the caller has returned.
	    WorkspaceJob optimize = new WorkspaceJob("Environments Optimization Build") {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                try {
                    IFolder selectedApplicationFolder = selectedApplication.getFolder();
                    IProject project = selectedApplicationFolder.getProject();

                    // A full build of the whole project runs first, before the shell builder or
                    // the application build.
                    project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);

                    String applicationName = selectedApplication.getName();

                    if (selectedApplication.isShell()) {

                        ShellBuilder shellBuilder = new ShellBuilder();

                        IFolder shellComponentFolder = PluginUtils.getShellComponentFolder(project, applicationName);
                        // The build configuration is rooted at the shell component's file-system
                        // location and takes its Android API level from the Eclipse settings.
                        UserBuildConfiguration.Builder bcb = new UserBuildConfiguration.Builder(shellComponentFolder.getLocation().toFile());
                        bcb.androidAPILevel(EclipseUtils.getAndroidApiLevel());

                        // build shell
                        shellBuilder.build(bcb.build());

                        // refresh shell
                        shellComponentFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);

                        // also refresh its bin folder
                        shellComponentFolder.getProject().getFolder("bin").refreshLocal(IResource.DEPTH_ONE, monitor);
                        
                        // build test application if exists - optimize test applications automatically
                        IFolder testShellAppFolder = shellComponentFolder.getProject().getFolder("apps").
                                getFolder(PluginUtils.buildNameForTestApplication(shellComponentFolder.getName()));

                        // The shell itself is not passed to WorkspaceApplicationBuilder; only its
                        // test application is built with the environments.
                        if (testShellAppFolder.exists()) {
                            WorkspaceApplicationBuilder.buildApplicationSynchronously(project, PluginUtils.buildNameForTestApplication(selectedApplicationFolder.getName()) , envsToOptimize, monitor);
                        }
                    } else {
                        WorkspaceApplicationBuilder.buildApplicationSynchronously(project, applicationName , envsToOptimize, monitor);
                    }

                    // The selected folder's default deployables folder is refreshed one level deep
                    // so outputs written by the builds show up in the workspace.
                    IFolder deployablesFolder = PluginUtils.getDefaultDeployablesFolder(selectedApplicationFolder);
                    deployablesFolder.refreshLocal(IResource.DEPTH_ONE, monitor);

                } catch (Exception e) {
                    // Any failure in the build steps is only logged, and the job still returns OK
                    // below.
                    logger.error(e);
                }
                return Status.OK_STATUS;
            }
        };
        // The workspace-root rule makes this job wait for, and block, other jobs holding
        // conflicting rules while it builds and refreshes.
        optimize.setRule(ResourcesPlugin.getWorkspace().getRoot());
        optimize.schedule();
    }

    /**
     * Handles one handler and one environment. The manager comes from the factory for that
     * environment and first creates the optimization folder. Next it updates the shell or
     * application descriptor, then writes the matching optimization files. Exceptions propagate to
     * createEnvironments.
     */
    protected static void optimizeEnvironment(final IFolderHandler selectedFolderHandler, final Environment environment) throws Exception {

        EnvironmentManager envFilesManager = EnvironmentManagerFactory.get(environment);

        IFolder optimizationFolder = envFilesManager.createOptimizationFolder(selectedFolderHandler);

        if (selectedFolderHandler.isShell()) {
            envFilesManager.updateShellDescriptorToNewEnvironment(selectedFolderHandler.getFolder());
            envFilesManager.createShellComponentOptimizationFiles(optimizationFolder, selectedFolderHandler.getName());

        } else {
            envFilesManager.updateApplicationDescriptorToNewEnvironment(selectedFolderHandler.getFolder());
            envFilesManager.createOptimizationFiles(optimizationFolder, selectedFolderHandler.getName());
        }

        // Applies to shells and applications alike, using the optimization folder's project and
        // project-relative path.
        WebProjectHelper.createWebRootIfNeeded(optimizationFolder.getProject(), optimizationFolder.getProjectRelativePath());

        if (selectedFolderHandler.isShell()) {
            logger.info("Environment '" + EnvironmentManager.getDisplayName(environment) + "' was created for shell component.");
        } else {
            logger.info("Environment '" + EnvironmentManager.getDisplayName(environment) + "' was created.");
        }
    }
	

	
	/**
	 * Display names are mapped through EnvironmentUtils; names resolving to the same Environment
	 * end up as one element.
	 */
	private static Set<Environment> convertEnvironmentNamesToEnvironments(Set<String> environmentNames){
		Set<Environment> selectedEnvironments = new HashSet<Environment>();
		for (String env : environmentNames){
			selectedEnvironments.add(EnvironmentUtils.getEnvironmentByDisplayName(env));
		}
		return selectedEnvironments;
	}
	
}
