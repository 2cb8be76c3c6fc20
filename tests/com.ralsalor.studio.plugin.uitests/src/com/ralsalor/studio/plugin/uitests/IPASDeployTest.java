/*
 * Runs the IPAS deploy launch shortcut against a local HTTP deployer started from a JSON state
 * file. It then checks the exported pattern zip, the deployed instance and the console-URL popup.
 * A second test exercises DeployConfigurationTab directly with unsaved working copies. The launch
 * shows a launch dialog and message dialogs; answerDialogs polls the display every 200 ms, presses
 * Select All and Launch in the launch dialog, and records and closes each message dialog into
 * shown. The test meanwhile waits in waitFor, which keeps dispatching events until a condition
 * over shown, the deployer or the development server holds.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.ibm.json.java.JSONObject;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.launch.ipas.DeployConfigurationTab;
import com.ralsalor.studio.plugin.launch.ipas.BuildVAPLaunchShortcut;
import com.ralsalor.studio.plugin.popup.actions.FetchRalsalorConsoleURLAction;
import com.ralsalor.studio.plugin.utils.IPASUtils;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;
import com.sun.net.httpserver.HttpServer;

import ipas.deployer.stub.IPASDeployer;

/** Run As &gt; Deploy project to IPAS against the deployer stand-in, then the "Fetch console URL" popup. */
public class IPASDeployTest {

	/**
	 * Deployer state: one user, a PowerVM platform, and three environment profiles whose ids,
	 * clouds and IP groups the preferences refer to as name#id, such as Dev#11 with CloudA#21 and
	 * IpA#31.
	 */
	static final String STATE = "{\"users\": {\"admin\": \"secret\"}, \"platform\": {\"hypervisor\": \"PowerVM\"}, \"environmentProfiles\": ["
			+ "{\"name\": \"Old\", \"id\": 1, \"currentstatus\": \"RM01002\", \"clouds\": []},"
			+ "{\"name\": \"Prod\", \"id\": 12, \"currentstatus\": \"RM01001\", \"clouds\": [{\"name\": \"CloudB\", \"id\": 22, \"ipgroups\": [{\"name\": \"IpB\", \"id\": 32}]},"
			+ " {\"name\": \"CloudC\", \"id\": 23, \"ipgroups\": [{\"name\": \"IpC1\", \"id\": 33}, {\"name\": \"IpC2\", \"id\": 34}]}]},"
			+ "{\"name\": \"Dev\", \"id\": 11, \"currentstatus\": \"RM01001\", \"clouds\": [{\"name\": \"CloudA\", \"id\": 21, \"ipgroups\": [{\"name\": \"IpA\", \"id\": 31}]}]}]}";

	/** The deployer on a free loopback port, with user admin/secret and the profiles of STATE. */
	static HttpServer deployer() throws Exception {
		// The state goes to a temporary file for the deployer to read; port 0 lets the system pick
		// a free port.
		File state = File.createTempFile("ipas", ".json");
		Files.writeString(state.toPath(), STATE);
		return IPASDeployer.start(0, state);
	}

	/**
	 * Host and port without a scheme, used both as the preference value and to build request URLs.
	 */
	static String address(HttpServer deployer) {
		return "127.0.0.1:" + deployer.getAddress().getPort();
	}

