/*
 * Pairs an editable text field with a Browse button in a two-column grid. Picking a file through
 * the dialog writes its path into the field. Every change to the field, typed or set in code,
 * calls the subclass's textModified hook. getShellComponentPath reads back whatever text the field
 * holds.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Provides file picker for bundling the shell component
 */
public abstract class FileBrowserComposite extends Composite {

	private Text shellComponentNameTextField;  
	
	public abstract void textModified();

	/**
	 * 
	 * @param parent
	 * @param style
	 */
	public FileBrowserComposite(Composite parent, int style) {
		super(parent, style);

		// Setting GridData on itself assumes the parent is laid out with a GridLayout.
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		// Two columns put the text field and the Browse button on one row.
		layout.numColumns = 2;
		setLayout(layout);
		setFont(parent.getFont());

		addBrowseControl();
	}

	/**
	 * Browse for shell component
	 */
	private void addBrowseControl() {
		Font font = getFont();

		shellComponentNameTextField = new Text(this, SWT.BORDER);
		shellComponentNameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		shellComponentNameTextField.setFont(font);

		shellComponentNameTextField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				textModified();
				
			}
		});
		
		Button button = new Button(this, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {

				FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
				// open returns null when the dialog is cancelled, which leaves the field
				// unchanged.
				String path = dialog.open();

				if (path != null) {
					File file = new File(path);
					// For a directory path, its entries are passed instead. A path that is neither
					// a file nor a directory gives null from list, which displayFiles ignores.
					if (file.isFile())
						displayFiles( new String[] { file.toString() });
					else
						displayFiles(file.list());
				}
			}
		});
	}

	public void displayFiles(String[] files) {
		// Each entry overwrites the field, so only the last one stays; a null or empty array
		// changes nothing. Entries from File.list are bare names without the directory part.
		for (int i = 0; files != null && i < files.length; i++) {
			shellComponentNameTextField.setText(files[i]);
			shellComponentNameTextField.setEditable(true);
		}
	}
	
	public String getShellComponentPath(){
		return shellComponentNameTextField.getText();
	}

	/**
	 * @param shellComponentArchive
	 */
	public void setShellComponentArchive(String shellComponentArchive) {
	   // SWT's setText fires the modify listener, so textModified also runs for updates made in
	   // code.
	   shellComponentNameTextField.setText(shellComponentArchive);		
	}		
}
