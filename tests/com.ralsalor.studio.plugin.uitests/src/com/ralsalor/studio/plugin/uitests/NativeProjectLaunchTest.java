/*
 * Runs two native-project launch shortcuts on environment folders made by the plugin's helpers and
 * checks what the launch writes to the plugin's console. launch notes where the console document
 * ends before starting, waits for the expected text only past that point, waits for the newest
 * launch to terminate, and returns everything written from that point on. One test expects script
 * arguments naming the native folder of an application and the nativeEmptyApp folder of a shell
 * component, plus a built archive. The other collects platform log entries during the launch and
 * checks the nested cause of the logged failure.
 */
package com.ralsalor.studio.plugin.uitests;

import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.project;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.waitForJobs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.Test;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.launch.windows8.RunWindows8ProjectLaunchShortcut;
import com.ralsalor.studio.plugin.launch.xcodeProject.RunXcodeProjectLaunchShortcut;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;
import com.ralsalor.studio.plugin.wizards.newshellcomponent.helper.ShellComponentHelper;

/** Open in Xcode and Open in Visual Studio, run by their shortcuts on environment folders. */
public class NativeProjectLaunchTest {

	static IFolder withEnvironment(IFolder folder, Environment env) throws Exception {
		// The helper takes the environment's display name, but the folder it creates is named by
		// the environment's id, which is what gets returned.
		assertTrue(EnvironmentHelper.createEnvironment(folder, EnvironmentManager.getDisplayName(env)).isOK());
		// Waits for background jobs started by the creation, so the folder is complete before it
		// is used.
		waitForJobs();
		return folder.getFolder(env.getId());
	}

	/** Runs the shortcut on the resource, waits until the console shows expected and returns what the launch wrote there. */
	static String launch(ILaunchShortcut shortcut, IResource selected, String expected) throws Exception {
		// Flushing first puts any buffered earlier output into the console before the start offset
		// is taken, so that output is not counted as part of this launch.
		RalsalorConsoleLogger.flush();
		MessageConsole console = StartTest.ralsalorConsole();
		int start = console.getDocument().getLength();
		shortcut.launch(new StructuredSelection(selected), ILaunchManager.RUN_MODE);
		waitForJobs();
		// Searching from start means text left by an earlier launch cannot end the wait.
		StartTest.waitFor(() -> console.getDocument().get().indexOf(expected, start) >= 0);
		// The launch list is read once the expected text has shown up, and its last entry is taken
		// as this launch.
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		StartTest.waitFor(() -> launches[launches.length - 1].isTerminated());
		// Returns only the text written since start, which callers search with contains.
		return console.getDocument().get().substring(start);
	}

	@Test
	public void openInXcodeRunsTheScriptOnTheNativeProjectOfAnApplicationAndOfAShellComponent() throws Exception {
		IProject project = project("j29xcode");
		assertTrue(ApplicationHelper.createApplication(project, "XApp", null).isOK());
		IFolder iphone = withEnvironment(project.getFolder("apps/XApp"), Environment.IPHONE);
		assertTrue(ShellComponentHelper.createShellComponent(project, "XShell", null).isOK());
		IFolder ipad = withEnvironment(project.getFolder("components/XShell"), Environment.IPAD);

		// The expected argument joins project, application and environment names, as in "j29xcode"
		// + "XApp" + "Iphone".
		String app = launch(new RunXcodeProjectLaunchShortcut(), iphone, "osascript: argument j29xcodeXAppIphone");
		assertTrue(app.contains("osascript: argument " + iphone.getLocation().append("native").toOSString()), app);
		assertTrue(app.contains("tell application \"Xcode\""), app);
		// Launching also builds the application, leaving an archive named application-environment
		// id.
		assertTrue(new File(project.getLocation().toFile(), "bin/XApp-iphone.wlapp").isFile());

		// a shell component is not built: its nativeEmptyApp is opened as it is
		String shell = launch(new RunXcodeProjectLaunchShortcut(), ipad, "osascript: argument XShellIpad");
		assertTrue(shell.contains("osascript: argument " + ipad.getLocation().append("nativeEmptyApp").toOSString()), shell);
	}

	@Test
	public void openInVisualStudioBuildsThenReportsThatVisualStudioIsNotFoundOffWindows() throws Exception {
		IProject project = project("j30vs");
		assertTrue(ApplicationHelper.createApplication(project, "VApp", null).isOK());
		IFolder windows8 = withEnvironment(project.getFolder("apps/VApp"), Environment.WINDOWS8);
		// Every status logged while the listener is attached is collected, not only this plugin's
		// statuses.
		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			launch(new RunWindows8ProjectLaunchShortcut(), windows8, "Failed Running Visual Studio: Cannot find Visual Studio 2012 or later.");
		} finally {
			// Removed in finally so a failed launch does not leave the listener attached to the
			// platform log.
			Platform.removeLogListener(listener);
		}
		// The build still runs and leaves its archive, even though opening the IDE fails.
		assertTrue(new File(project.getLocation().toFile(), "bin/VApp-windows8.wlapp").isFile());
		// Takes the first collected status whose message has this prefix; get() fails the test if
		// none was logged.
		IStatus error = logged.stream().filter(s -> s.getMessage().startsWith("Failed Running Visual Studio")).findFirst().get();
		// The reason is two levels down, on the cause of the status's exception, and it names the
		// running OS from os.name.
		assertEquals("The Windows registry can only be read on Windows, not on " + System.getProperty("os.name"), error.getException().getCause().getMessage());
	}
}
