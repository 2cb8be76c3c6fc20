/*
 * Drives the New wizards for hybrid, inner and native applications and for shell components
 * through real wizard dialogs. It then checks the files, descriptors, adapters and editors they
 * leave in a fresh project. open looks a wizard up by id in the workbench's new-wizard registry,
 * initialises it with the project as selection, and shows it without blocking, so the test keeps
 * control of the UI thread. Fields are found by their visible label: Dialog.field flattens the
 * page's control tree with walk and takes the first control of the wanted type after that label.
 * Values are typed with setText, so the page's listeners validate them and the error messages are
 * those the page shows.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.ralsalor.builder.ShellBuilder;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.InnerApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationAndroidFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;
import com.ralsalor.studio.plugin.wizards.newshellcomponent.helper.ShellComponentHelper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

/** The application wizards of File > New > Other... > Ralsalor, and their name checks. */
public class ApplicationWizardsTest {

	/**
	 * Prefix of the registered wizard ids; open appends ids such as newapp.NewApplicationWizard.
	 */
	static final String WIZARDS = "com.ralsalor.studio.plugin.wizards.";

	/** The wizard dialog, with its Finish button. */
	static class Dialog extends WizardDialog {
		/**
		 * The parent is the active workbench window's shell, so a workbench window must be open
		 * when a dialog is made.
		 */
		Dialog(IWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		}

		void finish() {
			finishPressed();
			assertEquals(Window.OK, getReturnCode());
		}

		/**
		 * Casts to WizardPage for getErrorMessage and getMessageType; a current page of another
		 * IWizardPage kind would throw ClassCastException.
		 */
		WizardPage page() {
			return (WizardPage) getCurrentPage();
		}

		/** The first control of the type after the label of the page. */
		<T extends Control> T field(String label, Class<T> type) {
			// Holds the page's controls in the order walk visits them, parents before children and
			// siblings in getChildren order.
			List<Control> all = new ArrayList<>();
			walk(page().getControl(), all);
			int i = 0;
			// Scans for a Label with exactly that text; if there is none, all.get runs past the
			// end and throws IndexOutOfBoundsException.
			while (!(all.get(i) instanceof Label && label.equals(((Label) all.get(i)).getText()))) {
				i++;
			}
			// Moves on from the label to the first later control of the type, so for "Application
			// name:" it returns the next Text even when other Texts come before the label.
			while (!type.isInstance(all.get(i))) {
				i++;
			}
			return type.cast(all.get(i));
		}

		/** The page's error message after each of the values is typed. */
		List<String> errors(Text text, String... values) {
			List<String> errors = new ArrayList<>();
			for (String value : values) {
				// Typing "x" first makes each value a real change, so the page validates it even
				// when it equals the text already there, such as an empty value in an empty field.
				text.setText("x");
				text.setText(value);
				// Records the message after each value, null when the page shows none, so the list
				// lines up with values by index.
				errors.add(page().getErrorMessage());
			}
			return errors;
		}
	}

