/*
 * Opens a workspace application or shell component's native project in Visual Studio. For
 * applications it first builds and deploys synchronously and stops on a build without results;
 * shell components skip that step. It then reads the Visual Studio path from the Windows registry
 * and finds the .jsproj (WINDOWS8 environment) or .csproj (any other) file in the native project
 * directory. Finally it writes both paths into a temporary batch file and runs it. Exceptions are
 * logged rather than rethrown, and the launch is terminated after the try block.
 */
package com.ralsalor.studio.plugin.launch.windows8;

import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.util.WinRegistry;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.launch.build.apps.BuildDeployApplicationResponseStatus;
import com.ralsalor.studio.plugin.launch.build.apps.WorkspaceApplicationBuilder;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.File;
import java.io.FileWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class RunWindows8ProjectLaunchConfigurationDelegate extends RalsalorServerLaunchConfigurationDelegate {

	private final static RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			RunWindows8ProjectLaunchConfigurationDelegate.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void doLaunch(final ILaunchConfiguration configuration,
			final String mode, final ILaunch launch, IProgressMonitor monitor) {
		monitor.beginTask("Running application on Visual Studio.", 4);
		try {
			// A non-empty "shellComponentName" attribute marks a shell component, and the ""
			// default means a configuration without it is treated as an application; this flag
			// also decides the build step and the "native" versus "nativeEmptyApp" directory.
			boolean isShellComponent = !StringUtils.isEmpty(configuration.getAttribute("shellComponentName", ""));
			String serverHost = getServerHost(configuration);
			int serverPort = getServerPort(configuration);
			String applicationName;
			if(isShellComponent){
				applicationName = getShellComponentName(configuration);
			}else{
				applicationName = getApplicationName(configuration);
			}
			
			IProject project = getProject(configuration);
			Environment environment = getEnvironment(configuration);
			if (!isShellComponent){
				// The build finishes before Visual Studio is looked up, so a failed build ends the
				// launch before any batch file is written.
				BuildDeployApplicationResponseStatus status = WorkspaceApplicationBuilder.buildAndDeployApplicationSynchronously(project, applicationName, environment, monitor, serverHost, serverPort);

				// Null build results are treated as a build failure and reported through the
				// RalsalorBuildException catch below.
				if(status.getBuildResults() == null) {
					throw new RalsalorBuildException("Failed to build application '" + applicationName + "'.");
				}
			}
			
			String visualStudioExecutable = null;
			try {
				// The EnvironmentPath value of the current user's setup key is read; a null value
				// or any exception from the read becomes a RuntimeException, which the generic
				// catch below logs as "Failed Running Visual Studio".
				visualStudioExecutable = WinRegistry.readString(WinRegistry.HKEY_CURRENT_USER, "Software\\Microsoft\\VisualStudio\\11.0_Config\\Setup\\VS", "EnvironmentPath");
				if (visualStudioExecutable==null) throw new Exception();
			} catch (Exception e) {
				throw new RuntimeException("Cannot find Visual Studio 2012 or later.", e);
			}

			String projFileName = null;
			// Only the WINDOWS8 environment searches for .jsproj; every other value, including
			// null, searches for .csproj.
			if (Environment.WINDOWS8.equals(environment) ){
				projFileName = getWindows8CodeProjName(applicationName, environment, getNativeProjectDir(configuration, project, isShellComponent));
			} else {
				projFileName = getWindowsPhone8CodeProjName(applicationName, environment, getNativeProjectDir(configuration, project, isShellComponent));
			}			

            // Generate a temporary batch file which opens the project in Visual Studio.
            File temp = File.createTempFile("runVisualStudio", ".bat");
            // The file holds one line of two quoted paths, such as "<vs path>" "<dir>\App.jsproj",
            // so paths containing spaces stay single arguments.
            FileWriter output = new FileWriter(temp);
            output.append("\"");
            output.append(visualStudioExecutable);
            output.append("\""); 
            output.append(" ");
			output.append("\"");
			output.append(projFileName);
			output.append("\"");
            output.flush();
            output.close();
			
            monitor.worked(1);
			monitor.subTask("Running Visual Studio.");
			// The batch file is started directly by its absolute path, and its output is read
			// through PluginUtils.getContentAsString before the file is force-deleted.
			final ProcessBuilder pb = new ProcessBuilder(temp.getAbsolutePath());
			final Process process = pb.start();
			PluginUtils.getContentAsString(process.getInputStream());
			// delete temporary generated file
			FileUtils.forceDelete(temp);

		} catch (RalsalorBuildException e) {
			// Build failures are logged as "stopped"; a missing Visual Studio path, a missing
			// project file or an I/O error falls to the next catch and is logged as "Failed".
			logger.error("Running Visual Studio stopped: " + e.getLocalizedMessage(), e);
		} catch (Exception e) {
			logger.error("Failed Running Visual Studio: " + e.getLocalizedMessage(), e);
 		} finally {
			// The shared console writer is closed whether the launch succeeded or an exception was
			// logged.
			IOUtils.closeQuietly(RalsalorConsoleLogger.getRalsalorConsoleWriter());
		}
        // Reached after both success and a logged exception, so the launch is always ended in
        // those cases.
        terminateLaunch(launch);
        monitor.done();

	}

	/**
	 * Returns the first non-directory file whose lowercased name ends with ".csproj", in the order
	 * listFiles gives; a missing directory makes listFiles return null, which fails the loop.
	 */
	private String getWindowsPhone8CodeProjName(String applicationName,
			Environment environment, String nativeProjectDir) {
		final String extension = "csproj";
		
		File[] listFiles = new File(nativeProjectDir).listFiles();
		for (File file : listFiles) {
			if (file.isDirectory()){
				//ignore
				continue;
			}
			// The comparison is case-insensitive, so "App.CSPROJ" matches as well.
			if (file.getName().toLowerCase().endsWith(("." + extension).toLowerCase())){
				return file.getAbsolutePath();
			}
		}
		throw new RuntimeException("Cannot locate ." + extension + " file in '" + nativeProjectDir + "' directory");		
	}

	/**
	 * Same search as the phone variant, but for ".jsproj".
	 */
	private String getWindows8CodeProjName(String applicationName,
			Environment environment, String nativeProjectDir) {
		final String extension = "jsproj";
	
		File[] listFiles = new File(nativeProjectDir).listFiles();
		for (File file : listFiles) {
			if (file.isDirectory()){
				//ignore
				continue;
			}
			if (file.getName().toLowerCase().endsWith(("." + extension).toLowerCase())){
				return file.getAbsolutePath();
			}
		}
		throw new RuntimeException("Cannot locate ." + extension + " file in '" + nativeProjectDir + "' directory");
	}

	/**
	 * Builds <resource folder>/<environmentName>/native for applications or .../nativeEmptyApp for
	 * shell components; for example, folder /ws/Foo with environment "windows8" gives
	 * /ws/Foo/windows8/native. The directory name comes from the "environmentName" attribute, not
	 * from the Environment value.
	 */
	private String getNativeProjectDir(ILaunchConfiguration configuration, 
			IProject project, boolean isShellComponent) throws CoreException {
		String nativeProjectDir = null;
		String applicationName;
		if(isShellComponent){
			applicationName = getShellComponentName(configuration);
		}else{
			applicationName = getApplicationName(configuration);
		}
		IFolder applicationFolder;
		
		String environmentName = configuration.getAttribute("environmentName", "");
		if(isShellComponent){
			applicationFolder = PluginUtils.getShellComponentFolder(project, applicationName);
			nativeProjectDir = applicationFolder.getLocation().toOSString()
					+ File.separator + environmentName + File.separator
					+ "nativeEmptyApp";
		}else{
			applicationFolder = PluginUtils.getApplicationFolder(project, applicationName);
			nativeProjectDir = applicationFolder.getLocation().toOSString()
					+ File.separator + environmentName + File.separator
					+ "native";
		}
		
		return nativeProjectDir;
	}

}
