/*
 * Checks Preview launches end to end and the launch tabs behind them. The first test builds a
 * project, application and Android environment, then starts the plain Preview shortcut and the Run
 * Configuration shortcut. Each shortcut must add one URL to TestBrowserSupport.OPENED, and
 * assertPreviewOf fetches that page and its frame over HTTP. For the Run Configuration shortcut,
 * pressRunInLaunchDialog is armed first so that a timer presses Run in the dialog it opens. The
 * second test checks the inner build tab group and the Preview tab's validation of width and
 * height.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.launch.LaunchConstants;
import com.ralsalor.studio.plugin.launch.build.apps.inner.envs.BuildInnerApplicationEnvironmentLaunchConfigurationTab;
import com.ralsalor.studio.plugin.launch.build.apps.inner.envs.BuildInnerApplicationLaunchConfigurationTabGroup;
import com.ralsalor.studio.plugin.launch.preview.PreviewApplicationEnvironmentLaunchConfigurationTab;
import com.ralsalor.studio.plugin.launch.preview.PreviewApplicationEnvironmentLaunchShortcut;
import com.ralsalor.studio.plugin.launch.preview.PreviewApplicationEnvironmentRunConfigurationShortcut;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;

/** Preview from both shortcuts, and the tabs of the preview and inner environment build launches. */
public class PreviewLaunchTest {

	/**
	 * Must run on the UI thread, where Display.getCurrent() is not null. It pumps pending UI
	 * events, sleeps 20 ms when none are queued, and gives up after 180 seconds, failing through
	 * the final assertion.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 180000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	static String get(URL url) throws Exception {
		// Reads the whole response body and decodes it as UTF-8; the stream is closed by
		// try-with-resources.
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The opened page frames src, and src answers with the application's main file. */
	static void assertPreviewOf(URL opened, String main) throws Exception {
		assertEquals("/console/preview", opened.getPath());
		String query = opened.getQuery();
		// Everything after "src=" is decoded, so src is read as the last query parameter.
		String src = URLDecoder.decode(query.substring(query.indexOf("src=") + 4), StandardCharsets.UTF_8);
		// The expected frame path carries the application name papp, the android environment,
		// version 1.0 and the default skin.
		assertEquals("/apps/services/preview/papp/android/1.0/default/papp.html", src);
		// The preview page is fetched again for the failure message, so a failing check shows the
		// page as served.
		assertTrue(get(opened).contains("<iframe src=\"" + src + "\" width=\"700\" height=\"1280\""), get(opened));
		// src is resolved against the opened URL, so the frame is fetched from the same host and
		// port, and its body must equal the application's main HTML.
		assertEquals(main, get(new URL(opened, src)));
	}

	static Button runButton(Composite composite) {
		// Depth-first search in child order: a Run button nested inside a child composite is
		// returned before later siblings are looked at. The result is null when there is none.
		for (Control control : composite.getChildren()) {
			Button run = control instanceof Composite ? runButton((Composite) control) : null;
			// Matches the label text including the mnemonic ampersand.
			if (run != null || control instanceof Button && ((Button) control).getText().equals("&Run")) {
				return run != null ? run : (Button) control;
			}
		}
		return null;
	}

