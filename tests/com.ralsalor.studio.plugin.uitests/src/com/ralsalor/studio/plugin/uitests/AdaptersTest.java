/*
 * Drives the plug-in's wizards, marker resolution, launch configurations and launch tabs inside
 * the running workbench, then checks the files, markers and HTTP replies they produce. A nested
 * WizardDialog subclass opens a registered new-wizard without blocking, so tests fill its SWT
 * controls by index and press Next, Back and Finish in code. Launch helpers build a configuration
 * from name-value pairs, run it and wait for builds. Launches that open a URL are read back
 * through TestBrowserSupport.OPENED and fetched over HTTP. Files are written straight to disk,
 * followed by a refresh of the project.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.ralsalor.common.type.DynamicProcedureType;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.launch.invoke.dynamicProcedures.InvokeDynamicProcedureLaunchConfigurationTab;
import com.ralsalor.studio.plugin.launch.invoke.procedures.InvokeProcedureLaunchConfigurationTab;
import com.ralsalor.studio.plugin.markers.AdapterProblemMarker;
import com.ralsalor.studio.plugin.wizards.newadapter.AdapterType;
import com.ralsalor.studio.plugin.wizards.newadapter.helper.NewAdapterHelper;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;
import com.sun.net.httpserver.HttpServer;

/** New Adapter, its quick fix, Deploy Adapter, Invoke Procedure, Invoke Back-end Service and JSON Store collection, in the running workbench. */
public class AdaptersTest {

	/**
	 * Prefix of the launch configuration type ids; config appends the type and .configurationType,
	 * so deploy.adapter gives com.ralsalor.studio.plugin.launch.deploy.adapter.configurationType.
	 */
	static final String LAUNCH = "com.ralsalor.studio.plugin.launch.";

	/** The wizard registered under the id, in an open dialog. */
	static class Dialog extends WizardDialog {
		Dialog(String id, Object selected) throws Exception {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard(id, selected));
			// Without blocking, open returns at once and leaves the test to drive the dialog; a
			// blocking open would run the event loop until the dialog closed.
			setBlockOnOpen(false);
			open();
		}

