/*
 * Narrows the inherited resource combo to applications only. When a project is selected, the combo
 * is refilled from that project's apps folder, with no separator and no components. It is then
 * enabled, and the subclass hook postResourceComboUpdated runs.
 */
package com.ralsalor.studio.plugin.composites;

import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Composite;

/**
 * Specific composite that displays all available applications for a given project
 */
public abstract class AbstractProjectApplicationComposite extends AbstractProjectResourceComposite {


	public AbstractProjectApplicationComposite(Composite parent, int style) {
		// The label passed up is shown next to the combo as "Application name:".
		super(parent, style, "Application name");
	}

	/* (non-Javadoc)
	 * @see com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite#updateResourceNameCombo()
	 */
	@Override 
	protected void updateResourceNameCombo() {
		// Clearing first stops entries from a previously selected project from lingering.
		resourceNameCombo.removeAll();		

		String projectName = projectNameCombo.getText();

		if (!projectName.isEmpty()){	
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			// If the project name is not in the workspace, the combo stays empty.
			if (project.exists()) {
				IFolder appFolder = project.getFolder("apps");
				for (IResource resource : PluginUtils.getFolderMembers(appFolder)) {
					ApplicationFolderHandler applicationFolderHandler = PluginUtils.getApplicationFolderHandler(resource);
					// Members that PluginUtils cannot turn into an application handler are
					// skipped.
					if (applicationFolderHandler != null) {
						resourceNameCombo.add(applicationFolderHandler.getName());
					}
				}
			}
		}

		// The combo is enabled even when no application was found, so a project without apps still
		// yields an enabled, empty combo.
		resourceNameCombo.setEnabled(true);
		postResourceComboUpdated();		
	}

}
