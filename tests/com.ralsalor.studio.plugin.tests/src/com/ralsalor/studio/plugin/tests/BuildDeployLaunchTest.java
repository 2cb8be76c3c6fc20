/*
 * Runs the plug-in's build and deploy launch configuration types end to end, then checks the files
 * under bin and the answers of a development server whose port comes from the ralsalor.port system
 * property. Each test creates its project and application, shell or native app through the wizard
 * helpers. It then launches a saved configuration in run mode and waits for jobs, and the launch
 * must be terminated before anything is asserted. Server checks compare the served body, after the
 * status prefix, with the workspace files.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.Test;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.launch.LaunchConstants;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.utils.ProjectUtils;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newapp.helper.InnerApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newapp.helper.NativeApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;
import com.ralsalor.studio.plugin.wizards.newshellcomponent.helper.ShellComponentHelper;

/** The build and deploy launches, run from configurations of their types, against the development server. */
public class BuildDeployLaunchTest {

	/**
	 * Fails the test at once unless project creation returns an OK status; null is passed for the
	 * remaining arguments.
	 */
	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		assertTrue(RalsalorProjectHelper.createRalsalorProject(project, null, null).isOK());
		return project;
	}

	/** An application made as its wizard makes it, with the given environments. */
	static IFolder app(IProject project, String name, Environment... envs) throws Exception {
		// Each environment is created under its display name, and jobs are joined before returning
		// so the new folders exist when a launch starts.
		ApplicationHelper.createApplication(project, name, null);
		IFolder app = project.getFolder("apps/" + name);
		for (Environment env : envs) {
			assertTrue(EnvironmentHelper.createEnvironment(app, EnvironmentManager.getDisplayName(env)).isOK());
		}
		TestProjects.joinJobs();
		return app;
	}

	/** Launches a configuration of the type with the attributes (name, value, ...) and waits for its jobs. */
	static ILaunch launch(String type, String... attributes) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Configuration names are generated from the prefix h7, so repeated launches get distinct
		// names; a null container keeps the configuration local to the workspace metadata.
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType(type).newInstance(null, manager.generateLaunchConfigurationName("h7"));
		// Attributes arrive as name, value pairs, so the loop steps by two; an odd count would
		// index past the end of the array.
		for (int i = 0; i < attributes.length; i += 2) {
			wc.setAttribute(attributes[i], attributes[i + 1]);
		}
		// The working copy is saved before launching. The launch must report terminated once jobs
		// are joined, so from the test's side every launch completes before it returns.
		ILaunch launch = wc.doSave().launch(ILaunchManager.RUN_MODE, null);
		TestProjects.joinJobs();
		assertTrue(launch.isTerminated());
		return launch;
	}

	/** The status code and body of a GET on the development server. */
	static String get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("ralsalor.port") + path).openConnection();
		int code = connection.getResponseCode();
		// Status codes of 400 and above read the error stream, which may be null; in that case the
		// result is just the code and a space, for example "404 ".
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Maps a project-relative path to the file on disk under the project's location, so checks use
	 * java.io directly.
	 */
	static File file(IProject project, String path) {
		return new File(project.getLocation().toFile(), path);
	}

	@Test
	public void buildAllAndDeploy() throws Exception {
		IProject project = project("h7all");
		IFolder app = app(project, "allapp", Environment.MOBILEWEBAPP);
		// Building the whole application is expected to produce <application>-all.wlapp in bin and
		// to list it on the server console.
		launch(LaunchConstants.BUILD_APPLICATION_LAUNCH_CONFIGURATION_TYPE, "projectName", "h7all", "applicationName", "allapp");
		assertTrue(file(project, "bin/allapp-all.wlapp").isFile());
		assertTrue(get("/console").contains("allapp-all.wlapp"));
		// The served HTML must equal the common folder's file exactly, after the "200 " prefix.
		assertEquals("200 " + TestProjects.read(app.getFile("common/allapp.html")), get("/apps/services/preview/allapp/common/1.0/default/allapp.html"));
		// the environment's css extends the common one
		assertEquals("200 " + TestProjects.read(app.getFile("common/css/allapp.css")) + TestProjects.read(app.getFile("mobilewebapp/css/allapp.css")),
				get("/apps/services/preview/allapp/mobilewebapp/1.0/default/css/allapp.css"));
	}

	@Test
	public void buildEnvironmentAndDeployImportsTheAndroidProject() throws Exception {
		IProject project = project("h7env");
		IFolder app = app(project, "envapp", Environment.ANDROID);
		// A temporary directory holding platforms/android-17 is set as the Android SDK location in
		// the ADT instance preferences. It is removed in finally, so the setting does not outlast
		// the launch even if the launch fails.
		File sdk = Files.createTempDirectory("sdk").toFile();
		new File(sdk, "platforms/android-17").mkdirs();
		IEclipsePreferences adt = InstanceScope.INSTANCE.getNode("com.android.ide.eclipse.adt");
		adt.put("com.android.ide.eclipse.adt.sdk", sdk.getPath());
		try {
			launch(LaunchConstants.BUILD_ENVIRONMENT_LAUNCH_CONFIGURATION_TYPE, "projectName", "h7env", "applicationName", "envapp", "environmentName", "android");
		} finally {
			adt.remove("com.android.ide.eclipse.adt.sdk");
		}
		assertTrue(file(project, "bin/envapp-android.wlapp").isFile());
		assertTrue(get("/console").contains("envapp-android.wlapp"));
		// The environment deploy is expected to import a native Android project into the
		// workspace. That project must carry the Android nature, target the platform folder
		// created above, and hold the web resources under assets/www/default.
		IProject nativeProject = ProjectUtils.getNativeProjectInWorkspace(app, Environment.ANDROID);
		assertNotNull(nativeProject);
		assertTrue(nativeProject.hasNature("com.android.ide.eclipse.adt.AndroidNature"));
		assertTrue(TestProjects.read(nativeProject.getFile("project.properties")).contains("android-17"));
		assertTrue(nativeProject.getFile("assets/www/default/envapp.html").exists());
	}

	@Test
	public void shellComponentBuildFeedsTheInnerApplicationBuilds() throws Exception {
		IProject project = project("h7shell");
		// The shell must be built first, because the inner application is created from the path of
		// the resulting .wlshell file.
		ShellComponentHelper.createShellComponent(project, "shell1", null);
		launch(LaunchConstants.BUILD_SHELL_COMPONENT_LAUNCH_CONFIGURATION_TYPE, "projectName", "h7shell", "shellComponentName", "shell1");
		File wlshell = file(project, "bin/shell1.wlshell");
		assertTrue(wlshell.isFile());

		InnerApplicationHelper.createInnerApplication(project, "inner1", wlshell.getPath(), null);
		launch(LaunchConstants.BUILD_INNER_APPLICATION_LAUNCH_CONFIGURATION_TYPE, "projectName", "h7shell", "applicationName", "inner1");
		assertTrue(get("/console").contains("inner1-all.wlapp"));
		// The environment name common builds only that output, expected as inner1-common.wlapp.
		launch(LaunchConstants.BUILD_INNER_APPLICATION_ENVIRONMENT_LAUNCH_CONFIGURATION_TYPE, "projectName", "h7shell", "applicationName", "inner1", "environmentName", "common");
		assertTrue(file(project, "bin/inner1-common.wlapp").isFile());
		// the shell's files are below the inner application's
		String fragment = TestProjects.read(project.getFile("components/shell1/common/fragments/head-top.wlfragment"));
		assertEquals("200 " + fragment, get("/apps/services/preview/inner1/common/1.0/default/fragments/head-top.wlfragment"));
	}

	@Test
	public void deployNativeApi() throws Exception {
		IProject project = project("h7native");
		// A native iOS application is deployed rather than built, and is expected to produce
		// <application>-iosnative.wlapp.
		NativeApplicationHelper.createNativeApplication(project, "napi", "iOS", null);
		launch(LaunchConstants.DEPLOY_NATIVE_APPLICATION_LAUNCH_CONFIGURATION_TYPE, "projectName", "h7native", "applicationName", "napi");
		assertTrue(file(project, "bin/napi-iosnative.wlapp").isFile());
		assertTrue(get("/console").contains("napi-iosnative.wlapp"));
	}

	@Test
	public void failedActivationTerminatesTheLaunchWithoutBuilding() throws Exception {
		IProject project = project("h7broken");
		IFolder app = app(project, "app1");
		// An error-severity XML problem marker on the descriptor is expected to fail the
		// application's activation. The launch must still terminate, but no build output may
		// appear.
		IMarker marker = app.getFile("application-descriptor.xml").createMarker(PluginUtils.XML_PROBLEM_MARKER_TYPE);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		launch(LaunchConstants.BUILD_ENVIRONMENT_LAUNCH_CONFIGURATION_TYPE, "projectName", "h7broken", "applicationName", "app1", "environmentName", "common");
		assertFalse(file(project, "bin/app1-common.wlapp").exists());
	}
}
