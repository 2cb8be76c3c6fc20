/*
 * Fills the resource-name combo of a project resource composite with the native applications found
 * under the selected project's "apps" folder.
 */
package com.ralsalor.studio.plugin.composites;

import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractProjectNativeApplicationComposite extends
		AbstractProjectResourceComposite {

	public AbstractProjectNativeApplicationComposite(Composite parent, int style) {
		super(parent, style, "Application name");
	}

	@Override
	protected void updateResourceNameCombo() {
		// Clears the list first so that names from a previously chosen project never remain. A
		// resource under apps is listed only when PluginUtils yields a handler for it, and the
		// handler's name is what the combo shows.
		resourceNameCombo.removeAll();
		String projectName = projectNameCombo.getText();
		if (!projectName.isEmpty()) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName);
			if (project.exists()) {
				IFolder appFolder = project
						.getFolder("apps");
				for (IResource resource : PluginUtils.getFolderMembers(appFolder)) {
					NativeApplicationFolderHandler applicationFolderHandler = PluginUtils.getNativeApplicationFolderHandler(resource);
					if (applicationFolderHandler != null) {
						resourceNameCombo.add(applicationFolderHandler.getName());
					}
				}
			}
		}
		// The combo is enabled even when the list is empty, and postResourceComboUpdated runs in
		// every case.
		resourceNameCombo.setEnabled(true);
		postResourceComboUpdated();
	}
}
