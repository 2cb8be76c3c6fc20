package com.ralsalor.studio.plugin.wizards.newapp;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.composites.ProjectComposite;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorWizardPage;
import com.ralsalor.studio.plugin.wizards.newapp.helper.NativeApplicationHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page that supports adding a new native API to a Ralsalor application.
 */
public class NewNativeApplicationPage extends AbstractRalsalorWizardPage {

  /**
   * Workbench selection used to choose the first project shown on the page.
   */
  private final IStructuredSelection  selection;

  /**
   * This field holds the native API name entered by the user.
   */
  private Text                        apiNameTextField;
  private ProjectComposite            composite;

  private IProject                    selectedProject;
  
  // Combo listing the native environment names, and the environment chosen in it.
  protected Combo  envCombo;
  /**
   * Set only by a non-empty combo selection, so it stays null until the user picks an environment.
   */
  private String   selectedEnvironment;

	
  protected NewNativeApplicationPage(String pageName, IStructuredSelection selection)
  {
    super(pageName);
    
    this.selection = selection;
  }

  @Override
  public void createControl(Composite parent)
  {
    composite = new ProjectComposite(parent, SWT.NONE) {
      @Override
      public void projectSelected(SelectionEvent e)
      {
        validatePage();
      }
    };

    addApplicationNameControl();
    addNativeEnvironmentControl();
    
    setSelectedProjectIfExistsInSelectionOrOnlyOne();
    setPageFocus();

    validatePage();
    // Clears the messages from the first validation so the page does not open showing errors. The
    // page's complete state from validatePage is kept.
    setErrorMessage(null);
    setMessage(null);
    
    setControl(composite);
  }
  
  // Add a drop-down for the user to choose a native environment to use.
  private void addNativeEnvironmentControl() {
    Font font = composite.getFont();

    Label environmentLabel = new Label(composite, SWT.NONE);
    environmentLabel.setFont(font);
    environmentLabel.setText("Environment:");
    
    envCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
    envCombo.setFont(font);
    envCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    // Add the names of the native environments to the combo.
    List<String> nativeEnvNames = Environment.getNativeEnvNames();
    // The combo is filled from Environment.getNativeEnvNames, in the order that method returns
    // them.
    for (String envName : nativeEnvNames) {
      envCombo.add(envName);
    }
    
    // Both normal and default selection go through the same handler.
    envCombo.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        environmentSelected(e);
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        environmentSelected(e);
      }
    });

  }
    
  private void setPageFocus()
  {
    if (selectedProject == null)
    {
      composite.setFocusOnProjectCombo();
    }
    else
    {
      apiNameTextField.setFocus();
    }
  }

  private void addApplicationNameControl()
  {
    Font font = composite.getFont();

    Label applicationNameLabel = new Label(composite, SWT.NONE);
    applicationNameLabel.setFont(font);
    applicationNameLabel.setText("Native API name:");

    apiNameTextField = new Text(composite, SWT.BORDER);
    apiNameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    apiNameTextField.setFont(font);
    apiNameTextField.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e)
      {
        validatePage();
      };
    });
  }

  // Check if the wizard's pages are valid and can move to the next page.
  @Override
  protected IStatus doPageValidation()
  {
    // The checks go project, then API name, then environment. Each runs only when the one before
    // did not give an ERROR.
    IStatus status = NativeApplicationHelper.validateProjectSelection(composite.getProjectName());
   
    // Check if there are no problems with the naming of the native API.
    if (status.getSeverity() != IStatus.ERROR) {
      status = NativeApplicationHelper.validateAPIName(getSelectedProject(), getApplicationName());
    }

    // Check if there are no problems with the selection of the native environment.
    if (status.getSeverity() != IStatus.ERROR) {
      // This reads the combo text directly rather than selectedEnvironment, so validation reflects
      // the combo even before a selection event.
      status = NativeApplicationHelper.validateEnvironmentSelected(envCombo.getText());
    }

    return status;
  }
  
  /*
   * *************************** Helpers *******************************
   */

  // Check if a project was selected in the 'Project Explorer'.
  // If so, this project will appear in the page's "selected project" field from start.
  // In case there is only one project in the workspace, it will appear in the page's "selected project" field from start regardless.
  private void setSelectedProjectIfExistsInSelectionOrOnlyOne()
  {
    // When several elements are selected, the last match wins. Java projects are accepted without
    // the Ralsalor project check that other resources get.
    for (Object element : selection.toList()) {
      if (element instanceof IJavaProject) {
        selectedProject = ((IJavaProject) element).getProject();
      } else {
        if (element instanceof IResource && PluginUtils.isRalsalorProject(((IResource) element).getProject()))
        {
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
    // This is resolved from the combo's current project name on every call.
    return ResourcesPlugin.getWorkspace().getRoot().getProject(composite.getProjectName());
  }

  public String getApplicationName() {
    return apiNameTextField.getText().trim();
  }
  
  private void environmentSelected(SelectionEvent e)
  {
    String selectedEnvironmentText = envCombo.getText();
    // An empty selection is ignored, which keeps the last chosen environment and skips validation.
    if (StringUtils.isEmpty(selectedEnvironmentText))
    {
      return;
    }

    selectedEnvironment = selectedEnvironmentText;
    validatePage();
  }

  public String getSelectedEnvironment()
  {
    return selectedEnvironment;
  }
  
}
