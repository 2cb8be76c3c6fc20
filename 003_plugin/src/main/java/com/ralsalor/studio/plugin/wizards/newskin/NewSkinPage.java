/*
 * Wizard page that collects a project, an application, a skinnable environment and a skin name.
 * The project and application combos live in an anonymous AbstractProjectApplicationComposite.
 * Picking an application fills the environment combo with those of the application's existing
 * optimization environments that can take skins. Picking an environment pre-fills the skin name
 * with the environment id and a dot, and enables the name field. Changes upstream disable and
 * clear the controls below them. Each change re-runs validatePage, which reaches doPageValidation.
 * The getters read the widgets each time they are called rather than caching values.
 */
package com.ralsalor.studio.plugin.wizards.newskin;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.composites.AbstractProjectApplicationComposite;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentUtils;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorWizardPage;
import com.ralsalor.studio.plugin.wizards.newskin.helper.SkinHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This Wizard Page is used to create Ralsalor skins
 */


public class NewSkinPage extends AbstractRalsalorWizardPage {

	/**
	 * Only these five environments are offered. updateEnvironmentsCombo intersects the
	 * application's optimizations with this list.
	 */
	private static final List<Environment> SKINNABLE_ENVIRONMENTS = new ArrayList<Environment>(Arrays.asList(
			Environment.ANDROID,
			Environment.BLACKBERRY,
			Environment.IPHONE,
			Environment.IPAD,
			Environment.BLACKBERRY10));

	/**
	 * The workbench selection captured at construction. It is read only in createControl, to
	 * preselect a project and an application.
	 */
	private final IStructuredSelection selection;

	private AbstractProjectApplicationComposite composite;
	private IProject preselectedProject;
	private ApplicationFolderHandler preselectedApplication;

	private Combo environmentsCombo;
	private Text skinName;

	/**
	 * Constructor for a new page.
	 */
	public NewSkinPage(final String pageName, final IStructuredSelection selection) {
		super(pageName);

		this.selection = selection;
	}

	/**
	 * Sets the initial focus.
	 */
	private void setPageFocus() {
		// Focus goes to the lowest control that is enabled: the environment combo, else the
		// application combo, else the project combo.
		if (environmentsCombo.isEnabled()) {
			environmentsCombo.setFocus();
		} else if (composite.isResourceComboEnabled()) {
			composite.setFocusOnResourceCombo();
		} else {
			composite.setFocusOnProjectCombo();
		}
	}

	@Override
	protected IStatus doPageValidation() {
		// The checks run in order and the first failure is returned. For example, a project with
		// no application chosen yields "An application must be selected." even if other fields are
		// also empty.
		if (getSelectedProject() == null) {
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "A project must be selected.");
		}

