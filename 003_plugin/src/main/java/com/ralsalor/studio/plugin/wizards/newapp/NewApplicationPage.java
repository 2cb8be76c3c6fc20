package com.ralsalor.studio.plugin.wizards.newapp;

import com.ralsalor.studio.plugin.composites.ProjectComposite;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorWizardPage;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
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

/**
 * Wizard page that asks for a project and a name for a new application.
 */
public class NewApplicationPage extends AbstractRalsalorWizardPage {
  
  private final IStructuredSelection  selection;
    
  private Text                        applicationNameTextField;
  private ProjectComposite            composite;
  
  private IProject                    selectedProject;
    
  public NewApplicationPage(String pageName, IStructuredSelection selection) {
    super(pageName);
    
    this.selection = selection;
  }

  @Override
  public void createControl(Composite parent) {
    // Changing the project runs validation again, so the page's error state follows the combo.
    composite = new ProjectComposite(parent, SWT.NONE) {
      @Override
      public void projectSelected(SelectionEvent e) {
        validatePage();
      }
    };
    
    // A note for the user - this wizard is for development time only.
    Label developmentOnly = new Label(composite, SWT.NONE);
    developmentOnly.setText("********* Note: This wizard is for development time only." + "*********");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    developmentOnly.setLayoutData(data);

    // The name field must exist before the focus and validation steps below, because both use it.
    addApplicationNameControl();
    
    // Picks the initial project first, so focus goes to the name field only when a project was
    // found.
    setSelectedProjectIfExistsInSelectionOrOnlyOne();
    setPageFocus();
    
    // Validates once at start so the page opens with the right complete or error state.
    validatePage();

    setControl(composite);
  }

  private void setPageFocus() {
    if (selectedProject == null) {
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
      };
    });
  }

  // Check if the wizard's pages are valid and can move to the next page.
  @Override
  protected IStatus doPageValidation() {
    // The project is checked first, and the name is validated only when the project is acceptable.
    IStatus status = ApplicationHelper.validateProjectSelection(composite.getProjectName());
    if (status.getSeverity() != IStatus.ERROR) {
      status = ApplicationHelper.validateApplicationName(getSelectedProject(), getApplicationName());
    }
    return status;
  }
  
  /*
   * *************************** Helpers *******************************
   */
  
  // Check if a project was selected in the 'Project Explorer'.
  // If so, this project will appear in the page's "selected project" field from start.
  // In case there is only one project in the workspace, it will appear in the page's "selected project" field from start regardless.
  private void setSelectedProjectIfExistsInSelectionOrOnlyOne() {
    // When several elements are selected, the last match wins. Java projects are taken without
    // checking that they are Ralsalor projects, while other resources must belong to a Ralsalor
    // project.
    for (Object element : selection.toList()) {
      if (element instanceof IJavaProject) {
        selectedProject = ((IJavaProject) element).getProject();
      } else {
        if (element instanceof IResource && PluginUtils.isRalsalorProject(((IResource) element).getProject())) {
          selectedProject = ((IResource) element).getProject();
        }
      }
    }
    if (selectedProject != null) {
      composite.selectProject(selectedProject);
    } else {
      composite.selectOnlyAvailableProject();
    }
  }

  /*
   * *************************** Getters *******************************
   */

  public IProject getSelectedProject() {
    // This is read again from the combo on each call, not from selectedProject, so it follows
    // later changes. With an empty name, getProject may throw.
    return ResourcesPlugin.getWorkspace().getRoot().getProject(composite.getProjectName());
  }

  public String getApplicationName() {
    // Spaces are trimmed, so validation and creation both see the same trimmed name.
    return applicationNameTextField.getText().trim();
  }
}
