/*
 * Draws a horizontal separator above a dark gray note that explains the asterisk shown in
 * deprecation labels, both laid out in a one-column grid built in the constructor, and setVisible
 * toggles just these two labels.
 */
package com.ralsalor.studio.plugin.composites.environment;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FootNoteComposite extends Composite {

	private static final String DEPRECATION_NOTE = "* These environments will not be supported in the next release of IBM Ralsalor.";
	private Label separatorLabel;
	private Label noteLabel;

	public FootNoteComposite(Composite parent, int style) {
		super(parent, style);
		setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		setLayout(layout);
		setFont(parent.getFont());
		addFootNote();
	}
	
	/**
	 * Both labels take the font copied from the parent in the constructor, so addFootNote must run
	 * after setFont.
	 */
	private void addFootNote() {
		Font font = getFont();

		this.separatorLabel = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData separatorGridData = new GridData(GridData.FILL_HORIZONTAL);
		separatorGridData.horizontalSpan = 2;
		separatorLabel.setLayoutData(separatorGridData);
		
		this.noteLabel = new Label(this, SWT.NONE);
		noteLabel.setFont(font);
		noteLabel.setForeground(font.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
		noteLabel.setText(DEPRECATION_NOTE);
		
		GridData noteGridData = new GridData(GridData.FILL_HORIZONTAL);
		noteGridData.horizontalSpan = 2;
		noteLabel.setLayoutData(noteGridData);
	}
	

	/**
	 * Does not call super, so the composite itself stays visible and keeps its layout space; only
	 * its two labels appear or disappear.
	 */
	@Override
	public void setVisible(boolean visible) {
		this.separatorLabel.setVisible(visible);
		this.noteLabel.setVisible(visible);
	}
	
}