	/**
	 * Pre-order walk: adds the control, then recurses into each child of a Composite, so the list
	 * starts with the root.
	 */
	static void walk(Control control, List<Control> all) {
		all.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				walk(child, all);
			}
		}
	}

	/** A project made as the new-project wizard makes it. */
	static IProject project(String name) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IStatus status = RalsalorProjectHelper.createRalsalorProject(project, null, new NullProgressMonitor());
		// When creation fails, the status message becomes the assertion's message.
		assertTrue(status.isOK(), status.getMessage());
		return project;
	}

	static Dialog open(String wizardId, IProject project) throws Exception {
		// findWizard returns null for an id that is not registered, and createWizard then throws
		// NullPointerException.
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(WIZARDS + wizardId).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Dialog dialog = new Dialog(wizard);
		// Without this, open would run its own event loop and not return until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static String read(IFile file) throws Exception {
		// Reads the bytes at the file's file-system location, not through the workspace, so it
		// sees what is on disk.
		return Files.readString(file.getLocation().toFile().toPath());
	}

	static Properties properties(IFile file) throws Exception {
		Properties properties = new Properties();
		// Parses the file text with Properties.load so the generated client settings can be
		// checked key by key.
		properties.load(new StringReader(read(file)));
		return properties;
	}

	static void assertOpenIn(IFile file, String editorId) {
		// Checks the active editor of the active page, so the wizard must be the last to open an
		// editor; with no editor open, getActiveEditor gives null and the check fails with
		// NullPointerException.
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertEquals(file, editor.getEditorInput().getAdapter(IFile.class));
		assertEquals(editorId, editor.getSite().getId());
	}

	@Test
	public void newHybridApplication() throws Exception {
		IProject project = project("wizardApp");
		Dialog dialog = open("newapp.NewApplicationWizard", project);
		dialog.field("Application name:", Text.class).setText("shop");
		dialog.finish();

		// Application name shop yields folder apps/shop, descriptor id shop and main file
		// shop.html, the running plugin's version, and no shell.
		IFolder app = project.getFolder("apps/shop");
		AppDescriptor descriptor = PluginUtils.getApplicationDescriptor(app);
		assertEquals("shop", descriptor.getId());
		assertEquals("shop.html", descriptor.getMainFile());
		assertEquals(Activator.getVersion().toString(), descriptor.getPlatformVersion());
		assertNull(descriptor.getShell());
		assertEquals(List.of("shop"), List.copyOf(PluginUtils.getApplicationNames(project)));
		for (String path : new String[] { "common/css/shop.css", "common/js/shop.js", "common/js/messages.js", "common/js/initOptions.js",
				"common/images/icon.png", "common/images/thumbnail.png", "legal/license.txt" }) {
			assertTrue(app.getFile(path).exists(), path);
		}
		// The generated main page loads the script named after the application.
		assertTrue(read(app.getFile("common/shop.html")).contains("<script src=\"js/shop.js\"></script>"));
		assertOpenIn(app.getFile("application-descriptor.xml"), "com.ibm.ralsalor.application.descriptor.editor");
	}

	@Test
	public void newInnerApplicationOnABuiltShell() throws Exception {
		IProject project = project("wizardInner");
		assertTrue(ShellComponentHelper.createShellComponent(project, "frame", new NullProgressMonitor()).isOK());
		// Building the component with ShellBuilder produces bin/frame.wlshell, whose absolute path
		// is then typed into the inner-application wizard.
		new ShellBuilder().build(new UserBuildConfiguration.Builder(project.getFolder("components/frame").getLocation().toFile()).build());
		File archive = project.getFile("bin/frame.wlshell").getLocation().toFile();
		assertTrue(archive.isFile());

		Dialog dialog = open("newapp.NewInnerApplicationWizard", project);
		dialog.field("Application name:", Text.class).setText("inside");
		dialog.field("Shell archive name:", Text.class).setText(archive.getPath());
		dialog.finish();

		IFolder app = project.getFolder("apps/inside");
		// The descriptor keeps the archive path exactly as typed.
		assertEquals(archive.getPath(), PluginUtils.getApplicationDescriptor(app).getShell().getArchive());
		assertNotNull(app.getAdapter(InnerApplicationFolderHandler.class));
		assertTrue(app.getFile("common/inside.html").exists());
		assertOpenIn(app.getFile("application-descriptor.xml"), "com.ibm.ralsalor.application.descriptor.editor");
	}

	@Test
	public void newNativeApis() throws Exception {
		IProject project = project("wizardNative");
		// Each row holds the environment's label in the combo, the API name, and the token in the
		// id of that environment's descriptor editor; for example, JavaME and me_api expect
		// apps/me_api/application-descriptor.xml open in the javame editor.
		for (String[] api : new String[][] { { "Android", "droid_api", "android" }, { "iOS", "ios_api", "ios" }, { "JavaME", "me_api", "javame" } }) {
			Dialog dialog = open("newapp.NewNativeApplicationWizard", project);
			dialog.field("Native API name:", Text.class).setText(api[1]);
			Combo environment = dialog.field("Environment:", Combo.class);
			// select changes the combo without an event, so a Selection event is sent for the page
			// to take up the environment.
			environment.select(environment.indexOf(api[0]));
			environment.notifyListeners(SWT.Selection, new Event());
			dialog.finish();
			assertOpenIn(project.getFile("apps/" + api[1] + "/application-descriptor.xml"), "com.ibm.ralsalor.native." + api[2] + ".descriptor.editor");
		}
		// Native APIs are not listed among applications: the application list stays empty while
		// three native names are found.
		assertEquals(List.of(), List.copyOf(PluginUtils.getApplicationNames(project)));
		assertEquals(3, PluginUtils.getNativeApplicationNames(project).size());
		// The expected server host comes from GeneralUtil's IP scan and is looked for in the
		// Android properties and the iOS plist.
		String host = GeneralUtil.getIPscanResults(false, "").ipFound;

		IFolder android = project.getFolder("apps/droid_api");
		assertNotNull(PluginUtils.getNativeAndroidApplicationDescriptor(android));
		assertNotNull(android.getAdapter(NativeApplicationAndroidFolderHandler.class));
		Properties client = properties(android.getFile("wlclient.properties"));
		// Compares the five client properties as one list so a mismatch shows all of them: http,
		// the scanned host, the default port, the API name as app id, and androidnative.
		assertEquals(List.of("http", host, PluginUtils.getDefaultPort(), "droid_api", "androidnative"), List.of(client.getProperty("wlServerProtocol"),
				client.getProperty("wlServerHost"), client.getProperty("wlServerPort"), client.getProperty("wlAppId"), client.getProperty("wlEnvironment")));
		assertTrue(android.getFile("push.png").exists());
		assertTrue(android.getFile("src/com/ralsalor/nativeapi/RalsalorClient.java").exists());

		IFolder ios = project.getFolder("apps/ios_api");
		assertNotNull(PluginUtils.getNativeIOSApplicationDescriptor(ios));
		assertTrue(read(ios.getFile("application-descriptor.xml")).contains("<bundleId>com.iosapi</bundleId>"));
		String plist = read(ios.getFile("ralsalor.plist"));
		assertTrue(plist.contains("<string>" + host + "</string>") && plist.contains("<string>iosnative</string>"), plist);
		assertTrue(ios.getFile("RalsalorAPI/RalsalorClient.h").exists());

		IFolder javame = project.getFolder("apps/me_api");
		assertNotNull(PluginUtils.getNativeJ2MEApplicationDescriptor(javame));
		assertEquals("javamenative", properties(javame.getFile("wlclient.properties")).getProperty("wlEnvironment"));
		assertTrue(javame.getFile("src/com/ralsalor/nativeapi/RalsalorClient.java").exists());
	}

	@Test
	public void newShellComponentWithItsTestApplication() throws Exception {
		IProject project = project("wizardShell");
		Dialog dialog = open("newshellcomponent.NewShellComponentWizard", project);
		dialog.field("Component name:", Text.class).setText("frame");
		dialog.finish();

		IFolder shell = project.getFolder("components/frame");
		assertNotNull(PluginUtils.getShellComponentDescriptor(shell));
		assertTrue(read(shell.getFile("shell-descriptor.xml")).contains("<id>frame</id>"));
		assertNotNull(shell.getAdapter(ShellComponentFolderHandler.class));
		assertEquals(List.of("frame"), List.copyOf(PluginUtils.getShellComponentNames(project)));
		// Each of the four fragment files must mention the component name.
		for (String fragment : new String[] { "head-top", "head-bottom", "body-top", "body-bottom" }) {
			assertTrue(read(shell.getFile("common/fragments/" + fragment + ".wlfragment")).contains("frame"), fragment);
		}
		for (String folder : new String[] { "css", "js", "images", "preview/css", "preview/js", "preview/images", "preview/fragments" }) {
			assertTrue(shell.getFolder("common/" + folder).exists(), folder);
		}
		// Creating shell component frame also yields a test application apps/frameTest, whose
		// descriptor refers back to the component by relative folder.
		IFolder testApp = project.getFolder("apps/frameTest");
		assertEquals("../../components/frame", PluginUtils.getApplicationDescriptor(testApp).getShell().getFolder());
		assertNotNull(testApp.getAdapter(InnerApplicationFolderHandler.class));
		assertOpenIn(shell.getFile("shell-descriptor.xml"), "com.ibm.ralsalor.shell.descriptor.editor");
	}

	@Test
	public void nameErrors() throws Exception {
		IProject project = project("wizardNames");
		// Pre-made folders make the names taken and takenShell already used, which the exists
		// checks rely on.
		project.getFolder("apps/taken").create(true, true, null);
		project.getFolder("components/takenShell").create(true, true, null);

		Dialog app = open("newapp.NewApplicationWizard", project);
		// Values in order are empty, starting with a digit, a reserved word and an existing name;
		// each gets its own message, checked by index.
		List<String> errors = app.errors(app.field("Application name:", Text.class), "", "1app", "Common", "taken");
		assertEquals("Application name must be specified", errors.get(0));
		assertTrue(errors.get(1).startsWith("Application name is not valid: "), errors.get(1));
		assertEquals(List.of("The name 'Common' is a reserved Ralsalor keyword.", "Application already exists."), errors.subList(2, 4));
		app.close();

		Dialog api = open("newapp.NewNativeApplicationWizard", project);
		// The last value, fresh, is an acceptable name, so the page reports the next missing
		// input, the environment type.
		errors = api.errors(api.field("Native API name:", Text.class), "", "my-api", "apps", "taken", "fresh");
		assertEquals("Native API name must be specified", errors.get(0));
		assertTrue(errors.get(1).startsWith("Native API name is not valid: "), errors.get(1));
		assertEquals(List.of("The name 'apps' is a reserved Ralsalor keyword.", "Native API already exists.", "Environmet type must be selected"),
				errors.subList(2, 5));
		api.close();

		Dialog shell = open("newshellcomponent.NewShellComponentWizard", project);
		errors = shell.errors(shell.field("Component name:", Text.class), "", "a b", "server", "takenShell");
		assertEquals("Component name must be specified.", errors.get(0));
		assertTrue(errors.get(1).startsWith("Component name is not valid: "), errors.get(1));
		assertEquals(List.of("The name 'server' is a reserved Ralsalor keyword.", "Component already exists."), errors.subList(2, 4));
		shell.close();

		Dialog inner = open("newapp.NewInnerApplicationWizard", project);
		inner.field("Application name:", Text.class).setText("inner");
		Text archive = inner.field("Shell archive name:", Text.class);
		// The archive field gives an error when empty, and frame.zip is rejected because it is not
		// a shell archive.
		errors = inner.errors(archive, "", "frame.zip");
		assertEquals(List.of("Shell component with specified name does not exist, application build might fail.", "Shell component must be shell archive."), errors);
		// A .wlshell name that does not exist only warns: there is no error, the message type is
		// WARNING, and the page is still complete.
		archive.setText("missing.wlshell");
		IWizardPage page = inner.page();
		assertNull(page.getErrorMessage());
		assertEquals(IMessageProvider.WARNING, inner.page().getMessageType());
		assertTrue(page.isPageComplete());
		inner.close();
	}
}
