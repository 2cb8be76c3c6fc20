/*
 * Provides a two-column row with an editable text field and a Browse button that fills the field
 * from a directory dialog. Every change to the field, whether typed or set by browsing, calls the
 * subclass's textModified hook. getNativeLocationPath reads the current text back.
 */
package com.ralsalor.studio.plugin.composites;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;

public abstract class DirectoryBrowserComposite extends Composite {

	private Text nativeLocationTextField;

	public DirectoryBrowserComposite(Composite parent, int style) {
		super(parent, style);
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		setLayout(layout);
		setFont(parent.getFont());
		addBrowseControl();
	}

	/**
	 * Sub-classes need to override this method and contain logic which is to be
	 * executed when the text in the field changes.
	 */
	public abstract void textModified();

	private void addBrowseControl() {

		Font font = getFont();

		nativeLocationTextField = new Text(this, SWT.BORDER);
		nativeLocationTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nativeLocationTextField.setFont(font);
		nativeLocationTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textModified();

			}

		});

		Button button = new Button(this, SWT.PUSH);
		button.setText("Browse..."); //$NON-NLS-1$

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(),
						SWT.NONE);

				String selectedDirectory = dialog.open();
				// A null result means the dialog was cancelled, so the field keeps its text.
				if (selectedDirectory != null) {
					File file = new File(selectedDirectory);
					// A chosen directory is shown as its own path. For any other path file.list()
					// returns null, and displayFiles then leaves the field unchanged.
					if (file.isDirectory()) {
						displayFiles(new String[] { file.toString() });
					} else {
						displayFiles(file.list());
					}
				}
			}
		});

	}

	/**
	 * Sets the field to each entry in turn, so only the last one stays visible. A null or empty
	 * array changes nothing.
	 */
	public void displayFiles(String[] files) {

		for (int i = 0; files != null && i < files.length; i++) {
			nativeLocationTextField.setText(files[i]);
			nativeLocationTextField.setEditable(true);
		}

	}

	public String getNativeLocationPath() {
		return nativeLocationTextField.getText();
	}

}
