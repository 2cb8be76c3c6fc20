/*
 * Launch delegate that builds a Shell component in place. doLaunch reads the project and component
 * name from the configuration and locates the component folder. It then builds a
 * UserBuildConfiguration for that folder's file system location, using the Android API level from
 * EclipseUtils, and runs ShellBuilder on it. Afterwards it refreshes the workspace so that files
 * the build wrote become visible. It closes the monitor and terminates the launch whether or not
 * the build succeeded.
 */
package com.ralsalor.studio.plugin.launch.build.component;

import com.ralsalor.builder.ShellBuilder;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.EclipseUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Shell component build launch configuration
 */
public class BuildShellComponentLaunchConfigurationDelegate extends
		RalsalorServerLaunchConfigurationDelegate {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildShellComponentLaunchConfigurationDelegate.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		monitor.beginTask(
				"Building Ralsalor Shell Component", 1);

		try {

			IProject project = getProject(configuration);

			String shellComponentName = getShellComponentName(configuration);
			
			logger.info("Building Ralsalor Shell component '" + shellComponentName + "'...");

			final ShellBuilder shellBuilder = new ShellBuilder();
			
			IFolder shellComponentFolder = PluginUtils.getShellComponentFolder(project, shellComponentName);
			
			// getLocation gives the folder's local file system path, and that plain File is what
			// the builder receives instead of the workspace resource.
			UserBuildConfiguration.Builder bcb = new UserBuildConfiguration.Builder(
					shellComponentFolder.getLocation().toFile());
			// The API level comes from EclipseUtils, not from the launch configuration.
			bcb.androidAPILevel(EclipseUtils.getAndroidApiLevel());
			shellBuilder.build(bcb.build());

			// ShellBuilder works on plain files, so the workspace has to be refreshed to see its
			// output: the whole component tree here, then only the direct children of the
			// project's bin folder.
			shellComponentFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			shellComponentFolder.getProject().getFolder("bin").refreshLocal(IResource.DEPTH_ONE, monitor);
			monitor.worked(1);		
			logger.success("Shell component '" + shellComponentName + "' build finished");
		} catch (Exception e) {
			// The short message uses GeneralUtil.getRealCause(e), while the full exception is
			// passed to the logger as well.
			logger.error("Failed building Shell component: " + GeneralUtil.getRealCause(e).getMessage(), e);

		}
		monitor.done();

		// This is reached after both a successful build and a logged failure.
		terminateLaunch(launch);
	}
}