	/** The body of a GET on the deployer (path below /resources/), or on the development server when deployer is null. */
	static String get(HttpServer deployer, String path) {
		try {
			String base = deployer == null ? "http://127.0.0.1:" + System.getProperty("ralsalor.port") : "http://" + address(deployer) + "/resources/";
			HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
			// Every request sends Basic credentials for admin:secret, the user defined in STATE.
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes()));
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any failure, including a refused connection or an error status, yields an empty
			// string, so conditions built on it stay false and are polled again.
			return "";
		}
	}

	/**
	 * Waits up to three minutes while pumping the UI thread, so the answerer's timers and the
	 * launch's UI work can run; when no event is pending, sleep parks the thread until one
	 * arrives.
	 */
	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 180000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				Display.getCurrent().sleep();
			}
		}
		// Rechecks once after the loop, so a timeout fails with the texts of every message dialog
		// recorded so far.
		assertTrue(condition.getAsBoolean(), "dialogs shown: " + shown);
	}

	/**
	 * Adds matches to the caller's list in pre-order, root first, and returns that same list.
	 */
	static <T extends Control> List<T> controls(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				controls(child, type, found);
			}
		}
		return found;
	}

	/** The texts of the message dialogs shown so far; they are closed at once. */
	final List<String> shown = new CopyOnWriteArrayList<>();
	/**
	 * Keeps the answerer's timer rescheduling; the test's finally block clears it.
	 */
	boolean answering;
	/** Whether "Select All" enabled the launch dialog's Apply button. */
	boolean applyEnabled;

	/**
	 * Answers the dialogs as a user would: the launch dialog the shortcut opens gets "Select All" on its tab and Run;
	 * message dialogs are read and closed.
	 */
	void answerDialogs() {
		answering = true;
		Display display = Display.getCurrent();
		// An anonymous class rather than a lambda, so run can reschedule itself with this.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof ILaunchConfigurationDialog) {
						for (Button button : controls(shell, Button.class, new ArrayList<>())) {
							// Every button labelled Select All gets a MouseDown event with button
							// 1 rather than a Selection event.
							if ("Select All".equals(button.getText())) {
								Event down = new Event();
								down.button = 1;
								button.notifyListeners(SWT.MouseDown, down);
							}
						}
						// Read right after the Select All press; each later visit to a launch
						// dialog overwrites it, so the test sees the value from the latest launch.
						applyEnabled = controls(shell, Button.class, new ArrayList<>()).stream().anyMatch(button -> "Appl&y".equals(button.getText()) && button.isEnabled());
						try {
							// buttonPressed is protected in Dialog, so it is invoked by reflection
							// on the dialog object kept as the shell's data.
							Method pressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class);
							pressed.setAccessible(true);
							pressed.invoke(shell.getData(), 1025); // LaunchConfigurationsDialog.ID_LAUNCH_BUTTON
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					} else if (shell.getData() instanceof MessageDialog) {
						// Records the title and then every Label and Link text, one per line; the
						// test's conditions search this text, for example for the title prefix
						// Ralsalor Console URL and the console address.
						StringBuilder text = new StringBuilder(shell.getText());
						controls(shell, Label.class, new ArrayList<>()).forEach(label -> text.append('\n').append(label.getText()));
						controls(shell, Link.class, new ArrayList<>()).forEach(link -> text.append('\n').append(link.getText()));
						shown.add(text.toString());
						// Closing at once keeps the modal message dialogs from holding up the
						// launch or the popup.
						shell.close();
					}
				}
				// Reschedules itself every 200 ms until answering is cleared.
				if (answering) {
					display.timerExec(200, this);
				}
			}
		});
	}

	static String zipEntry(ZipFile zip, String name) throws Exception {
		// getEntry returns null for a missing name, and getInputStream then throws, so an absent
		// entry fails the test.
		try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void write(IProject project, String path, String content) throws Exception {
		IFile file = project.getFile(path);
		// Only one level is created, so the parent's own parent must already exist.
		if (!file.getParent().exists()) {
			((org.eclipse.core.resources.IFolder) file.getParent()).create(true, true, null);
		}
		// create fails if the file already exists.
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	/** An adapter of the name with one procedure, built. */
	void adapter(IProject project, String name) throws Exception {
		// The descriptor comes from AdaptersTest.xml with one procedure, getItems, which the
		// JavaScript written next implements.
		write(project, "adapters/" + name + "/" + name + ".xml", AdaptersTest.xml(name, "getItems"));
		write(project, "adapters/" + name + "/" + name + "-impl.js", "function getItems() {\n\treturn {};\n}\n");
		// Waiting for an idle job manager lets the auto-build finish before any launch uses the
		// adapter.
		waitFor(() -> Job.getJobManager().isIdle());
	}

	@Test
	public void deployProjectToIPASAndFetchTheConsoleURL() throws Exception {
		HttpServer deployer = deployer();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// the choices as the IPAS preference page stores them
		store.setValue("iwd_ip", address(deployer));
		store.setValue("iwd_username", "admin");
		store.setValue("iwd_password", "secret");
		// Dev#11 and its cloud and IP group exist in STATE, and the deployed instance is later
		// expected to report profile 11.
		store.setValue("ipas_env_profile", "Dev#11");
		store.setValue("ipas_cloud_group", "CloudA#21");
		store.setValue("ipas_ip_group", "IpA#31");
		// The part after # is the value the deployer later reports as priority.
		store.setValue("ipas_priority", "High#high");
		store.setValue("ipas_ssh_key", "ssh-rsa h10");
		store.setValue("ipas_elb_host", "elb.h10.example");
		// With this false, the generated application model must say platform x86 even though STATE
		// lists PowerVM.
		store.setValue("PureSystems_PowerVM", false);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("h10ipas");
		assertTrue(RalsalorProjectHelper.createRalsalorProject(project, null, new NullProgressMonitor()).isOK());
		ApplicationHelper.createApplication(project, "ipasapp", null);
		adapter(project, "ipasdb");

		// Expected console URL: the development server's port from the ralsalor.port property plus
		// /console.
		String console = "http://127.0.0.1:" + System.getProperty("ralsalor.port") + "/console";
		// Started before the launch because the shortcut's dialogs would otherwise block this
		// thread.
		answerDialogs();
		try {
			// first run: the checked adapter and app are built, the pattern is zipped, uploaded and deployed
			new BuildVAPLaunchShortcut().launch(new StructuredSelection(project), "run");
			// The first run counts as done when a dialog titled Ralsalor Console URL shows this
			// address.
			waitFor(() -> shown.stream().anyMatch(text -> text.startsWith("Ralsalor Console URL") && text.contains(console)));
			// The exported pattern is read from IPAS/export under the bundle directory and is
			// named after the project.
			try (ZipFile zip = new ZipFile(new File(IPASUtils.getIPASBundleDir(), "IPAS/export/h10ipas.zip"))) {
				String appmodel = zipEntry(zip, "appmodel.json");
				for (String part : new String[] { "\"name\":\"h10ipas\"", "\"archive\":\"artifacts/h10ipas.ear\"", "\"archive\":\"artifacts/ipasdb.adapter\"",
						"\"archive\":\"artifacts/ipasapp-all.wlapp\"", "\"host\":\"elb.h10.example\"", "\"ldapProviderURL\":\"ldap://localhost:389\"",
						"\"type\":\"ExistingLDAP\"", "\"platform\":\"x86\"" }) {
					assertTrue(appmodel.contains(part), part + " in " + appmodel);
				}
				assertTrue(zipEntry(zip, "artifacts/h10ipas.ear").length() > 0);
			}
			// The plugin's stored instance id for the project is used to query the deployer, which
			// must report the instance running with profile 11 and priority high, and list its app
			// id under the pattern h10ipas.
			String instance = IPASUtils.getRalsalorVAPInstanceFromStore("h10ipas");
			JSONObject deployed = JSONObject.parse(get(deployer, "virtualApplications/" + instance));
			assertEquals("RUNNING", deployed.get("status"));
			assertEquals("11", deployed.get("environment_profile_id"));
			assertEquals("high", deployed.get("priority"));
			assertTrue(get(deployer, "applicationPatterns?name=h10ipas").contains("\"id\":\"" + deployed.get("app_id") + "\""));

			// second run: the deployed instance is reused and the adapters and the app go to its console; checking the new adapter enables Apply
			adapter(project, "ipasnew");
			new BuildVAPLaunchShortcut().launch(new StructuredSelection(project), "run");
			// The second run is judged on the console itself: both adapters and the app archive
			// must be listed there.
			waitFor(() -> get(null, "/console").contains("ipasdb.adapter") && get(null, "/console").contains("ipasnew.adapter")
					&& get(null, "/console").contains("ipasapp-all.wlapp"));
			// Set by the answerer when it handled this run's launch dialog.
			assertTrue(applyEnabled);

			// the popup shows the console URL of the project's instance
			shown.clear();
			FetchRalsalorConsoleURLAction action = new FetchRalsalorConsoleURLAction();
			action.selectionChanged(null, new StructuredSelection(project));
			action.run(null);
			waitFor(() -> shown.stream().anyMatch(text -> text.contains(console)));
		} finally {
			// Stops the answerer's timers and the deployer even when an assertion fails.
			answering = false;
			deployer.stop(0);
		}
	}

	/** A configuration of the deploy launch, not saved. */
	static ILaunchConfigurationWorkingCopy configuration(String name, Map<String, String> adapters) throws Exception {
		// A null container makes a local working copy, and ipasAdapterNames maps each adapter name
		// to checked or unchecked.
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.ipas.configurationType").newInstance(null, name);
		configuration.setAttribute("ipasAdapterNames", adapters);
		return configuration;
	}

	static Button button(Shell shell, String text) {
		// get throws NoSuchElementException when no button has exactly that text.
		return controls(shell, Button.class, new ArrayList<>()).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}

	@Test
	public void deployTabShowsEachConfigurationItIsGiven() throws Exception {
		ILaunchConfigurationWorkingCopy first = configuration("h17first", Map.of("db", "checked"));
		first.setAttribute("LDAPLoginModuleIPAS", Map.of("ldapProviderURL", "ldap://h:389"));
		first.setAttribute("ldap_tds_ldif_file_name", "h17.ldif");
		// The file named by ldap_tds_ldif_file_name is created on disk so the test can see whether
		// switching radios keeps it.
		File ldif = new File(IPASUtils.getIPASBundleDir(), "IPAS/application/artifacts/h17.ldif");
		Files.writeString(ldif.toPath(), "dn: o=h17\n");
		Shell shell = new Shell();
		try {
			DeployConfigurationTab tab = new DeployConfigurationTab();
			tab.createControl(shell);
			tab.initializeFrom(first);
			// a click on "new TDS": the "existing TDS" radio reports its deselection first
			Button existing = button(shell, "Connect to existing TDS"), connectNew = button(shell, "Connect to a new TDS");
			existing.setSelection(false);
			existing.notifyListeners(SWT.Selection, new Event());
			connectNew.setSelection(true);
			connectNew.notifyListeners(SWT.Selection, new Event());
			// Switching to a new TDS must keep the LDIF file and its name, and must set
			// ldap_connect_new_tds on the first configuration.
			assertTrue(ldif.exists());
			assertEquals("h17.ldif", first.getAttribute("ldap_tds_ldif_file_name", ""));
			assertTrue(first.getAttribute("ldap_connect_new_tds", false));

			// the dialog gives the same tab another configuration: its own choices are shown and applied
			ILaunchConfigurationWorkingCopy second = configuration("h17second", Map.of("other", "unchecked"));
			// The second configuration has no LDAP settings, so the new-TDS radio is disabled;
			// applying writes back this configuration's own adapter map, not the first one's.
			tab.initializeFrom(second);
			assertFalse(button(shell, "Connect to a new TDS").isEnabled());
			tab.performApply(second);
			assertEquals(Map.of("other", "unchecked"), second.getAttribute("ipasAdapterNames", Map.of()));
		} finally {
			// Disposing the shell disposes the tab's controls, and the LDIF is deleted so later
			// runs start without it.
			shell.dispose();
			ldif.delete();
		}
	}
}
