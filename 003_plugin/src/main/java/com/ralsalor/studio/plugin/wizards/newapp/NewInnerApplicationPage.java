/*
 * Builds a wizard page where the user picks a Ralsalor project, types an application name and
 * chooses a shell archive. A change in any of the three inputs calls the inherited validatePage,
 * and doPageValidation runs the InnerApplicationHelper checks in that order, stopping at the first
 * error. Before the page is shown, the workbench selection can preselect a project, and that
 * choice decides whether focus starts on the project combo or on the name field. The public
 * getters read the current widget values each time instead of caching them.
 */
package com.ralsalor.studio.plugin.wizards.newapp;

import com.ralsalor.studio.plugin.composites.FileBrowserComposite;
import com.ralsalor.studio.plugin.composites.ProjectComposite;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorWizardPage;
import com.ralsalor.studio.plugin.wizards.newapp.helper.InnerApplicationHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewInnerApplicationPage extends AbstractRalsalorWizardPage {

	/**
	 * Workbench selection given at construction; it is read only in
	 * setSelectedProjectIfExistsInSelection to preselect a project.
	 */
	private final IStructuredSelection selection;
	
	private Text applicationNameTextField;
	
	/**
	 * Set only from the initial selection and used to choose where focus starts. Later combo
	 * changes don't update it, so getSelectedProject resolves the project from the combo instead.
	 */
	private IProject selectedProject;
	
	private ProjectComposite composite;
	
	private FileBrowserComposite fileBrowserComposite;
	
	public NewInnerApplicationPage(
			String pageName,
			IStructuredSelection selection) {
		super(pageName);
		this.selection = selection;
	}

	@Override
	public void createControl(Composite parent) {

		// The project composite is both the page's control and the parent of every other widget,
		// so it must exist before the add methods run.
		composite = new ProjectComposite(parent, SWT.NONE) {
			@Override
			public void projectSelected(SelectionEvent e) {
				validatePage();
			}
		};
		
		Label developmentOnly = new Label(composite, SWT.NONE);
		developmentOnly.setText("********* Note: This wizard is for development time only.*********");

		// Spans two grid columns so the note fills a whole row rather than one cell.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		developmentOnly.setLayoutData(data);
		
		addApplicationNameControl();
		addShellComponentNameControl();
		
		// Must run after the name field exists and before setPageFocus, which reads
		// selectedProject to pick the focused widget.
		setSelectedProjectIfExistsInSelection();
		
		setPageFocus();
		
		// Validated once up front, before any input. All three input widgets must exist by now
		// because doPageValidation reads each of them.
		validatePage();
		
		setControl(composite);
	}

	private void addShellComponentNameControl() {
		Font font = composite.getFont();
		
		Label shellComponentNameLabel = new Label(composite, SWT.NONE);
		shellComponentNameLabel.setFont(font);
		shellComponentNameLabel.setText("Shell archive name:");
		
		fileBrowserComposite = new FileBrowserComposite(composite, SWT.NONE) {
			@Override
			public void textModified() {
				validatePage();
			}
		};
	}

	private void setPageFocus() {
		if (selectedProject == null){
			composite.setFocusOnProjectCombo();
		} else {
			applicationNameTextField.setFocus();
		}
	}

	private void addApplicationNameControl() {
		Font font = composite.getFont();
		
		Label applicationNameLabel = new Label(composite, SWT.NONE);
		applicationNameLabel.setFont(font);
		applicationNameLabel.setText("Application name:");
				
		applicationNameTextField = new Text(composite, SWT.BORDER);
		applicationNameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		applicationNameTextField.setFont(font);
		applicationNameTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
	}

	@Override
	protected IStatus doPageValidation() {
		// Checks run in the order project, name, shell archive, and a later check runs only while
		// no ERROR has been found. For example, with no project chosen, the name and archive are
		// never checked. A warning from an earlier check is replaced by the next check's status.
		IStatus pageStatus = InnerApplicationHelper.validateProjectSelection(composite.getProjectName());
		
		if (pageStatus.getSeverity() != IStatus.ERROR){		
			pageStatus = InnerApplicationHelper.validateApplicationName(getSelectedProject(), getApplicationName());
		}
		
		if (pageStatus.getSeverity() != IStatus.ERROR){	
			pageStatus = InnerApplicationHelper.validateShellComponent(getShellComponentPath());
		}
		return pageStatus;
	}
	
	private void setSelectedProjectIfExistsInSelection() {		
		// The last selected resource that belongs to a Ralsalor project wins. Other elements are
		// ignored.
		for (Object element : selection.toList()) {
			if (element instanceof IResource) {
				if (PluginUtils.isRalsalorProject(((IResource) element).getProject())) {
					selectedProject  = ((IResource) element).getProject();
				}
			}
		}
		
		if (selectedProject != null) {
			composite.selectProject(selectedProject);
		}
	}
	
	/**
	 * Looks the project up by the combo's current name, so it reflects the user's latest choice
	 * rather than the preselected project.
	 */
	public IProject getSelectedProject(){		
		return ResourcesPlugin.getWorkspace().getRoot().getProject(composite.getProjectName());
	}
	
	public String getApplicationName() {
		// Trimmed, so validation and later use see the name without surrounding spaces.
		return applicationNameTextField.getText().trim();
	}

	public String getShellComponentPath() {
		return fileBrowserComposite.getShellComponentPath();
	}
}
