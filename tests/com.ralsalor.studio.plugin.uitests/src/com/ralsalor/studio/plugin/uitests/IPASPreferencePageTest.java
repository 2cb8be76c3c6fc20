/*
 * Drives the deployer preference page from start to finish against the HttpServer returned by
 * IPASDeployTest.deployer(). The dialog is opened without blocking, and the test fills the
 * connection fields, triggers the profile fetch, and checks how the profile, cloud-group and
 * IP-group combos refill one another. Widgets are found by flattening the page's widget tree into
 * one list, then taking the first control of the wanted class that follows a label with the given
 * text. OK is pressed through reflection. The stored choices are then read back from IPASUtils,
 * the preference store and the bundle's build.properties, after the dialog and server are shut in
 * the finally block.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.launch.Messages;
import com.ralsalor.studio.plugin.preferences.IPASPreferencePage;
import com.ralsalor.studio.plugin.utils.IPASUtils;
import com.sun.net.httpserver.HttpServer;

/** The IPAS preference page: connection fields, profiles, cloud and IP groups fetched from the deployer, stored on OK. */
public class IPASPreferencePageTest {

	/**
	 * Serves both as the page to open and as the only entry of the dialog's page filter, so the
	 * dialog shows just this page.
	 */
	static final String PAGE = "com.ralsalor.studio.plugin.preferences.IPASPreferencePage";

	/**
	 * Adds each parent before its children and visits children in the order getChildren returns
	 * them, so field can treat "later in the list" as "after the label".
	 */
	static void controls(Control control, List<Control> all) {
		all.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				controls(child, all);
			}
		}
	}

	/** The control of that class right after the label of that text. */
	static <T extends Control> T field(List<Control> all, String label, Class<T> type) {
		// Tries each label whose text matches and returns the first control of the type anywhere
		// after it, up to the end of the list. If nothing of that type follows one matching label,
		// later labels with the same text are tried.
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Label && label.equals(((Label) all.get(i)).getText())) {
				for (Control next : all.subList(i + 1, all.size())) {
					if (type.isInstance(next)) {
						return type.cast(next);
					}
				}
			}
		}
		// An AssertionError makes a missing widget fail the test instead of returning null.
		throw new AssertionError("no field " + label);
	}

	static void choose(Combo combo, String item) {
		// If the item is absent, indexOf gives -1, which Combo.select ignores, so the selection
		// stays as it was.
		combo.select(combo.indexOf(item));
		// SWT's select sends no Selection event, so the listener that refills the dependent combos
		// is fired by hand.
		combo.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void fetchProfilesAndStoreTheChoice() throws Exception {
		HttpServer deployer = IPASDeployTest.deployer();
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE, new String[] { PAGE }, null);
		// Without this, open would block in its own event loop and the test could not go on to
		// drive the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			IPASPreferencePage page = (IPASPreferencePage) dialog.getSelectedPage();
			List<Control> all = new ArrayList<>();
			controls(page.getControl(), all);
			field(all, Messages.preferenceDeployIP, Text.class).setText(IPASDeployTest.address(deployer));
			field(all, Messages.preferenceUserName, Text.class).setText("admin");
			field(all, Messages.preferencePassword, Text.class).setText("secret");
			Combo profiles = field(all, Messages.preferenceProfileID, Combo.class);
			Combo clouds = field(all, Messages.preferenceCloudGroupID, Combo.class);
			Combo ipGroups = field(all, Messages.preferenceIPGroupID, Combo.class);
			// The profile combo starts disabled and is only enabled by the fetch.
			assertFalse(profiles.isEnabled());

			// The fetch button is matched by its text; get() throws if no such button exists.
			Button fetch = (Button) all.stream().filter(c -> c instanceof Button && Messages.preferenceEnvProfiles.equals(((Button) c).getText())).findFirst().get();
			fetch.notifyListeners(SWT.Selection, null);
			// The fetch result is awaited by polling until both the combo and the button are
			// enabled, not asserted at once.
			StartTest.waitFor(() -> profiles.isEnabled() && fetch.isEnabled());
			// only the usable profiles are offered; the first one's groups are shown
			assertArrayEquals(new String[] { "Prod", "Dev" }, profiles.getItems());
			assertArrayEquals(new String[] { "CloudB", "CloudC" }, clouds.getItems());
			assertArrayEquals(new String[] { "IpB" }, ipGroups.getItems());
			// Choosing another cloud group refills only the IP-group combo, for example CloudC
			// gives IpC1 and IpC2.
			choose(clouds, "CloudC");
			assertArrayEquals(new String[] { "IpC1", "IpC2" }, ipGroups.getItems());
			// Choosing a profile refills the cloud combo and then the IP groups of that profile's
			// first cloud: Dev gives CloudA, then IpA.
			choose(profiles, "Dev");
			assertArrayEquals(new String[] { "CloudA" }, clouds.getItems());
			assertArrayEquals(new String[] { "IpA" }, ipGroups.getItems());
			choose(profiles, "Prod");
			choose(clouds, "CloudC");
			choose(ipGroups, "IpC2");
			choose(field(all, Messages.preferencePriority, Combo.class), "Low");
			field(all, Messages.preferenceSSHKeys, Text.class).setText("ssh-rsa AAAA h10");

			// okPressed is protected in PreferenceDialog, so reflection is used to run the page's
			// OK path directly.
			Method ok = PreferenceDialog.class.getDeclaredMethod("okPressed");
			ok.setAccessible(true);
			ok.invoke(dialog);
		} finally {
			dialog.close();
			deployer.stop(0);
		}

		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals(IPASDeployTest.address(deployer), IPASUtils.getDeployIP());
		assertEquals("admin", IPASUtils.getUsername());
		// Each choice is stored as its shown name, a '#', then a second value: Prod is kept as
		// "Prod#12" and CloudC as "CloudC#23".
		assertEquals("Prod#12", IPASUtils.getEnvProfile());
		assertEquals("CloudC#23", IPASUtils.getCloudGroup());
		assertEquals("IpC2#34", IPASUtils.getIPGroup());
		// The priority is kept only in the store under this key, in the same name#value form as
		// the other choices.
		assertEquals("Low#low", store.getString("ipas_priority"));
		assertTrue(IPASUtils.isPowerVersion());
		Properties build = new Properties();
		// OK also writes the IPAS/build.properties file under the bundle directory, which is read
		// back here.
		try (InputStream in = new FileInputStream(new File(IPASUtils.getIPASBundleDir(), "IPAS/build.properties"))) {
			build.load(in);
		}
		assertEquals("ssh-rsa AAAA h10", build.getProperty("sshKeys"));
		// the values of this OK, not of the save before
		assertEquals(IPASDeployTest.address(deployer), build.getProperty("host"));
		assertEquals("secret", build.getProperty("password"));
	}
}
