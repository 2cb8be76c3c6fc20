package com.ralsalor.studio.plugin.composites;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.resourcehandlers.IEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Composite encapsulating an environment combo box. When the environment is selected, the 
 * abstract {@link #environmentSelected(SelectionEvent)} method is called.
 */
public abstract class ProjectApplicationEnvironmentComposite extends AbstractProjectApplicationComposite {
	protected Combo environmentNameCombo;
	
	public ProjectApplicationEnvironmentComposite(Composite parent, int style) {
		super(parent, style);
		// Runs after the superclass constructor, so the environment label and combo follow
		// whatever controls the superclass added, in the same grid.
		addEnvironmentNameControl();
	}
	
	private void addEnvironmentNameControl(){
		Font font = getFont();
		Label environmentNameLabel = new Label(this, SWT.NONE);
		environmentNameLabel.setFont(font);
		environmentNameLabel.setText("Environment:");

		environmentNameCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		environmentNameCombo.setFont(font);
		environmentNameCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Both plain selection and default selection (e.g. Enter) go to environmentSelected, so
		// subclasses see one callback either way.
		environmentNameCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				environmentSelected(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				environmentSelected(e);
			}
		});
		// The combo starts disabled and is enabled only by updateEnvironmentNameCombo, so nothing
		// can be chosen before environments are listed.
		environmentNameCombo.setEnabled(false);
	}
	
	/**
	 * @return text of the selected item in the environment combo box.
	 */

	public String getEnvironmentName() {
		return environmentNameCombo.getText();
	}
	
	/**
	 * Select the environment in the environment combo whose name is passed
	 * 
	 * @param preselectedEnvironment
	 *            the environment to be selected
	 */

	public void selectEnvironment(ApplicationEnvironmentFolderHandler preselectedEnvironment) {
		selectEnvironment(preselectedEnvironment.getEnvironmentName());
	}	
	
	/**
	 * 
	 * Select the environment in the environment combo whose name is passed
	 * 
	 * @param selectedEnvironmentName
	 *            the environment name to be selected
	 */

	public void selectEnvironment(String selectedEnvironmentName) {
		// If the name is not in the list, indexOf gives -1, and the selection listeners are still
		// notified below.
		int index = environmentNameCombo.indexOf(selectedEnvironmentName);
		environmentNameCombo.select(index);
		// Programmatic select() does not fire selection listeners in SWT, so the event is sent by
		// hand; the event object passed to listeners is built by SWT, not null.
		environmentNameCombo.notifyListeners(SWT.Selection, null);
	}
	
	/**
	 * 
	 * Set focus on this environment combo box.
	 */
	
	public void setFocusOnEnvironmentCombo() {
		if (environmentNameCombo != null) {
			environmentNameCombo.setFocus();
		}
	}
	
	/**
	 * 
	 * @return true if the combo is enabled, false otherwise 
	 */
	
	public boolean isEnvironmentComboEnabled() {
		return environmentNameCombo.isEnabled();
	}
	
	/**
	 * 
	 * Update the environment name combo box with the content from the application folder
	 * in the current project
	 */
	
	protected void updateEnvironmentNameCombo() {
		// Cleared first so a project or application change never leaves stale environments; even
		// when no folder exists the combo ends up empty but enabled.
		environmentNameCombo.removeAll();
		IFolder appFolder = getAppFolder(getResourceName());
		if (appFolder != null && appFolder.exists()) {
			for (IResource resource : PluginUtils.getFolderMembers(appFolder)) {
				IEnvironmentDerivedResourceHandler handler;
				// The common folder needs its own handler lookup; every other member goes through
				// the per-environment lookup.
				if (Environment.COMMON.getId().equals(resource.getName())) {
					handler = PluginUtils.getApplicationCommonEnvironmentDerivedResourceHandler(resource);
				} else {
					handler = PluginUtils.getApplicationEnvironmentDerivedResourceHandler(resource);
				}
				// Members with no handler are not environments and are skipped.
				if (handler != null) {
					environmentNameCombo.add(handler.getEnvironmentFolderName());
				}
			}
		}
		environmentNameCombo.setEnabled(true);
		// Called on every refresh, including one that found no environments.
		postEnvironmentComboUpdated();
	}
	
	/**
	 * 
	 * @param appName - application name
	 * @return IFolder corresponding to the given application name in the project
	 */
	protected IFolder getAppFolder(String appName) {
		String projectName = projectNameCombo.getText();
		
		// An empty project name means no project is selected, and no folder is returned.
		if (!projectName.isEmpty()) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project.exists()) {
				// Application folders sit under the project's "apps" folder; the returned folder
				// may not exist, which callers check.
				return project.getFolder("apps").getFolder(appName);
			}
		}
		return null;
	}
	
	/**
	 * Called after a project has been selected in the project combo box.
	 */
	
	@Override
	public abstract void postProjectSelected(SelectionEvent e);
	
	/**
	 * The abstract method is called in {@link #updateEnvironmentNameCombo()}
	 */
	public abstract void postEnvironmentComboUpdated();
	
	/**
	 * Called when an environment is selected in the environment combo box.
	 */
	
	public abstract void environmentSelected(SelectionEvent e);

}
