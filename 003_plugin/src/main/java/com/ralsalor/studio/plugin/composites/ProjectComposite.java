/*
 * Shows a read-only combo listing the workspace's Ralsalor projects beside a "Project name:"
 * label. Selections made by the user, including default selection, reach the abstract
 * projectSelected hook. Selections made in code through selectProject or
 * selectOnlyAvailableProject reach it too, because those methods send a Selection event by hand
 * after select.
 */
package com.ralsalor.studio.plugin.composites;

import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class ProjectComposite extends Composite {

	protected Combo projectNameCombo;

	public ProjectComposite(Composite parent, int style) {
		super(parent, style);
		setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		setLayout(layout);
		setFont(parent.getFont());
		addProjectNameControl();
	}

	public String getProjectName() {
		return projectNameCombo.getText();
	}

	public void selectProject(IProject selectedProject) {
		selectProject(selectedProject.getName());
	}

	public void selectProject(String selectedProjectName) {
		// indexOf returns -1 for a name that is not listed, and select(-1) is ignored. The
		// Selection event is still sent, so projectSelected runs with whatever was selected
		// before.
		int index = projectNameCombo.indexOf(selectedProjectName);
		projectNameCombo.select(index);
		// The explicit notify is needed because select alone does not fire selection listeners.
		projectNameCombo.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Auto-selects only when exactly one Ralsalor project exists. With zero or several, the
	 * choice is left to the user.
	 */
	public void selectOnlyAvailableProject() {
		if (projectNameCombo.getItemCount() == 1) {
			projectNameCombo.select(0);
			projectNameCombo.notifyListeners(SWT.Selection, null);
		}
	}

	public void setFocusOnProjectCombo() {
		if (projectNameCombo != null) {
			projectNameCombo.setFocus();
		}
	}

	public boolean isProjectComboEnabled() {
		return projectNameCombo.isEnabled();
	}

	public abstract void projectSelected(SelectionEvent e);

	private void addProjectNameControl() {
		Font font = getFont();

		Label projectNameLabel = new Label(this, SWT.NONE);
		projectNameLabel.setFont(font);
		projectNameLabel.setText("Project name:");

		projectNameCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		projectNameCombo.setFont(font);

		projectNameCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The list is filled once, at construction. Projects created later appear only in a new
		// instance.
		for (IProject project : PluginUtils.getRalsalorProjectsInWorkspace()) {
			projectNameCombo.add(project.getName());
		}

		projectNameCombo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				projectSelected(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				projectSelected(e);
			}
		});
	}
}
