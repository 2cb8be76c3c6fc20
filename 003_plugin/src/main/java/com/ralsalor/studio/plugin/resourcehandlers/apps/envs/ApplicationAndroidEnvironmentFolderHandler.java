/*
 * Android variant of the environment folder handler, adding nothing beyond passing the folder to
 * its parent.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.envs;

import org.eclipse.core.resources.IFolder;

public class ApplicationAndroidEnvironmentFolderHandler extends ApplicationEnvironmentFolderHandler {
	public ApplicationAndroidEnvironmentFolderHandler(IFolder applicationEnvironmentFolder) {
		super(applicationEnvironmentFolder);
	}
}
