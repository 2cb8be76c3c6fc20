/*
 * Inner-application environment folder handler extending the general environment folder handler,
 * with no state or methods of its own.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentFolderHandler;

import org.eclipse.core.resources.IFolder;

public class InnerApplicationEnvironmentFolderHandler extends ApplicationEnvironmentFolderHandler {
	public InnerApplicationEnvironmentFolderHandler(IFolder applicationEnvironmentFolder) {
		super(applicationEnvironmentFolder);
	}
}
