/*
 * A modal information dialog with a single OK button that shows its text in an SWT Link instead of
 * the usual message label. Clicking a link opens the clicked target in a workbench browser; any
 * failure is shown in an error dialog.
 */
package com.ralsalor.studio.plugin.utils;

import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * An information dialog whose text may hold &lt;a&gt;url&lt;/a&gt; links; a click opens the URL in the
 * workbench browser.
 */
public class LinkMessageDialog extends MessageDialog {

	private final String text;

	private LinkMessageDialog(Shell shell, String title, String text) {
		// No image and no plain message; the text is shown only by createCustomArea.
		super(shell, title, null, null, INFORMATION, 0, IDialogConstants.OK_LABEL);
		this.text = text;
	}

	public static void open(Shell shell, String title, String text) {
		new LinkMessageDialog(shell, title, text).open();
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		link.setText(text);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// e.text is the target of the clicked anchor. A malformed URL or a browser
					// failure is caught below.
					PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(new URL(e.text));
				} catch (Exception ex) {
					// The error dialog reuses this dialog's title.
					MessageDialog.openError(getShell(), getShell().getText(), ex.getMessage());
				}
			}
		});
		return link;
	}
}