		if (getSelectedApplicationFolder() == null) {
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "An application must be selected.");
		}

		if (getSelectedEnvironment() == null) {
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "An environment must be selected.");
		}

		// The name field is enabled only after an environment is chosen. Until then the name is
		// not checked, and SkinHelper receives the application folder, the environment id and the
		// typed name.
		if (skinName.isEnabled()) {
			Environment selectedEnvironment = getSelectedEnvironment();
			String environmentId = selectedEnvironment != null ? selectedEnvironment.getId() : null;
			return SkinHelper.validateSkinName(getSelectedApplicationFolder(), environmentId, getSkinName());
		}

		return Status.OK_STATUS;
	}

	public void createControl(final Composite parent) {
		// The overrides chain the controls together. Selecting an application repopulates the
		// environments. A refresh of the application combo disables the environment combo and
		// clears the name. Selecting a project only revalidates.
		composite = new AbstractProjectApplicationComposite(parent, SWT.NONE) {

			@Override
			public void setVisible(final boolean visible) {
				super.setVisible(visible);

				// Focus is applied again each time the page becomes visible, not only once at
				// creation.
				setPageFocus();
			}

			/**
			 * Add actions to be performed when resource is selected
			 */
			@Override
			public void resourceSelected(final SelectionEvent e) {
				updateEnvironmentsCombo();

				validatePage();
			}

			@Override
			public void postResourceComboUpdated() {
				environmentsCombo.setEnabled(false);
				resetSkinName();

				validatePage();
			}

			/**
			 * Add actions to be performed when project is selected
			 */
			@Override
			public void postProjectSelected(final SelectionEvent e) {
				validatePage();
			}
		};

		// Add Environment Controls
		addEnvironmentsControl();

		// Add Name Controls
		addSkinNameControl();

		setSelectedProjectIfExistsInSelectionOrOnlyOne();

		setSelectedApplicationIfExistsInSelection();

		setPageFocus();

		validatePage();

		// Clearing after validation lets the page open without an error or message shown before
		// the user has done anything.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}

	private void addEnvironmentsControl() {
		final Font font = composite.getFont();

		final Label environmentsLabel = new Label(composite, SWT.NONE);
		environmentsLabel.setFont(font);
		environmentsLabel.setText("Environment:");

		// Read-only, so only the listed environments can be picked. It starts disabled until an
		// application is selected.
		environmentsCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		environmentsCombo.setFont(font);
		environmentsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		environmentsCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing an environment overwrites any typed name with the environment id
				// followed by a dot.
				updateSkinName();
				validatePage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updateSkinName();
				validatePage();
			}
		});
		environmentsCombo.setEnabled(false);
	}

	private void addSkinNameControl() {
		final Font font = composite.getFont();

		final Label skinNameLabel = new Label(composite, SWT.NONE);
		skinNameLabel.setFont(font);
		skinNameLabel.setText("Skin name:");

		skinName = new Text(composite, SWT.BORDER);
		skinName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		skinName.setFont(font);
		// Every edit to the name re-runs validation.
		skinName.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				validatePage();
			}
		});

		resetSkinName();
	}

	private void updateEnvironmentsCombo() {
		environmentsCombo.removeAll();

		// retainAll changes the returned collection in place, so it must be modifiable. Any
		// environment not in SKINNABLE_ENVIRONMENTS is dropped, and the combo follows the
		// collection's iteration order.
		Collection<Environment> appOptimizedEnvs = PluginUtils.getAppExistingOptimizationsEnvironments(getSelectedApplicationFolder(), true);
		appOptimizedEnvs.retainAll(SKINNABLE_ENVIRONMENTS);

		for (Environment environment : appOptimizedEnvs) {
			// The combo holds display names. getSelectedEnvironment maps the chosen text back to
			// an Environment.
			environmentsCombo.add(EnvironmentManager.getDisplayName(environment));
		}

		environmentsCombo.setEnabled(true);
		// A new application clears and disables the name until an environment is chosen again.
		resetSkinName();
	}

	private void resetSkinName() {
		skinName.setText("");
		skinName.setEnabled(false);
	}

	private void updateSkinName() {
		// This assumes an environment is selected. It is called only from the combo listener, and
		// for id e it sets the text to "e.".
		skinName.setText(getSelectedEnvironment().getId() + ".");
		skinName.setEnabled(true);
	}

	private void setSelectedProjectIfExistsInSelectionOrOnlyOne() {
		// Every selected element is examined and the last match wins. Java projects are accepted
		// as they are, while other resources count only when their project passes
		// isRalsalorProject.
		for (final Object element : selection.toList()) {
			if (element instanceof IJavaProject) {
				preselectedProject = ((IJavaProject) element).getProject();
			} else if (element instanceof IResource && PluginUtils.isRalsalorProject(((IResource) element).getProject())) {
				preselectedProject = ((IResource) element).getProject();
			}
		}

		if (preselectedProject != null) {
			composite.selectProject(preselectedProject);
		} else {
			composite.selectOnlyAvailableProject();
		}
	}

	public IProject getSelectedProject() {
		// The project handle is resolved from the workspace root by name on every call. A null or
		// empty name gives null.
		final String projectName = composite.getProjectName();
		if (projectName != null && !projectName.isEmpty()) {
			return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		}

		return null;
	}

	private void setSelectedApplicationIfExistsInSelection() {
		if (selection == null) {
			return;
		}

		final Object applicationFolder = selection.getFirstElement();
		if (applicationFolder == null) {
			return;
		}

		// The application is taken from the selection by PluginUtils. When that yields nothing, no
		// application is preselected.
		ApplicationFolderHandler applicationFolderHandler = PluginUtils.getSelectedApplicationFolder(selection);
		if (applicationFolderHandler == null) {
			return;
		}

		preselectedApplication = applicationFolderHandler;
		composite.selectResource(preselectedApplication);
	}

	public IFolder getSelectedApplicationFolder() {
		final IProject project = getSelectedProject();
		final String applicationName = composite.getResourceName();
		// Both a project and a non-empty application name are required. Otherwise the result is
		// null, which doPageValidation reports as no application.
		if (project != null && applicationName != null && !applicationName.isEmpty()) {
			return PluginUtils.getApplicationFolder(project, applicationName);
		}

		return null;
	}

	public String getSkinName() {
		return skinName.getText();
	}

	public String getSelectedEnvironmentName() {
		return environmentsCombo.getText();
	}

	/**
	 * doPageValidation treats a null result from this lookup as no environment selected.
	 */
	private Environment getSelectedEnvironment() {
		return EnvironmentUtils.getEnvironmentByDisplayName(getSelectedEnvironmentName());
	}
}
