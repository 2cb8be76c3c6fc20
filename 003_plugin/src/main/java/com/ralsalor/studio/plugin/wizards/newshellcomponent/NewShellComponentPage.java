package com.ralsalor.studio.plugin.wizards.newshellcomponent;

import com.ralsalor.studio.plugin.composites.ProjectComposite;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorWizardPage;
import com.ralsalor.studio.plugin.wizards.newshellcomponent.helper.ShellComponentHelper;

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
 * Wizard page that asks for a target project and a shell component name, revalidating whenever
 * either changes.
 */
public class NewShellComponentPage extends AbstractRalsalorWizardPage {

	private final IStructuredSelection selection;
	private Text shellComponentNameTextField;
	private ProjectComposite composite;
	private IProject selectedProject;

	public NewShellComponentPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		this.selection = selection;
	}

	@Override
	public void createControl(Composite parent) {

		// The composite is created before every other control because they are all added to it;
		// choosing a project triggers revalidation.
		composite = new ProjectComposite(parent, SWT.NONE) {
			@Override
			public void projectSelected(SelectionEvent e) {
				validatePage();
			}
		};

		Label developmentOnly = new Label(composite, SWT.NONE);
		developmentOnly.setText("********* Note: This wizard is for development time only.*********");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan=2;
		developmentOnly.setLayoutData(data);
		addShellComponentNameControl();	

		// The project must be chosen before the focus is set, because the focus depends on whether
		// a project was found.
		setSelectedProjectIfExistsInSelectionOrOnlyOne();
		setPageFocus();
		validatePage();
		// The initial validation may show an error on a fresh page; the messages are cleared, so
		// nothing is shown before the user types. The page-complete state stays as it was.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}
	
		
	/**
	 * The page focus is set as follows :<br>
	 * No selected project - at the project combo box<br> 
	 * A selected project - at the component name box<br>
	 */
	private void  setPageFocus() {
	
		if (selectedProject == null){
			composite.setFocusOnProjectCombo();
		}else{  //a project is selected
			shellComponentNameTextField.setFocus();
			
		}
	}
	
	
	/**
	 * Creates a label 'Component name:' and the Text field next to it. 
	 * The label and Text are added to the project composite
	 */
	private void addShellComponentNameControl() {
		Font font = composite.getFont();

		Label shellComponentNameLabel = new Label(composite, SWT.NONE);
		shellComponentNameLabel.setFont(font);
		shellComponentNameLabel.setText("Component name:");

		shellComponentNameTextField = new Text(composite, SWT.BORDER);
		shellComponentNameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		shellComponentNameTextField.setFont(font);
			
		// Validation runs on every keystroke, so the Finish state always reflects the current
		// text.
		shellComponentNameTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

	}

	@Override
	protected IStatus doPageValidation() {
		// The name check runs only after the project check passes, so only one error is reported
		// at a time.
		IStatus pageStatus = ShellComponentHelper.validateProjectSelection(composite.getProjectName());
		if (pageStatus.getSeverity() != IStatus.ERROR) {
			pageStatus = ShellComponentHelper.validateShellComponentName(getSelectedProject(), getShellComponentName());
		}
		return pageStatus;
	}

	/**
	 * Sets the Selected project to the last project of the objects selected. The objects selected can be of type IJavaProject or of
	 * IResource type. No selection of project for the wizard, if the selected element does not have a project. <br>
	 * In case no project is found in the objects selected and there is only 1 project in the entire Eclipse workspace, then that project
	 * is set as the selected project (default behaviour of the wizard) <br>
	 * If no project is found and there are multiple projects in the workspace, then user has to select the project from the
	 * project drop down list
	 */
	private void setSelectedProjectIfExistsInSelectionOrOnlyOne() {

		// Later elements overwrite earlier ones, so the last matching element wins. An
		// IJavaProject is accepted without the Ralsalor project check that plain resources must
		// pass.
		for (Object element : selection.toList()) {
			if (element instanceof IJavaProject) {
				selectedProject = ((IJavaProject) element).getProject();
			} else if (element instanceof IResource && PluginUtils.isRalsalorProject(((IResource) element).getProject())) {
				selectedProject = ((IResource) element).getProject();
			}
		}

		if (selectedProject != null)
			composite.selectProject(selectedProject);
		else
			composite.selectOnlyAvailableProject();
	}

	/**
	 * The project is resolved from the name shown in the combo, not from the initial selection, so
	 * it follows any later change made by the user.
	 */
	public IProject getSelectedProject() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(composite.getProjectName());
	}

	/**
	 * Surrounding whitespace is dropped, so "  foo " is validated and created as "foo".
	 */
	public String getShellComponentName() {
		return shellComponentNameTextField.getText().trim();
	}

}
