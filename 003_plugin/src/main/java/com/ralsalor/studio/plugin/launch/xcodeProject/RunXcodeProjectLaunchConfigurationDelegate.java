/*
 * Opens a native iOS project in Xcode from a launch configuration. For an application it first
 * builds and deploys the application synchronously against the configured server host and port; a
 * shell component skips that build. It then copies a bundled AppleScript to a temp file and runs
 * it with osascript, passing the native project directory and the Xcode project base name.
 * getNativeProjectDir derives that directory from the configuration, and getXCodeProjName scans it
 * for the matching .xcodeproj folder. Errors are logged to the plugin console and not rethrown,
 * and the launch is marked terminated after the try block finishes.
 */
package com.ralsalor.studio.plugin.launch.xcodeProject;

import com.ralsalor.builder.environment.IOSBuilder;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.launch.build.apps.BuildDeployApplicationResponseStatus;
import com.ralsalor.studio.plugin.launch.build.apps.WorkspaceApplicationBuilder;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class RunXcodeProjectLaunchConfigurationDelegate extends RalsalorServerLaunchConfigurationDelegate {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RunXcodeProjectLaunchConfigurationDelegate.class, RalsalorLogger.MessagesBundles.PLUGIN);

	private static final String LAUNCH_XCODE_FILENAME = "wlLaunchXcode";
	
	private static final String LAUNCH_XCODE_FILENAME_SUFFIX = ".ascript";
	
	/**
	 * script to run Xcode for a given project
	 * param 1: project path
	 * param 2: project name (without suffix)
	 */
	@Override
	public void doLaunch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) {
		// Four work units are declared, but only one is reported, after the script is copied;
		// monitor.done() at the end closes the task either way.
		monitor.beginTask("Running application on xcode.", 4);

		// Declared outside the try, so the finally block can delete the script whatever fails.
		File temp = null;
		try {
			// A configuration counts as a shell component when its "shellComponentName" attribute
			// is non-empty; the tab and the shortcut set that attribute only for shell components.
			boolean isShellComponent = !StringUtils.isEmpty(configuration.getAttribute("shellComponentName", ""));
			String serverHost = getServerHost(configuration);
			int serverPort = getServerPort(configuration);
			// The same choice of name is made again inside getNativeProjectDir, so both must read
			// the same attribute for the directory and the project name to agree.
			String applicationName = isShellComponent ? getShellComponentName(configuration) : getApplicationName(configuration);
			IProject project = getProject(configuration);
			Environment environment = getEnvironment(configuration);

			if(!isShellComponent){
				//build native project
				BuildDeployApplicationResponseStatus status = WorkspaceApplicationBuilder.buildAndDeployApplicationSynchronously(project, applicationName, environment, monitor, serverHost, serverPort);
				// A build with no results is treated as failure; the RalsalorBuildException is
				// caught below and only logs that the run stopped, so Xcode is never opened.
				if (status.getBuildResults() == null) {
					throw new RalsalorBuildException("Failed to build application '" + applicationName + "'.");
				}
			}		

			// copy the bundled launch script to a temporary file
			temp = File.createTempFile(LAUNCH_XCODE_FILENAME, LAUNCH_XCODE_FILENAME_SUFFIX);
			// The script is read from the plugin's own class path, so the .ascript resource must
			// be packaged under environments/ios for the run to start.
			ClassLoader classLoader = RunXcodeProjectLaunchConfigurationDelegate.class.getClassLoader();
			// Try-with-resources closes the reader and the writer before osascript is started, so
			// the script file on disk is complete when the process reads it.
			try (InputStream script = classLoader.getResourceAsStream("/environments/ios/" + LAUNCH_XCODE_FILENAME + LAUNCH_XCODE_FILENAME_SUFFIX);
					FileWriter output = new FileWriter(temp)) {
				IOUtils.copy(script, output);
				output.flush();
			}

			monitor.worked( 1 );
			monitor.subTask( "Running Xcode." );

			String nativeProjectDir = getNativeProjectDir(configuration, project,
					isShellComponent);
			
			// The argument order must match what the script expects: script path, then project
			// directory, then project base name. A failure to find the .xcodeproj folder throws
			// here, before any process starts.
			ProcessBuilder pb = new ProcessBuilder("osascript", temp.getAbsolutePath(), nativeProjectDir, getXCodeProjName(applicationName, environment, nativeProjectDir));
			Process exec = pb.start();
			// Whatever PluginUtils.getContentAsString makes of the script's standard output is
			// written to the console as one info message.
			logger.info(PluginUtils.getContentAsString(exec.getInputStream()));
		} catch (RalsalorBuildException e) {
			// A build failure logs only this short line; the builder's own details are not
			// repeated here.
			logger.error("Running Xcode stopped.");

		} catch (Exception e) {
			logger.error("Failed Running Xcode." );
			logger.error(e.getMessage());
			logger.error(e);
		}
		finally {
			// close the console writer
			IOUtils.closeQuietly(RalsalorConsoleLogger.getRalsalorConsoleWriter());
			// The temp script is deleted after the run, and also when an earlier step throws.
			FileUtils.deleteQuietly(temp);
		}
		
		// mark launch as terminated
		terminateLaunch(launch);
		monitor.done();
	}

	/**
	 * Builds the search key from the Xcode bundle id of the name plus the environment id, then
	 * takes the first sub-directory whose lower-cased name contains key + ".xcodeproj". For
	 * example, with key "Appiphone", a folder "MyAppiphone.xcodeproj" matches and "MyAppiphone" is
	 * returned, since everything from the first dot is cut off.
	 */
	private String getXCodeProjName(String applicationName,
			Environment environment, String nativeProjectDir) {
		final String extension = "xcodeproj";
			
		
		String suffix = IOSBuilder.createValidXcodeBundleId(applicationName)+ environment.getId();
		// The order of listFiles is not defined, so if several folders match, which one is
		// returned is not fixed.
		File[] listFiles = new File(nativeProjectDir).listFiles();		
		for (File file : listFiles) {
			if (file.isDirectory()){
				if(file.getName().toLowerCase().contains((suffix + "." + extension).toLowerCase())){
					return file.getName().substring(0, file.getName().indexOf('.'));
				}
			}
		}
		
		// This RuntimeException reaches doLaunch's general catch and is logged as "Failed Running
		// Xcode."
		throw new RuntimeException("Cannot locate " + extension + " folder in " + nativeProjectDir);
	}

	/**
	 * Returns <resource folder>/<environmentName>/nativeEmptyApp for a shell component and
	 * <resource folder>/<environmentName>/native for an application. With environmentName "iphone"
	 * and an application folder at /ws/p/apps/A, the result is /ws/p/apps/A/iphone/native.
	 */
	private String getNativeProjectDir(ILaunchConfiguration configuration,
			IProject project, boolean isShellComponent) throws CoreException {
		String nativeProjectDir = null;
		
		
		String applicationName = isShellComponent?getShellComponentName(configuration):getApplicationName(configuration);
		IFolder applicationFolder;
		// The environment comes from the "environmentName" attribute, which the shortcut sets and
		// this tab never edits; if it is missing, the path has an empty segment.
		String environmentName = configuration.getAttribute(
				"environmentName", "");
		if(isShellComponent){
			applicationFolder = PluginUtils
					.getShellComponentFolder(project,applicationName);
			nativeProjectDir = applicationFolder.getLocation().toOSString()
					+ File.separator + environmentName + File.separator
					+ "nativeEmptyApp";
		}
		else{
			applicationFolder = PluginUtils
					.getApplicationFolder(project,applicationName);
			nativeProjectDir = applicationFolder.getLocation().toOSString()
					+ File.separator + environmentName + File.separator
					+ "native";
		}
		return nativeProjectDir;
	}
	

}
