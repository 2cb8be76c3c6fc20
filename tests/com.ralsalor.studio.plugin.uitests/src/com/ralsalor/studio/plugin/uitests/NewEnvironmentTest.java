/*
 * Drives the new-environment wizard through EnvTestSupport helpers: open starts it on a selected
 * resource, check ticks an environment box and notifies the page, and finish ends it. One test
 * adds two environments to an application, then checks the generated files, the copied image, the
 * descriptor sections, and the build output with its native projects. Another adds one environment
 * to a shell component and checks that its test application got the same environment and that both
 * were built. The last checks how the resource combo handles its separator, and that unticking
 * every environment leaves the page incomplete with an error.
 */
package com.ralsalor.studio.plugin.uitests;

import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.controls;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.finish;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.open;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.project;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.read;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.select;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.xpath;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newshellcomponent.helper.ShellComponentHelper;

/** File > New > Other... > Ralsalor Environment, for an application and for a shell component. */
public class NewEnvironmentTest {

	/**
	 * Id of the wizard that open looks up.
	 */
	static final String WIZARD = "com.ralsalor.studio.plugin.wizards.newenvironment.NewEnvironmentWizard";

	static Button environment(WizardDialog dialog, String displayName) {
		// Matches the button by its exact text among all Buttons of the current page; get() fails
		// the test if none has that text.
		return controls(dialog.getCurrentPage().getControl(), Button.class).stream().filter(b -> b.getText().equals(displayName)).findFirst().get();
	}

	static void check(WizardDialog dialog, String displayName) {
		Button button = environment(dialog, displayName);
		// Checked first because setSelection would tick a disabled box too, hiding a page that
		// refuses the environment.
		assertTrue(button.isEnabled(), displayName);
		button.setSelection(true);
		// setSelection alone fires no Selection event in SWT, hence the select call after it.
		select(button);
	}

	@Test
	public void finishCreatesTheEnvironmentFoldersAndDescriptorSectionsAndBuildsTheApplication() throws Exception {
		IProject project = project("j13app");
		assertTrue(ApplicationHelper.createApplication(project, "EnvApp", null).isOK());
		IFolder app = project.getFolder("apps/EnvApp");
		WizardDialog dialog = open(WIZARD, app);
		check(dialog, "iPhone");
		check(dialog, "Windows 8 desktop and tablets");
		finish(dialog);
		// A null shell shows the dialog was closed, so Finish succeeded.
		assertNull(dialog.getShell());

		// The generated stub names the application and the environment's class-style name, such as
		// "IPhone" for the iphone folder.
		assertEquals("/* EnvApp styles for the IPhone environment */\n", read(app.getFile("iphone/css/EnvApp.css")));
		assertEquals("/* EnvApp code for the Windows8 environment */\n", read(app.getFile("windows8/js/EnvApp.js")));
		// The environment image must be a byte-for-byte copy of the one in the test bundle's
		// resources.
		assertArrayEquals(getClass().getResourceAsStream("/environments/windows8/images/windows8.png").readAllBytes(),
				app.getFile("windows8/images/windows8.png").getContents().readAllBytes());
		File dir = app.getLocation().toFile();
		// The native resources folder differs by environment: Resources for iphone, Assets for
		// windows8.
		assertTrue(new File(dir, "iphone/nativeResources/Resources").isDirectory() && new File(dir, "windows8/nativeResources/Assets").isDirectory());

		IFile descriptor = app.getFile("application-descriptor.xml");
		assertEquals("1.0", xpath(descriptor, "/application/iphone/version"));
		assertEquals("true", xpath(descriptor, "/application/iphone/ralsalorSettings/include"));
		// The bundle id is derived from the application name with a "com." prefix.
		assertEquals("com.EnvApp", xpath(descriptor, "/application/iphone/bundleId"));
		assertEquals("png, jpg, jpeg, gif, mp4, mp3", xpath(descriptor, "/application/iphone/security/testWebResourcesChecksum/ignoreFileExtensions"));
		assertEquals("1.0", xpath(descriptor, "/application/windows8/version"));
		// 36 characters of lowercase hex and dashes, the textual form of a UUID.
		assertTrue(xpath(descriptor, "/application/windows8/uuid").matches("[0-9a-f-]{36}"));

		// the build that follows
		assertTrue(new File(project.getLocation().toFile(), "bin/EnvApp-all.wlapp").isFile());
		// The build also creates a native project, with its .project file, in each environment
		// folder.
		assertTrue(new File(dir, "iphone/native/.project").isFile() && new File(dir, "windows8/native/.project").isFile());
	}