	/** Presses Run in the launch dialog once it is enabled, or closes the dialog after the end time. */
	static void pressRunInLaunchDialog(long end) {
		Display display = Display.getCurrent();
		// Polls every 500 ms on the UI thread through Display.timerExec and schedules itself again
		// until the end time passes. It runs inside whatever event loop is active, including a
		// dialog's own loop.
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				// Only shells whose data is a JFace Dialog are searched for a Run button.
				Button run = shell.getData() instanceof Dialog ? runButton(shell) : null;
				if (run != null && run.isEnabled()) {
					run.notifyListeners(SWT.Selection, new Event());
					return;
				} else if (run != null && System.currentTimeMillis() > end) {
					shell.close();
					return;
				}
			}
			if (System.currentTimeMillis() < end) {
				pressRunInLaunchDialog(end);
			}
		});
	}

	@Test
	public void bothPreviewShortcutsOpenTheDeployedApplication() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("h7preview");
		assertTrue(RalsalorProjectHelper.createRalsalorProject(project, null, null).isOK());
		assertTrue(ApplicationHelper.createApplication(project, "papp", null).isOK());
		IFolder app = project.getFolder("apps/papp");
		assertTrue(EnvironmentHelper.createEnvironment(app, EnvironmentManager.getDisplayName(Environment.ANDROID)).isOK());
		// Waits until no job is running or queued, so the deployment files exist before the main
		// HTML is read.
		waitFor(() -> Job.getJobManager().isIdle());
		String main = new String(app.getFile("common/papp.html").getContents().readAllBytes(), StandardCharsets.UTF_8);
		StructuredSelection android = new StructuredSelection(app.getFolder("android"));

		// Snapshot of how many URLs were already opened, so that each launch is checked by the
		// index it adds: opened, then opened + 1.
		int opened = TestBrowserSupport.OPENED.size();
		new PreviewApplicationEnvironmentLaunchShortcut().launch(android, ILaunchManager.RUN_MODE);
		waitFor(() -> TestBrowserSupport.OPENED.size() > opened);
		assertPreviewOf(TestBrowserSupport.OPENED.get(opened), main);

		// the Run Configuration shortcut opens the launch dialog on a new configuration, whose Run previews
		pressRunInLaunchDialog(System.currentTimeMillis() + 60000);
		new PreviewApplicationEnvironmentRunConfigurationShortcut().launch(android, ILaunchManager.RUN_MODE);
		waitFor(() -> TestBrowserSupport.OPENED.size() > opened + 1);
		assertPreviewOf(TestBrowserSupport.OPENED.get(opened + 1), main);
	}

	@Test
	public void previewTabChecksEditedDimensionsAndInnerEnvironmentGroupHasItsTab() throws Exception {
		BuildInnerApplicationLaunchConfigurationTabGroup group = new BuildInnerApplicationLaunchConfigurationTabGroup();
		// createTabs is given no dialog; only the class of the first tab is checked.
		group.createTabs(null, ILaunchManager.RUN_MODE);
		assertEquals(BuildInnerApplicationEnvironmentLaunchConfigurationTab.class, group.getTabs()[0].getClass());

		Shell shell = new Shell();
		try {
			PreviewApplicationEnvironmentLaunchConfigurationTab tab = new PreviewApplicationEnvironmentLaunchConfigurationTab();
			tab.createControl(shell);
			// another tab, opened and closed meanwhile, keeps its error label to itself
			Shell other = new Shell();
			new PreviewApplicationEnvironmentLaunchConfigurationTab().createControl(other);
			other.dispose();
			ILaunchConfigurationWorkingCopy edited = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType(LaunchConstants.PREVIEW_APPLICATION_ENVIRONMENT_LAUNCH_CONFIGURATION_TYPE).newInstance(null, "h7tab");
			// Key and value pairs, applied two at a time by the loop below; 320 by 480 with the
			// Custom preset is the valid baseline.
			String[] attributes = { "projectName", "p", "applicationName", "a", "environmentName", "android", "presetDeviceName", "Custom", "skinName", "default",
					"previewHeightName", "480", "previewWidthName", "320" };
			for (int i = 0; i < attributes.length; i += 2) {
				edited.setAttribute(attributes[i], attributes[i + 1]);
			}
			assertTrue(tab.isValid(edited));
			edited.setAttribute("previewWidthName", "wide");
			assertFalse(tab.isValid(edited));
			// Zero is refused as well as non-numbers.
			edited.setAttribute("previewWidthName", "0");
			assertFalse(tab.isValid(edited));
			// Width is restored first, so that only the negative height makes the configuration
			// invalid.
			edited.setAttribute("previewWidthName", "320");
			edited.setAttribute("previewHeightName", "-480");
			assertFalse(tab.isValid(edited));
		} finally {
			// Disposing the shell also disposes the tab's controls created on it.
			shell.dispose();
		}
	}
}
