/*
 * First wizard page, where the user picks a keystore file and password, loads the keystore, and
 * then chooses an alias. The Load button and Enter in the password field share one
 * MyLoadKeystoreListener. A successful load fills the alias combo, disables the keystore detail
 * controls and reveals the key details group. Selecting an alias encodes the certificate's public
 * key as Base64, stores it in the wizard's dialog settings and hands it to the next page.
 * canFlipToNextPage depends on that stored key, and the alias listener calls updateButtons so the
 * dialog asks again.
 */
package com.ralsalor.studio.plugin.wizards.androidsigningkey;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExtractKeyPage extends WizardPage {

	/* Members */
	private KeyStore keystore = null;
	private Text keystoreFilePath;
	private Text keystorePassword;
	/**
	 * The combo is created without READ_ONLY, so text can be typed; only picking a list item
	 * reaches KeyAliasSelectionListener.
	 */
	private Combo keyAliasCombo;

	/**
	 * Create the wizard page.
	 */
	public ExtractKeyPage(String name) {
		super(name);
		setTitle("Extract public signing key from keystore");
	}

	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		container.setLayout(new FillLayout(SWT.VERTICAL));

		// Collects every control to disable after a successful load. grpKeyDetails is kept out
		// because it is revealed instead.
		Set<Control> keystoreDetailsControls = new HashSet<Control>();

		Group grpKeystoreDetails = new Group(container, SWT.NONE);
		keystoreDetailsControls.add(grpKeystoreDetails);
		grpKeystoreDetails.setText("Keystore details");
		// Four columns: label, path spanning two cells, Browse; then label, password, spacer,
		// Load.
		GridLayout gl_grpKeystoreDetails = new GridLayout(4, false);
		gl_grpKeystoreDetails.marginBottom = 20;
		grpKeystoreDetails.setLayout(gl_grpKeystoreDetails);

		Label lblKeystoreFile = new Label(grpKeystoreDetails, SWT.NONE);
		keystoreDetailsControls.add(lblKeystoreFile);
		lblKeystoreFile.setText("Keystore file:");

		keystoreFilePath = new Text(grpKeystoreDetails, SWT.BORDER);
		keystoreDetailsControls.add(keystoreFilePath);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_text.widthHint = 400;
		keystoreFilePath.setLayoutData(gd_text);

		Button btnBrowse = new Button(grpKeystoreDetails, SWT.NONE);
		keystoreDetailsControls.add(btnBrowse);
		btnBrowse.setText("Browse...");

		Label lblKeystorePassword = new Label(grpKeystoreDetails, SWT.NONE);
		keystoreDetailsControls.add(lblKeystorePassword);
		lblKeystorePassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblKeystorePassword.setText("Keystore password:");

		keystorePassword = new Text(grpKeystoreDetails, SWT.BORDER | SWT.PASSWORD);
		keystoreDetailsControls.add(keystorePassword);
		GridData gd_text_1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_text_1.widthHint = 200;
		keystorePassword.setLayoutData(gd_text_1);

		// This spacer fills the third column so the Load button lands in the fourth.
		new Label(grpKeystoreDetails, SWT.NONE);

		Button btnLoadKeystore = new Button(grpKeystoreDetails, SWT.NONE);
		keystoreDetailsControls.add(btnLoadKeystore);
		btnLoadKeystore.setText("Load Keystore");

		Group grpKeyDetails = new Group(container, SWT.NONE);
		grpKeyDetails.setText("Key details");
		grpKeyDetails.setLayout(new GridLayout(2, false));

		Label lblKeyAlias = new Label(grpKeyDetails, SWT.NONE);
		lblKeyAlias.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblKeyAlias.setText("Key alias:");

		keyAliasCombo = new Combo(grpKeyDetails, SWT.NONE);
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_combo.widthHint = 250;
		keyAliasCombo.setLayoutData(gd_combo);
		/* Do not display yet */
		grpKeyDetails.setVisible(false);

		// The key details group is hidden until a load succeeds, so aliases cannot be picked
		// before a keystore exists.
		btnBrowse.addSelectionListener(new MyBrowseListener());
		MyLoadKeystoreListener loadKeystoreListener = new MyLoadKeystoreListener(keystoreDetailsControls, grpKeyDetails);
		btnLoadKeystore.addSelectionListener(loadKeystoreListener);
		// Pressing Enter in the password field runs the same load as the button.
		keystorePassword.addTraverseListener(new PasswordTraverseListener(loadKeystoreListener));
		keyAliasCombo.addSelectionListener(new KeyAliasSelectionListener());
	}

	public boolean canFlipToNextPage() {
		// Next is enabled only after a selected alias has yielded a key; a null stored value keeps
		// it disabled.
		return (getDialogSettings().get(AndroidSigningKeyWizard.PUBLIC_KEY_KEY) != null);
	}

	private final class MyBrowseListener extends SelectionAdapter {

		private final FileDialog fileDialog;

		private MyBrowseListener() {
			// One dialog, parented to the page shell, is reused for every Browse click.
			this.fileDialog = new FileDialog(getShell());
		}

		public void widgetSelected(SelectionEvent e) {

			// open returns null on cancel, which leaves the current path unchanged.
			String selected = this.fileDialog.open();
			if (selected != null) {
				keystoreFilePath.setText(selected);
			}
		}
	}

	private final class MyLoadKeystoreListener extends SelectionAdapter {

		private final Set<Control> keystoreDetailsControls;
		private final Group keyDetailsGroup;

		public MyLoadKeystoreListener(Set<Control> keystoreDetailsControls, Group keyDetailsGroup) {
			this.keystoreDetailsControls = keystoreDetailsControls;
			this.keyDetailsGroup = keyDetailsGroup;
		}

		public void widgetSelected(SelectionEvent event) {
			doLoad();
		}

		public void doLoad() {
			try {
				// Clears any earlier failure message so it does not remain after a successful
				// retry.
				setErrorMessage(null);
				// Sets the page-level keystore that KeyAliasSelectionListener later reads. If
				// loading throws, the field keeps its previous value.
				keystore = KeystoreUtils.loadKeystore(keystoreFilePath.getText(), keystorePassword.getText());
				Enumeration<String> aliases = keystore.aliases();
				while (aliases.hasMoreElements()) {
					// Aliases are added in the order the keystore enumerates them.
					keyAliasCombo.add(aliases.nextElement());
				}
				// Locks the file, password and Load controls so the keystore behind the listed
				// aliases stays the one in use.
				for (Control control : this.keystoreDetailsControls) {
					control.setEnabled(false);
				}
				keyDetailsGroup.setVisible(true);

			} catch (Exception e) {
				// For example, a bad path shows "Could not find keystore file in the specified
				// path". The controls stay enabled so the user can correct the input and retry.
				setErrorMessage(e.getMessage());
			}
		}
	}

	private final class KeyAliasSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent event) {

			String keyAlias = keyAliasCombo.getText();
			try {
				// getCertificate returns null for an unknown alias or an entry without a
				// certificate, which gives no public key.
				Certificate certificate = KeystoreUtils.extractCertificate(keystore, keyAlias);
				String publicKey = certificate == null ? null : KeystoreUtils.extractPublicKeyFrom(certificate);
				// A null result is stored as well. It replaces any key from a previously chosen
				// alias, which disables Next and Finish again.
				getDialogSettings().put(AndroidSigningKeyWizard.PUBLIC_KEY_KEY, publicKey);
				// By page order, the next page is AddToDescriptorPage; its text is left as it was
				// when no key was found.
				if (publicKey != null) {
					((AddToDescriptorPage)getNextPage()).setPublicKey(publicKey);
				}
			} catch (KeyStoreException e) {
				/*
				 * Should not get here. If we do it means that incorrect keystore
				 * was loaded
				 */
				throw new RuntimeException("Keystore not properly loaded", e);
			}

			// Makes the container re-query canFlipToNextPage and canFinish after the stored key
			// changes.
			getWizard().getContainer().updateButtons();
		}
	}

	private final class PasswordTraverseListener implements TraverseListener {

		private final MyLoadKeystoreListener loadKeystoreListener;

		private PasswordTraverseListener(MyLoadKeystoreListener loadKeystoreListener) {
			this.loadKeystoreListener = loadKeystoreListener;
		}

		public void keyTraversed(TraverseEvent e) {
			// Acts only on Return, and only if another listener has not cancelled the traversal.
			if (e.detail == SWT.TRAVERSE_RETURN && e.doit) {
				this.loadKeystoreListener.doLoad();
			}
		}
	}
}
