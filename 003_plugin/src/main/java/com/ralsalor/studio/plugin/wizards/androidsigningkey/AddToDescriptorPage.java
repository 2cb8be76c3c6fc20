/*
 * Second wizard page, which shows the Base64 public key in a read-only wrapped text box and tells
 * the user where Finish will write it. createControl asks the owning AndroidSigningKeyWizard
 * whether the descriptor model has an Android element. If it does, a label names the application
 * folder and the descriptor file; if not, the page shows an error. ExtractKeyPage fills the text
 * through setPublicKey, so styledText must already exist from createControl.
 */
package com.ralsalor.studio.plugin.wizards.androidsigningkey;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AddToDescriptorPage extends WizardPage {

	private StyledText styledText;

	/**
	 * Create the wizard page.
	 */
	public AddToDescriptorPage(String pageName) {
		super(pageName);
		setTitle("Public Signing Key");
		setDescription("Add Android public signing key to application descriptor");
	}

	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		container.setLayout(new GridLayout(1, false));

		// An empty label acts as vertical spacing in the one-column grid.
		new Label(container, SWT.NONE);

		styledText = new StyledText(container, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.FULL_SELECTION);
		GridData gd_styledText = new GridData(SWT.CENTER, SWT.CENTER,
				true, false, 1, 1);
		// Fixed size hints of 469 by 130 pixels. CENTER alignment keeps the box at that width
		// rather than stretching it to the grabbed space.
		gd_styledText.heightHint = 130;
		gd_styledText.widthHint = 469;
		styledText.setLayoutData(gd_styledText);

		new Label(container, SWT.NONE);
		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// The cast holds only while this page is added by AndroidSigningKeyWizard.
		if (((AndroidSigningKeyWizard)getWizard()).isAndroidDescriptorExists()) {
			String applicationName = ((AndroidSigningKeyWizard)getWizard()).getApplicationName();
			lblNewLabel.setText(MessageFormat.format("Click the Finish button to add this key to {0}/{1}", applicationName, "application-descriptor.xml"));
		} else {
			// canFinish makes the same check through isAndroidDescriptorExists, so Finish also
			// stays disabled in this case.
			setErrorMessage(MessageFormat.format("Cannot add public key to {0}: Android Environment element is missing", 
					"application-descriptor.xml"));
		}
	}

	/**
	 * Package-private hook that ExtractKeyPage calls whenever a selected alias yields a key.
	 */
	void setPublicKey(String publicKey) {
		this.styledText.setText(publicKey);
	}
}
