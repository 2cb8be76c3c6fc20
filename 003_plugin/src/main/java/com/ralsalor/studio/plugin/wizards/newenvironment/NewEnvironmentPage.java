/*
 * Wizard page that adds optimization environments to an application or shell component chosen in a
 * project. Choosing a resource rebuilds the environment checkboxes. Environments already present
 * are shown checked but disabled, and those failing their manager's validation are disabled with
 * an error label. Changing the resource combo clears and disables every checkbox. The page is
 * valid only when at least one enabled checkbox is checked. getSelectedEnvironmentNames hands the
 * display texts of exactly those checkboxes to the wizard.
 */
package com.ralsalor.studio.plugin.wizards.newenvironment;

import com.ralsalor.common.type.Environment;
import com.ralsalor.common.type.Environment.EnvironmentCategory;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.composites.environment.EnvironmentsComposite;
import com.ralsalor.studio.plugin.composites.environment.FootNoteComposite;
import com.ralsalor.studio.plugin.composites.environment.OptimizationEnvironment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManagerFactory;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentOptimizationException;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentUtils;
import com.ralsalor.studio.plugin.resourcehandlers.IFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorWizardPage;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewEnvironmentPage extends AbstractRalsalorWizardPage {

	private final IStructuredSelection selection;
	private AbstractProjectResourceComposite composite;
	private EnvironmentsComposite environmentComposite;
	private IProject preselectedProject;
	private IFolderHandler preselectedApplication;
	/**
	 * Categories offered to EnvironmentsComposite. They are filled in addEnvironmentsControl
	 * before the composite is built.
	 */
	private Collection<EnvironmentCategory> envs = new ArrayList<EnvironmentCategory>();
	private FootNoteComposite footnote;

	public NewEnvironmentPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		this.selection = selection;
	}

	@Override
	public void createControl(Composite parent) {

		// Hooks the project/resource combos into this page: focus on show, revalidation on project
		// change, environment rebuild on resource change, and clearing on combo refresh.
		composite = new AbstractProjectResourceComposite(parent, SWT.NONE) {

			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				setPageFocus();
			}

			@Override
			public void postProjectSelected(SelectionEvent e) {
				validatePage();
			}

			@Override
			public void resourceSelected(SelectionEvent e) {
				// Rebuilds the checkboxes before validating, so validation sees the new enabled
				// and selected states.
				updateEnvironments();
				validatePage();
			}

			@Override
			public void postResourceComboUpdated() {
				// Until a resource is chosen, no environment can be picked.
				unselectAllEnvironments();
			}

		};

		// environmentComposite and footnote must exist before setPageFocus and validatePage below,
		// because both read the environment checkboxes.
		addEnvironmentsControl();
		addNoteMessage();
		setSelectedProjectIfExistsInSelectionOrOnlyOne();
		setSelectedResourceIfExistsInSelection();
		setPageFocus();
		validatePage();
		// Clears messages after the initial validatePage, so the page opens without one showing.
		setErrorMessage(null);
		setMessage(null);

		setControl(composite);
	}

	/**
	 * Focuses the first enabled environment checkbox. Failing that, it focuses the resource combo
	 * if enabled, otherwise the project combo.
	 */
	private void setPageFocus() {
		if (setEnvironmentFocus() == false) {
			if (composite.isResourceComboEnabled() == true) {
				composite.setFocusOnResourceCombo();
			}
			else {
				composite.setFocusOnProjectCombo();
			}
		}
	}

	private boolean setEnvironmentFocus() {
		for (OptimizationEnvironment env: environmentComposite.getOptimizationEnvironments()) {
			Button button = env.getOptimizationButton();
			if (button.isEnabled() == true) {
				button.setFocus();
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected IStatus doPageValidation() {
		// A checkbox counts only if it is both checked and enabled. Environments that already
		// exist are checked but disabled, so they alone leave the page invalid.
		boolean optSelected = false;
		for (OptimizationEnvironment env: environmentComposite.getOptimizationEnvironments()) {
			Button optButton = env.getOptimizationButton(); 
			if (optButton.getSelection() == true && optButton.isEnabled() == true) {
				optSelected = true;
			}
		}
		if (optSelected == false) {
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Select at least one optimization environment");
		}
		
		return Status.OK_STATUS;
	}

	private void addNoteMessage() {
		footnote = new FootNoteComposite(composite, 1024);
		GridData noteGridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans two columns so the note runs the full width beneath the other controls.
		noteGridData.horizontalSpan = 2;
		footnote.setLayoutData(noteGridData);
	}
	
	private void addEnvironmentsControl() {
		envs.add(EnvironmentCategory.MOBILE);
		envs.add(EnvironmentCategory.WEB);
		envs.add(EnvironmentCategory.DESKTOP);
		environmentComposite = new EnvironmentsComposite(composite, SWT.NONE, envs, new EnvironmentCheckBoxSelectionHandler());
		environmentComposite.setLayout(new GridLayout());
	}

	/**
	 * Update the list of environments according to the selected resource.
	 */
	private void updateEnvironments() {
		// getSelectedApplicationFolder returns null when neither an application nor a shell folder
		// exists. That null is passed on to the helpers here.
		IFolderHandler selectedApplication = EnvironmentHelper.getFolderHandlerFromFolder(getSelectedApplicationFolder());
		// A shell or inner application is offered only the mobile category, and the footnote is
		// hidden.
		if (EnvironmentHelper.isShellOrInnerApplication(getSelectedApplicationFolder())) {
			environmentComposite.setMobileCategoryVisible(true, true);
			environmentComposite.setDesktopCategoryVisible(false);
			environmentComposite.setWebCategoryVisible(false);
			footnote.setVisible(false);
		}
		else {
			environmentComposite.setMobileCategoryVisible(true);
			environmentComposite.setDesktopCategoryVisible(true);
			environmentComposite.setWebCategoryVisible(true);
			footnote.setVisible(true);
		}

		Collection<String> optimizations = PluginUtils.getExistingOptimizations(selectedApplication);

		for (OptimizationEnvironment env: environmentComposite.getOptimizationEnvironments()) {
			Button button = env.getOptimizationButton();
			// Maps the checkbox's display text back to an environment ID. That ID is compared with
			// the existing optimization names, which correspond to environment folder names.
			String envFolderName = EnvironmentUtils.getEnvironmentByDisplayName(button.getText()).getId(); 
			if (optimizations.contains(envFolderName)) {
				button.setSelection(true);
				button.setEnabled(false);
			}
			else {
				// A null message means the environment passed its manager's validation and can be
				// chosen.
				final String environmentOptimizationErrorMessage = getEnvironmentOptimizationErrorMessage(envFolderName);
				if (environmentOptimizationErrorMessage == null) {
					button.setSelection(false);
					button.setEnabled(true);
				}
				else {
					button.setSelection(false);
					button.setEnabled(false);
					Label errorLabel = env.getOptimizationErrorMessage();
					errorLabel.setText(environmentOptimizationErrorMessage);
				}
			}
		}
	}

	private String getEnvironmentOptimizationErrorMessage(String envFolderName) {
		String errorMessage = null;
		// Asks the environment's manager to validate. An EnvironmentOptimizationException message
		// becomes the returned text, shown later in the checkbox's error label.
		final Environment env = Environment.get(envFolderName);
        EnvironmentManager envFilesManager = EnvironmentManagerFactory.get(env);
        
        try {
	        	envFilesManager.validateEnvironmentForOptimization();
	        } catch (EnvironmentOptimizationException e) {
        		errorMessage = e.getMessage();
        }
		return errorMessage;
	}

	/**
	 * Unselect all environments,
	 */
	private void unselectAllEnvironments() {
		for (OptimizationEnvironment env: environmentComposite.getOptimizationEnvironments()) {
			Button button = env.getOptimizationButton();
			button.setSelection(false);
			button.setEnabled(false);
		}
	}

	/**
	 * Set selected project on UI if it was selected:
	 * - On Project Explorer prior to run of the wizard
	 * - Only project existing in a workspace
	 */
	private void setSelectedProjectIfExistsInSelectionOrOnlyOne() {
		// Every selected element is examined, so when several qualify the last one wins. Java
		// projects are taken as they are; any other resource counts only if its project is a
		// Ralsalor project.
		for (Object element : selection.toList()) {
			// Project is selected
			if (element instanceof IJavaProject) {
				preselectedProject = ((IJavaProject)element).getProject();
			}
			else if ((element instanceof IResource) && PluginUtils.isRalsalorProject(((IResource)element).getProject())) {
				preselectedProject = ((IResource)element).getProject();
			}
		}

		// Select computed project if exists
		if (preselectedProject != null) {
			// If nothing suitable was selected, the composite chooses the only available project.
			composite.selectProject(preselectedProject);
		}
		else {
			composite.selectOnlyAvailableProject();
		}
	}

	/**
	 * Get selected project on UI.
	 */
	public IProject getSelectedProject() {
		// The project is looked up by the name shown in the combo. The workspace returns a handle
		// even when no such project exists.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(composite.getProjectName());
	}

	/**
	 * Set selected application on UI if it was selected on Project Explorer
	 * prior to run of the wizard.
	 */
	private void setSelectedResourceIfExistsInSelection() {
		// If no selection then nothing to do
		if (selection == null) {
			return;
		}

		Object applicationFolder = selection.getFirstElement();

		// If no selected elements then nothing to do
		if (applicationFolder == null) {
			return;
		}

		// Resource is selected
		IFolderHandler folderHandler = PluginUtils.getSelectedApplicationFolder(selection);
		if (folderHandler == null) {
			folderHandler = PluginUtils.getSelectedShellFolder(selection);
			if (folderHandler == null) {
				return;
			}
		}

		preselectedApplication = folderHandler;

		composite.selectResource(preselectedApplication);
	}

	/**
	 * Looks for an application folder first, then a shell component folder of the same name. It
	 * returns null when neither exists.
	 */
	public IFolder getSelectedApplicationFolder() {
		IProject project = getSelectedProject();
		String resourceName = composite.getResourceName();
		IFolder result = PluginUtils.getApplicationFolder(project, resourceName);

		if(!result.exists()) {
			result = PluginUtils.getShellComponentFolder(project, resourceName);
			if (!result.exists()) {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Returns display texts, not environment IDs. Disabled checkboxes, including already-existing
	 * environments, are left out, and the HashSet gives no order.
	 */
	public Set<String> getSelectedEnvironmentNames() {

		Set<String> selectedEnvironments = new HashSet<String>();

		for (OptimizationEnvironment env: environmentComposite.getOptimizationEnvironments()) {
			Button button = env.getOptimizationButton();
			if (button.getSelection() && button.isEnabled()) {
				selectedEnvironments.add(button.getText());
			}
		}

		return selectedEnvironments;

	}

	/**
	 * Handed to EnvironmentsComposite so that each checkbox toggle revalidates the page.
	 */
	public class EnvironmentCheckBoxSelectionHandler {
		public EnvironmentCheckBoxSelectionHandler() {}
		public void handleCheckBoxSelected () {
			validatePage();
		}
	}
}