		static INewWizard wizard(String id, Object selected) throws Exception {
			// The id is appended to the wizards prefix, so newadapter.NewAdapterWizard names the
			// new-adapter wizard.
			INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("com.ralsalor.studio.plugin.wizards." + id).createWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selected));
			return wizard;
		}

		WizardPage page() {
			// Every page is cast to WizardPage, so getErrorMessage and isPageComplete can be asked
			// directly.
			return (WizardPage) getCurrentPage();
		}

		/**
		 * These wrappers open WizardDialog's protected button handlers to the tests, so pages are
		 * stepped through without clicking.
		 */
		void next() {
			nextPressed();
		}

		void back() {
			backPressed();
		}

		void finish() {
			// JFace closes with OK only when the wizard's performFinish returns true, so this
			// assertion fails when finishing is refused.
			finishPressed();
			assertEquals(Window.OK, getReturnCode());
		}

		/** The controls of the type on the current page, in creation order. */
		<T extends Control> List<T> controls(Class<T> type) {
			// Tests pick controls by index, such as Combo 1 or Text 0, so those indexes follow the
			// order this walk returns.
			List<T> found = new ArrayList<>();
			walk(page().getControl(), type, found);
			return found;
		}

		/**
		 * Adds the control itself when it matches and then recurses into the children of any
		 * Composite, so an ancestor comes before the controls nested in it.
		 */
		static <T extends Control> void walk(Control control, Class<T> type, List<T> found) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					walk(child, type, found);
				}
			}
		}
	}

	static void select(Combo combo, String item) {
		// select does not notify listeners, so the Selection event is sent by hand for the page to
		// react as if a user picked the item.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static void check(TreeItem item) {
		// The event carries SWT.CHECK in detail and the item, like a real checkbox click; it is
		// sent to the tree, which owns the listeners.
		item.setChecked(true);
		Event event = new Event();
		event.detail = SWT.CHECK;
		event.item = item;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	static TreeItem item(Tree tree, String data) {
		// Items are matched by their data, not their label, and only top-level items are searched;
		// get throws when none matches.
		return Arrays.stream(tree.getItems()).filter(item -> data.equals(item.getData())).findFirst().get();
	}

	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The helper's status must be OK, so a test stops here if the project cannot be made.
		assertTrue(RalsalorProjectHelper.createRalsalorProject(project, null, null).isOK());
		return project;
	}

	static void write(IProject project, String path, String content) throws Exception {
		// Writes go straight to the file system, and the whole project is then refreshed so the
		// workspace and its builders see the change.
		Path file = project.getLocation().toFile().toPath().resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	static String read(IProject project, String path) throws Exception {
		// Reads from disk with no workspace refresh; Files.readString decodes UTF-8.
		return Files.readString(project.getLocation().toFile().toPath().resolve(path));
	}

	static String xml(String name, String... procedures) {
		// One procedure element is added per function name, each with an empty javaScriptFunction;
		// xml("calc", "add") gives adapter calc with one procedure add. Names are inserted as
		// given, without escaping.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adapter>\n<name>" + name + "</name>\n");
		for (String procedure : procedures) {
			xml.append("<procedure><name>" + procedure + "</name><javaScriptFunction/></procedure>\n");
		}
		return xml.append("</adapter>\n").toString();
	}

	static IMarker[] markers(IProject project, String adapter) throws Exception {
		// Returns only markers of the adapter problem type, on the adapter folder and everything
		// below it.
		return project.getFolder("adapters/" + adapter).findMarkers(AdapterProblemMarker.ID, true, IResource.DEPTH_INFINITE);
	}

	/** Waits, running the event loop, for the builds and the launches. */
	static void waitForJobs() {
		// Waiting ends once no auto-build job exists and no job is named exactly Activate Ralsalor
		// project.
		StartTest.waitFor(() -> Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0
				&& Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals("Activate Ralsalor project")));
	}

	/** A configuration of the type with the attributes (name, value, ...). */
	static ILaunchConfigurationWorkingCopy config(String type, Object... attributes) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// A null container makes a local configuration, named after the type.
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType(LAUNCH + type + ".configurationType").newInstance(null, type);
		// Attributes come in pairs; an Integer value is stored as an int attribute and anything
		// else is cast to String, so an odd count or a value of another type throws.
		for (int i = 0; i < attributes.length; i += 2) {
			if (attributes[i + 1] instanceof Integer) {
				wc.setAttribute((String) attributes[i], (int) attributes[i + 1]);
			} else {
				wc.setAttribute((String) attributes[i], (String) attributes[i + 1]);
			}
		}
		return wc;
	}

	/** Launches a configuration of the type with the attributes (name, value, ...), and waits for it. */
	static void launch(String type, Object... attributes) throws Exception {
		// The list is cleared before launching, so opened() returns this launch's URL and not one
		// left by an earlier launch.
		TestBrowserSupport.OPENED.clear();
		// The working copy is launched without being saved.
		config(type, attributes).launch(ILaunchManager.RUN_MODE, null);
		waitForJobs();
	}

	/** The text fields of the tab, built in a shell of its own and initialized from the configuration, as the launch dialog does. */
	static List<Text> tabTexts(ILaunchConfigurationTab tab, ILaunchConfiguration configuration) {
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		tab.createControl(shell);
		// The shell is sized after the controls exist, so layout gives them real sizes; tests read
		// a height above zero as laid out.
		shell.setSize(800, 600);
		tab.initializeFrom(configuration);
		List<Text> texts = new ArrayList<>();
		Dialog.walk(tab.getControl(), Text.class, texts);
		return texts;
	}

	/** The URL that the launch opened in the workbench browser. */
	static URL opened() {
		// Waits until the launch has added at least one URL, then takes the first.
		StartTest.waitFor(() -> !TestBrowserSupport.OPENED.isEmpty());
		return TestBrowserSupport.OPENED.get(0);
	}

	static String get(URL url) throws Exception {
		// The stream is closed even when reading fails; an HTTP error status throws instead of
		// returning a body.
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void newAdapterOfEachType() throws Exception {
		IProject project = project("h8adapters");
		// Every type is made once online, and all but JMS also offline, so seven adapters are
		// created.
		for (String type : new String[] { "SQL Adapter", "HTTP Adapter", "Cast Iron Adapter", "JMS Adapter" }) {
			for (boolean offline : type.startsWith("JMS") ? new boolean[] { false } : new boolean[] { false, true }) {
				// The name is the type's first word in lower case, plus offline when that box is
				// ticked; Cast Iron Adapter offline gives castoffline.
				String name = type.substring(0, type.indexOf(' ')).toLowerCase() + (offline ? "offline" : "");
				Dialog dialog = new Dialog("newadapter.NewAdapterWizard", project);
				// Combo 1 is taken as the type choice and Button 0 as the offline box, by their
				// order on the page.
				select(dialog.controls(Combo.class).get(1), type);
				if (offline) {
					Button box = dialog.controls(Button.class).get(0);
					box.setSelection(true);
					box.notifyListeners(SWT.Selection, new Event());
				}
				dialog.controls(Text.class).get(0).setText(name);
				dialog.finish();
				assertTrue(project.getFile("adapters/" + name + "/" + name + "-impl.js").exists());
			}
		}
		// Markers are counted only after builds end, so a clean result does not just mean a build
		// still pending.
		waitForJobs();
		assertEquals(0, project.getFolder("adapters").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length);
		assertTrue(project.getFile("adapters/http/filtered.xsl").exists());
		assertTrue(project.getFile("adapters/cast/ci-filtered.xsl").exists());
		// An offline SQL adapter gets an add procedure named from the adapter, in both files:
		// sqloffline gives addSqloffline.
		assertTrue(read(project, "adapters/sqloffline/sqloffline.xml").contains("<name>addSqloffline</name>"));
		assertTrue(read(project, "adapters/sqloffline/sqloffline-impl.js").contains("function addSqloffline(data)"));
	}

	@Test
	public void newAdapterNameErrors() throws Exception {
		IProject project = project("h8names");
		// A folder under adapters is enough to make the name taken.
		project.getFolder("adapters/taken").create(true, true, null);
		Dialog dialog = new Dialog("newadapter.NewAdapterWizard", project);
		select(dialog.controls(Combo.class).get(1), "HTTP Adapter");
		Text name = dialog.controls(Text.class).get(0);
		// Each pair is an input and the start of its expected error; only prefixes are compared
		// since the invalid-name message goes on after the colon. 1st starts with a digit and var
		// is a JavaScript keyword.
		String[][] errors = { { "", "Adapter name must be specified." }, { "1st", "Adapter name is not valid: " }, { "var", "Adapter name is not valid: " },
				{ "taken", "Adapter already exists." } };
		for (String[] error : errors) {
			// setText sends a Modify event, so the page checks the name on each change with no
			// extra event.
			name.setText(error[0]);
			assertTrue(dialog.page().getErrorMessage().startsWith(error[1]), error[0]);
			assertFalse(dialog.page().isPageComplete());
		}
		name.setText("fresh");
		assertNull(dialog.page().getErrorMessage());
		assertTrue(dialog.page().isPageComplete());
		// The dialog closes without finishing, so no adapter is created.
		dialog.close();
	}

	@Test
	public void quickFixAddsTheFunction() throws Exception {
		IProject project = project("h8quickfix");
		// The descriptor declares getStock and addStock but the script defines only getStock,
		// which is what the marker below reports.
		write(project, "adapters/stock/stock.xml", xml("stock", "getStock", "addStock"));
		write(project, "adapters/stock/stock-impl.js", "function getStock() {\n}\n");
		waitForJobs();
		IMarker marker = markers(project, "stock")[0];
		IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(marker);
		// The first resolution offered must be the one that adds the function.
		assertEquals("Add function implementation", resolutions[0].getLabel());
		resolutions[0].run(marker);
		waitForJobs();
		assertTrue(read(project, "adapters/stock/stock-impl.js").contains("function addStock() {"));
		// After the resolution runs and builds finish, the adapter has no problem markers left.
		assertEquals(0, markers(project, "stock").length);
	}

	@Test
	public void deployAdapter() throws Exception {
		IProject project = project("h8deploy");
		write(project, "adapters/catalog/catalog.xml", xml("catalog", "getItems"));
		write(project, "adapters/catalog/catalog-impl.js", "function getItems() {\n\treturn {};\n}\n");
		// faulty has a descriptor but no -impl.js.
		write(project, "adapters/faulty/faulty.xml", xml("faulty", "getItems"));
		waitForJobs();
		launch("deploy.adapter", "projectName", "h8deploy", "adapterName", "catalog");
		assertTrue(project.getFile("bin/catalog.adapter").getLocation().toFile().isFile());
		// The packaged adapter must be in the project's bin folder and in the adapters folder
		// under the ralsalor.home system property, and the server console on ralsalor.port must
		// list it.
		assertTrue(new File(System.getProperty("ralsalor.home"), "adapters/catalog.adapter").isFile());
		URL console = new URL("http://127.0.0.1:" + System.getProperty("ralsalor.port") + "/console");
		assertTrue(get(console).contains("catalog.adapter"));

		// an adapter with problem markers is not deployed
		StartTest.waitFor(() -> {
			try {
				return markers(project, "faulty").length > 0;
			} catch (Exception e) {
				return false;
			}
		});
		launch("deploy.adapter", "projectName", "h8deploy", "adapterName", "faulty");
		assertFalse(project.getFile("bin/faulty.adapter").getLocation().toFile().exists());
		assertFalse(get(console).contains("faulty.adapter"));
	}

	@Test
	public void invokeProcedure() throws Exception {
		IProject project = project("h8invoke");
		write(project, "adapters/calc/calc.xml", xml("calc", "add"));
		write(project, "adapters/calc/calc-impl.js", "function add(a, b) {\n\treturn { sum : a + b };\n}\n");
		waitForJobs();
		// the parameters field of the chosen procedure is laid out
		assertTrue(tabTexts(new InvokeProcedureLaunchConfigurationTab(), config("invoke.procedure", "projectName", "h8invoke", "adapterName", "calc",
				"procedureName", "add")).get(0).getSize().y > 0);
		// Parameters go as the text 2, 3; add(2, 3) returns sum 5, which the reply must show along
		// with isSuccessful true.
		launch("invoke.procedure", "projectName", "h8invoke", "adapterName", "calc", "procedureName", "add", "jsFunctionParameters", "2, 3");
		URL url = opened();
		assertEquals("/dev/invoke", url.getPath());
		String reply = get(url);
		assertTrue(reply.contains("\"sum\":5") && reply.contains("\"isSuccessful\":true"), reply);

		// a failing procedure and an adapter that is not deployed
		assertTrue(get(new URL(url, "/dev/invoke?adapter=calc&procedure=divide")).startsWith("{\"isSuccessful\":false,\"errors\":[\"Error: The adapter has no function divide"));
		// The /invoke path for adapter none, which was never deployed, must give HTTP 404.
		assertEquals(404, ((HttpURLConnection) new URL(url, "/invoke?adapter=none&procedure=add").openConnection()).getResponseCode());
	}

	@Test
	public void invokeBackEndServices() throws Exception {
		IProject project = project("h8backend");
		// Port 0 lets the system pick a free port; the server answers every path with JSON naming
		// the method and path it was asked, such as {"asked":"GET /items"}.
		HttpServer backEnd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		backEnd.createContext("/", exchange -> {
			byte[] reply = ("{\"asked\":\"" + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		backEnd.start();
		try {
			assertTrue(NewAdapterHelper.createAdapter(project, "db", AdapterType.SQL_ADAPTER, "", "", "", "", null).isOK());
			assertTrue(NewAdapterHelper.createAdapter(project, "web", AdapterType.HTTP_ADAPTER, "", "", "", "", null).isOK());
			// The HTTP adapter's generated descriptor is pointed at the local server by replacing
			// its host text and its port 80.
			write(project, "adapters/web/web.xml", read(project, "adapters/web/web.xml").replace("www.example.com", "127.0.0.1")
					.replace("<port>80<", "<port>" + backEnd.getAddress().getPort() + "<"));
			waitForJobs();
			// the SQL statement, options and warning fields, and the HTTP options, are laid out
			for (String adapter : new String[] { "db", "web" }) {
				for (Text text : tabTexts(new InvokeDynamicProcedureLaunchConfigurationTab(), config("invoke.dynamic.procedure", "projectName", "h8backend", "adapterName", adapter))) {
					// Every text field of the tab must have a height, for both adapter kinds; the
					// adapter name is the failure message.
					assertTrue(text.getSize().y > 0, adapter);
				}
			}

			// adapterType is the ordinal of the DynamicProcedureType, an Integer, so config stores
			// it as an int, as it does timeout 30. The statement's ? receives ralsalor, and UPPER
			// makes RALSALOR.
			launch("invoke.dynamic.procedure", "projectName", "h8backend", "adapterName", "db", "adapterType", DynamicProcedureType.SQL_STATEMENT.ordinal(),
					"jsFunctionParameters", "{ \"parameters\" : [\"ralsalor\"] }", "preparedStatement", "SELECT UPPER(?) AS NAME", "timeout", 30);
			URL sql = opened();
			assertEquals("/dev/invoke/sqlStatement", sql.getPath());
			// get runs again to build the failure message, so a failing check makes a second
			// request.
			assertTrue(get(sql).contains("\"resultSet\":[{\"NAME\":\"RALSALOR\"}]"), get(sql));

			// Method get with path items reaches the local server as GET /items, which its reply
			// echoes.
			launch("invoke.dynamic.procedure", "projectName", "h8backend", "adapterName", "web", "adapterType", DynamicProcedureType.HTTP.ordinal(),
					"jsFunctionParameters", "{ \"method\" : \"get\", \"returnedContentType\" : \"json\", \"path\" : \"items\" }", "timeout", 30);
			URL http = opened();
			assertEquals("/dev/invoke/http", http.getPath());
			assertTrue(get(http).contains("\"asked\":\"GET /items\""), get(http));
		} finally {
			// Stopping in finally, with no delay, frees the port even when an assertion fails.
			backEnd.stop(0);
		}
	}

	/** A project with app "shop" and adapter "inventory", deployed to the development server. */
	static IProject storeProject(String name) throws Exception {
		IProject project = project(name);
		// The inventory script's getItems(count) returns items with ids 1 to count, named item1
		// and up, and a store object holding name, store and storeCount; getItems(2) gives two
		// items and storeCount 2.
		assertTrue(ApplicationHelper.createApplication(project, "shop", null).isOK());
		write(project, "adapters/inventory/inventory.xml", xml("inventory", "getItems", "addItem"));
		write(project, "adapters/inventory/inventory-impl.js", "function getItems(count) {\n\tvar items = [];\n"
				+ "\tfor (var i = 1; i <= count; i++) {\n\t\titems.push({ id : i, name : 'item' + i });\n\t}\n"
				+ "\treturn { items : items, store : { name : 'main', store : 'central', storeCount : count } };\n}\n"
				+ "function addItem(item) {\n\treturn { added : item };\n}\n");
		waitForJobs();
		launch("deploy.adapter", "projectName", name, "adapterName", "inventory");
		// The deploy launch must leave the project active in the plug-in's Equinox bundle manager.
		assertTrue(Activator.getDefault().getEquinoxBundleManager().isActive(project));
		return project;
	}

	/**
	 * Fills the first text field with the parameters and sends Selection to the first button,
	 * which the tests use to invoke the chosen procedure from the wizard page.
	 */
	static void invoke(Dialog dialog, String parameters) {
		dialog.controls(Text.class).get(0).setText(parameters);
		dialog.controls(Button.class).get(0).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void jsonStoreCollection() throws Exception {
		IProject project = storeProject("h8store");
		// Opened on the app folder, the first page is complete with no choice made.
		Dialog dialog = new Dialog("jsonstore.JsonStoreWizard", project.getFolder("apps/shop"));
		assertTrue(dialog.page().isPageComplete());
		dialog.next();
		// getItems is invoked with 2, after which the page is complete.
		invoke(dialog, "2");
		assertTrue(dialog.page().isPageComplete());
		dialog.next();
		// The name field proposes items, which becomes the collection file itemsCollection.js
		// below.
		assertEquals("items", dialog.controls(Text.class).get(0).getText());
		dialog.next();
		// Checking name makes it the only search field, typed string because the item names are
		// strings.
		check(item(dialog.controls(Tree.class).get(0), "name"));
		dialog.finish();
		String collection = read(project, "apps/shop/common/js/itemsCollection.js");
		// The script must hold the chosen field, procedure, invocation parameters, key and the
		// adapter's add procedure, with the password option left commented out.
		for (String expected : new String[] { "searchFields : {\"name\":\"string\"}", "procedure : \"getItems\"", "params : [2]", "key : \"items\"",
				"add : \"addItem\"", "//options.password" }) {
			assertTrue(collection.contains(expected), expected);
		}
	}

	@Test
	public void jsonStorePagesFollowTheChoices() throws Exception {
		IProject project = storeProject("h8choices");
		// An empty storeCollection.js makes the name store taken.
		write(project, "apps/shop/common/js/storeCollection.js", "");
		Dialog dialog = new Dialog("jsonstore.JsonStoreWizard", project.getFolder("apps/shop"));
		dialog.next();
		invoke(dialog, "2");
		// another procedure needs another invocation
		dialog.back();
		// Combo 3 is taken as the procedure choice on the first page.
		select(dialog.controls(Combo.class).get(3), "addItem");
		dialog.next();
		assertFalse(dialog.page().isPageComplete());
		dialog.back();
		// Returning to getItems also needs a fresh invocation before going on.
		select(dialog.controls(Combo.class).get(3), "getItems");
		dialog.next();
		invoke(dialog, "2");
		dialog.next();

		// the checked key is the collection's; a name that only differs by blanks from an existing collection is taken
		check(item(dialog.controls(Tree.class).get(0), "store"));
		Text name = dialog.controls(Text.class).get(0);
		name.setText("store ");
		assertFalse(dialog.page().isPageComplete());
		name.setText("shelf");
		// Next and then Back records the checked key store before the procedure changes below.
		dialog.next();
		dialog.back();
		// a response without keys, once a key is stored, leaves the page incomplete with its reason
		dialog.back();
		dialog.back();
		select(dialog.controls(Combo.class).get(3), "addItem");
		dialog.next();
		// addItem(1) returns { added : 1 }, which the next page rejects with the message below.
		invoke(dialog, "1");
		dialog.next();
		assertEquals("No valid keys in the response object.", dialog.page().getErrorMessage());
		dialog.back();
		dialog.back();
		select(dialog.controls(Combo.class).get(3), "getItems");
		dialog.next();
		invoke(dialog, "2");
		dialog.next();
		// Two Next presses pass the key page, where store stays checked and the name stays shelf,
		// and reach the fields page.
		dialog.next();

		// the fields of the object under the key, whatever their names
		Tree fields = dialog.controls(Tree.class).get(0);
		// The list comes from the store object, so its three keys show, not the id and name of the
		// items.
		assertEquals(Set.of("name", "store", "storeCount"), Arrays.stream(fields.getItems()).map(TreeItem::getData).collect(Collectors.toSet()));
		check(item(fields, "storeCount"));
		dialog.finish();
		String collection = read(project, "apps/shop/common/js/shelfCollection.js");
		// storeCount holds a number, 2 from getItems(2), so it is typed integer, and the file
		// takes the name shelf.
		assertTrue(collection.contains("key : \"store\"") && collection.contains("searchFields : {\"storeCount\":\"integer\"}"), collection);
	}
}
