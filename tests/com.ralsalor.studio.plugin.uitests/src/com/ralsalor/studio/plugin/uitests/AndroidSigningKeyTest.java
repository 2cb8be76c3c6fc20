/*
 * Checks the Android signing-key popup from start to finish. The test builds a project with an
 * application and its Android environment, then uses keytool to make a PKCS12 keystore holding a
 * key pair under "release" and a secret key under "plain". It then runs the popup's action on the
 * environment folder's handler. The action blocks in a modal wizard, so drive is queued on the
 * display beforehand and fills the wizard's pages once the dialog's event loop runs it. Failures
 * inside drive are kept in the static failure field and rethrown after run returns. publicKey
 * reads the expected value straight from the keystore, for comparison with both the wizard's last
 * page and the descriptor.
 */
package com.ralsalor.studio.plugin.uitests;

import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.controls;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.project;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.select;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.waitForJobs;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.xpath;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationAndroidEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.wizards.androidsigningkey.AndroidSigningKeyActionDelegate;
import com.ralsalor.studio.plugin.wizards.androidsigningkey.AndroidSigningKeyWizard;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;

/** The popup on an Android environment folder writes the public key of a keystore alias into the descriptor. */
public class AndroidSigningKeyTest {

	/**
	 * Set by drive when anything in it throws and read by the test after the modal action returns;
	 * it is reset to null before each run so an earlier failure is not reported again.
	 */
	static Throwable failure;

	/**
	 * Invokes a protected no-argument WizardDialog method such as nextPressed or finishPressed by
	 * reflection, so the page change or finish runs as a button click would run it; an unknown
	 * name throws NoSuchMethodException.
	 */
	static void press(WizardDialog dialog, String method) throws Exception {
		Method m = WizardDialog.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(dialog);
	}

	/** Fills the wizard the popup opened: keystore, password, Load, alias, Next, Finish. */
	static void drive(File keystore, int tries) {
		// Looks through every shell of the UI thread's display for one whose data is a wizard
		// dialog showing a page of an AndroidSigningKeyWizard; other open dialogs are skipped.
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.getData() instanceof WizardDialog && ((WizardDialog) shell.getData()).getCurrentPage() != null
					&& ((WizardDialog) shell.getData()).getCurrentPage().getWizard() instanceof AndroidSigningKeyWizard) {
				WizardDialog dialog = (WizardDialog) shell.getData();
				try {
					// The first Text is taken as the keystore path and the second as its password,
					// in the order the page's controls are found; the password matches the one
					// given to keytool.
					List<Text> texts = controls(dialog.getCurrentPage().getControl(), Text.class);
					texts.get(0).setText(keystore.getPath());
					texts.get(1).setText("secret1");
					// A Selection event on the Load Keystore button makes the page read the
					// keystore and fill the alias combo; get throws if no button has that label.
					select(controls(dialog.getCurrentPage().getControl(), Button.class).stream().filter(b -> b.getText().equals("Load Keystore")).findFirst().get());
					assertNull(dialog.getCurrentPage().getErrorMessage());
					Combo alias = controls(dialog.getCurrentPage().getControl(), Combo.class).get(0);
					// Selecting by index changes the combo without raising an event, so each
					// choice is followed by a Selection event for the page to react to.
					alias.select(alias.indexOf("release"));
					select(alias);
					// an entry without a certificate has no public key: Next is off again
					alias.select(alias.indexOf("plain"));
					select(alias);
					assertFalse(dialog.getCurrentPage().canFlipToNextPage());
					alias.select(alias.indexOf("release"));
					select(alias);
					// Moves to the page that shows the key; its first StyledText must equal the
					// Base64 of the release certificate's encoded public key.
					press(dialog, "nextPressed");
					assertEquals(publicKey(keystore), controls(dialog.getCurrentPage().getControl(), StyledText.class).get(0).getText());
					press(dialog, "finishPressed");
				} catch (Throwable e) {
					// The throwable is stored rather than thrown because drive runs inside the
					// dialog's event loop; closing the dialog lets action.run return so the test
					// can rethrow it.
					failure = e;
					dialog.close();
				}
				// One wizard is driven per call, and returning here also ends the chain of
				// retries.
				return;
			}
		}
		// With 100 tries spaced 100 ms apart, drive looks for the wizard for about ten seconds;
		// each retry is a timer on the same display, so it runs while the popup's dialog is modal.
		if (tries > 0) {
			Display.getCurrent().timerExec(100, () -> drive(keystore, tries - 1));
		}
	}

	/**
	 * Computes the expected value without the plugin: it loads the keystore as PKCS12 with the
	 * test password and Base64-encodes the encoded form of the release certificate's public key.
	 */
	static String publicKey(File keystore) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			store.load(in, "secret1".toCharArray());
		}
		return Base64.getEncoder().encodeToString(store.getCertificate("release").getPublicKey().getEncoded());
	}

	@Test
	public void popupWritesThePublicKeyOfTheChosenAliasIntoTheAndroidSecuritySection() throws Exception {
		IProject project = project("j18key");
		assertTrue(ApplicationHelper.createApplication(project, "KApp", null).isOK());
		IFolder app = project.getFolder("apps/KApp");
		assertTrue(EnvironmentHelper.createEnvironment(app, EnvironmentManager.getDisplayName(Environment.ANDROID)).isOK());
		waitForJobs();
		// A fresh temporary directory ensures keytool never finds an existing file of that name.
		File keystore = new File(Files.createTempDirectory("j18").toFile(), "release.keystore");
		// Runs the keytool of the running JDK to create an RSA key pair with a self-signed
		// certificate under alias release; a non-zero exit code fails the test.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
				"-storetype", "PKCS12", "-storepass", "secret1", "-keypass", "secret1", "-alias", "release", "-keyalg", "RSA", "-dname", "CN=j18",
				"-validity", "1").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// Adds an AES secret key under alias plain, an entry with no certificate, so the wizard's
		// refusal of such an alias can be checked.
		keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genseckey", "-keystore", keystore.getPath(),
				"-storetype", "PKCS12", "-storepass", "secret1", "-alias", "plain", "-keyalg", "AES", "-keysize", "128").inheritIO().start();
		assertEquals(0, keytool.waitFor());

		// the popup's object contribution adapts the folder to its handler
		Object handler = app.getFolder("android").getAdapter(ApplicationAndroidEnvironmentFolderHandler.class);
		AndroidSigningKeyActionDelegate action = new AndroidSigningKeyActionDelegate();
		action.selectionChanged(null, new StructuredSelection(handler));
		failure = null;
		// Queued before run because run blocks in the wizard's modal loop; asyncExec lets drive
		// start once that loop dispatches events.
		Display.getCurrent().asyncExec(() -> drive(keystore, 100));
		action.run(null);
		// Wrapping keeps the failure from drive as the cause of the test's error.
		if (failure != null) {
			throw new AssertionError(failure);
		}
		// After Finish, the descriptor on disk must hold the same Base64 key at
		// android/security/publicSigningKey.
		assertEquals(publicKey(keystore), xpath(app.getFile("application-descriptor.xml"), "/application/android/security/publicSigningKey"));
	}
}
