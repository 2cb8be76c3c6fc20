/*
 * Exercises the new-project wizard taken from the workbench's new-wizard registry. It is opened
 * without blocking on the workbench window's shell, so tests can type into its fields and press
 * Finish through reflection. The first test checks a created project's natures in order, its
 * folders, its server/conf files against the test bundle's copies, its classpath, its JavaScript
 * include path and its stored version. The second walks through the name and location error
 * messages. It then checks that Finish fails and leaves the dialog open when a template file
 * already sits in server/conf, and that it succeeds when only server/java exists.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.natures.RalsalorNature;

/** File > New > Project... > Ralsalor Project, through the wizard registered in plugin.xml. */
public class NewRalsalorProjectTest {

	static WizardDialog openWizard() throws Exception {
		// The wizard is looked up by its registered id and created fresh; init with an empty
		// selection stands in for the workbench's own call.
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.ralsalor.studio.plugin.wizards.newproject.NewRalsalorProjectWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Lets open return at once, so the test can fill fields on the same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static List<Control> controls(Control control) {
		// Puts the control first, then each child's whole subtree in getChildren order, so fields
		// appear in page order.
		List<Control> all = new ArrayList<Control>(List.of(control));
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				all.addAll(controls(child));
			}
		}
		return all;
	}

	/** The page's text fields in order: the project name, then the location. */
	static List<Text> texts(WizardDialog dialog) {
		// Returns only Text widgets, in tree order; the list from toList cannot be modified.
		return controls(dialog.getCurrentPage().getControl()).stream().filter(c -> c instanceof Text).map(c -> (Text) c).toList();
	}

	static void finish(WizardDialog dialog) throws Exception {
		// finishPressed is protected in WizardDialog; on a successful performFinish the dialog
		// closes and getShell returns null.
		Method finishPressed = WizardDialog.class.getDeclaredMethod("finishPressed");
		finishPressed.setAccessible(true);
		finishPressed.invoke(dialog);
	}

	@Test
	public void finishCreatesTheRalsalorProject() throws Exception {
		WizardDialog dialog = openWizard();
		// Only the name is set, so the default location is used.
		texts(dialog).get(0).setText("j5project");
		assertTrue(dialog.getCurrentPage().isPageComplete());
		finish(dialog);
		assertNull(dialog.getShell());

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("j5project");
		// The nature ids are compared as an ordered array, so their order in the project
		// description matters.
		assertArrayEquals(new String[] { RalsalorNature.NATURE_ID, "org.eclipse.wst.jsdt.core.jsNature", JavaCore.NATURE_ID },
				project.getDescription().getNatureIds());
		for (String folder : List.of("apps", "adapters", "components", "server/java", "server/lib")) {
			assertTrue(project.getFolder(folder).exists(), folder);
		}
		for (String file : List.of("authenticationConfig.xml", "SMSConfig.xml", "login.html", "ralsalor.properties", "default.keystore",
				"development.logging.properties")) {
			// Each template in server/conf must equal, byte for byte, the file of the same name
			// under /project/ in the test bundle.
			assertArrayEquals(getClass().getResourceAsStream("/project/" + file).readAllBytes(),
					project.getFile("server/conf/" + file).getContents().readAllBytes(), file);
		}
		// The .classpath must hold the server/java source folder and the server container entry.
		String classpath = new String(project.getFile(".classpath").getContents().readAllBytes(), "UTF-8");
		assertTrue(classpath.contains("path=\"server/java\"") && classpath.contains("path=\"com.ralsalor.studio.plugin.classpath.SERVER_CONTAINER\""), classpath);
		assertTrue(project.getFile(".settings/.jsdtscope").exists());
		IIncludePathEntry[] includePath = JavaScriptCore.create(project).getRawIncludepath();
		// The project root must be a source entry of the JavaScript include path, and the API
		// library a container entry.
		assertTrue(Arrays.stream(includePath).anyMatch(e -> e.getEntryKind() == IIncludePathEntry.CPE_SOURCE && e.getPath().equals(project.getFullPath())));
		assertTrue(Arrays.stream(includePath).anyMatch(e -> e.getEntryKind() == IIncludePathEntry.CPE_CONTAINER
				&& e.getPath().toString().equals("com.ralsalor.studio.plugin.wizards.newproject.apiLibrary")));
		// The plugin version is stored as project preference wl_version in the
		// org.eclipse.core.resources node.
		assertEquals(Activator.getVersion().toString(), new ProjectScope(project).getNode("org.eclipse.core.resources").get("wl_version", null));
	}

	@Test
	public void pageRefusesBadNamesAndLocationsAndAFailedFinishKeepsTheWizardOpen() throws Exception {
		// A project of this name is made first, so the duplicate-name error can be triggered.
		ResourcesPlugin.getWorkspace().getRoot().getProject("j5taken").create(null);
		WizardDialog dialog = openWizard();
		Text name = texts(dialog).get(0);
		Text location = texts(dialog).get(1);
		name.setText("x");
		// The name is set to something first, so that emptying it is a change the page reacts to.
		name.setText("");
		assertEquals("Project name must be selected.", dialog.getCurrentPage().getErrorMessage());
		// A leading digit makes the name invalid.
		name.setText("1abc");
		assertTrue(dialog.getCurrentPage().getErrorMessage().startsWith("Project name is not valid: The name must contain only"));
		name.setText("while");
		assertEquals("Project name is not valid: The name (while) is a JavaScript keyword.", dialog.getCurrentPage().getErrorMessage());
		name.setText("j5taken");
		assertEquals("A project with that name already exists in the workspace.", dialog.getCurrentPage().getErrorMessage());
		// Any of these errors leaves the page incomplete.
		assertFalse(dialog.getCurrentPage().isPageComplete());

		name.setText("j5custom");
		Button useDefault = (Button) controls(dialog.getCurrentPage().getControl()).stream()
				.filter(c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0).findFirst().get();
		useDefault.setSelection(false);
		// setSelection fires no event, so the Selection listener is run by hand to make the page
		// require a location.
		useDefault.notifyListeners(SWT.Selection, new Event());
		assertEquals("Project contents directory must be specified.", dialog.getCurrentPage().getErrorMessage());
		// Any path under the workspace location is refused.
		location.setText(Platform.getLocation().append("inside").toOSString());
		assertEquals("Project contents cannot be inside workspace directory.", dialog.getCurrentPage().getErrorMessage());
		File outside = Files.createTempDirectory("j5location").toFile();
		new File(outside, "j5custom").mkdir();
		// The contents folder is the location joined with the project name, so a .project in
		// outside/j5custom counts as an existing project.
		new File(outside, "j5custom/.project").createNewFile();
		location.setText(outside.getPath());
		assertEquals("Another project exists at the specified content directory.", dialog.getCurrentPage().getErrorMessage());

		// a folder whose server/conf holds a template file already cannot be configured: Finish fails and the wizard stays open
		name.setText("j5clash");
		new File(outside, "j5clash/server/conf").mkdirs();
		new File(outside, "j5clash/server/conf/login.html").createNewFile();
		// The clashing file under server/conf raises no page error; it only shows up when Finish
		// runs.
		assertNull(dialog.getCurrentPage().getErrorMessage());
		finish(dialog);
		// A shell that is still there means performFinish failed and the dialog stayed open.
		assertNotNull(dialog.getShell());

		// existing server folders are kept and the project is configured
		name.setText("j5server");
		// Only server/java exists in advance, with nothing in server/conf, so configuring can go
		// ahead.
		new File(outside, "j5server/server/java").mkdirs();
		finish(dialog);
		assertNull(dialog.getShell());
		// The .classpath written by configuration shows the project was set up with the existing
		// folder kept.
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("j5server").getFile(".classpath").exists());
	}
}
