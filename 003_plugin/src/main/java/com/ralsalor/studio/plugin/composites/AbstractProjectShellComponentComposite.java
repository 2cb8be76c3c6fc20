/*
 * Narrows the inherited resource combo to shell components. On project selection, the combo is
 * refilled only from the project's components folder, with no applications and no separator.
 * Because the separator is never added, the separator-snapping step in the parent's selection
 * listener never takes effect here.
 */
package com.ralsalor.studio.plugin.composites;

import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Composite;

/**
 * Specific composite that displays all available components for a given project
 */
public abstract class AbstractProjectShellComponentComposite extends AbstractProjectResourceComposite {


	public AbstractProjectShellComponentComposite(Composite parent, int style) {
		super(parent, style, "Shell component name");
	}

	/* (non-Javadoc)
	 * @see com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite#updateResourceNameCombo()
	 */
	@Override 
	protected void updateResourceNameCombo() {
		resourceNameCombo.removeAll();		

		String projectName = projectNameCombo.getText();

		if (!projectName.isEmpty()){	
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project.exists()) {
				IFolder componentFolder = project.getFolder("components");
				for (IResource resource : PluginUtils.getFolderMembers(componentFolder)) {
					// Components are recognised through the resource's adapter rather than a
					// PluginUtils helper. Members without a ShellComponentFolderHandler adapter
					// are left out.
					ShellComponentFolderHandler componentFolderHandler = resource.getAdapter(ShellComponentFolderHandler.class);
					if (componentFolderHandler != null){
						resourceNameCombo.add(componentFolderHandler.getName());
					}
				}
			}
		}

		// Enabling happens even for an empty or missing project, after which the subclass hook
		// sees the final list.
		resourceNameCombo.setEnabled(true);
		postResourceComboUpdated();		
	}

}