	@Test
	public void finishAddsTheEnvironmentToTheShellComponentAndItsTestApplicationAndBuildsBoth() throws Exception {
		IProject project = project("j13shell");
		assertTrue(ShellComponentHelper.createShellComponent(project, "EnvShell", null).isOK());
		IFolder shell = project.getFolder("components/EnvShell");
		WizardDialog dialog = open(WIZARD, shell);
		// The second combo on the page is the resource combo; opening on the shell folder
		// preselects the shell's name.
		assertEquals("EnvShell", controls(dialog.getCurrentPage().getControl(), Combo.class).get(1).getText());
		// shells are offered only the mobile environments they support
		assertTrue(!environment(dialog, "Adobe AIR").isVisible() && !environment(dialog, "BlackBerry 10").isVisible());
		check(dialog, "Android phones and tablets");
		finish(dialog);
		assertNull(dialog.getShell());

		// Each of these four folders must exist under the new android folder of the shell.
		for (String folder : List.of("css", "js", "images", "fragments")) {
			assertTrue(shell.getFolder("android/" + folder).exists(), folder);
		}
		assertEquals("1.0", xpath(shell.getFile("shell-descriptor.xml"), "/shell/android/version"));
		// The shell's test application is its name plus "Test", under apps, and it got the android
		// environment too.
		IFolder testApp = project.getFolder("apps/EnvShellTest");
		assertTrue(testApp.getFile("android/css/EnvShellTest.css").exists());
		assertEquals("1.0", xpath(testApp.getFile("application-descriptor.xml"), "/application/android/version"));

		File bin = new File(project.getLocation().toFile(), "bin");
		// The shell is built into a .wlshell and its test application into a per-environment
		// .wlapp.
		assertTrue(new File(bin, "EnvShell.wlshell").isFile() && new File(bin, "EnvShellTest-android.wlapp").isFile());
	}

	@Test
	public void choosingTheSeparatorSelectsTheComponentAndAPageWithNoEnvironmentChosenIsIncomplete() throws Exception {
		IProject project = project("j13page");
		assertTrue(ShellComponentHelper.createShellComponent(project, "PageShell", null).isOK());
		// With the test application deleted, the resource combo offers only the separator and the
		// shell.
		project.getFolder("apps/PageShellTest").delete(true, null);
		// Opened on the project rather than on a resource, so the combo lists every candidate.
		WizardDialog dialog = open(WIZARD, project);
		Combo resources = controls(dialog.getCurrentPage().getControl(), Combo.class).get(1);
		assertArrayEquals(new String[] { "--------------------------", "PageShell" }, resources.getItems());
		// Choosing the separator at index 0 makes the page move the selection to the component
		// after it, here PageShell.
		resources.select(0);
		select(resources);
		assertEquals("PageShell", resources.getText());

		check(dialog, "iPhone");
		// One ticked environment is enough to complete the page.
		assertTrue(dialog.getCurrentPage().isPageComplete());
		environment(dialog, "iPhone").setSelection(false);
		select(environment(dialog, "iPhone"));
		// Unticking the last environment sets this error and makes the page incomplete.
		assertEquals("Select at least one optimization environment", dialog.getCurrentPage().getErrorMessage());
		assertFalse(dialog.getCurrentPage().isPageComplete());
		// Closed by hand, since this test never presses Finish.
		dialog.close();
	}
}
