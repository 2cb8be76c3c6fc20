/*
 * Wraps one environment folder and reports that folder's name as the environment name, so an
 * environment is identified only by its folder's last path segment.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.envs;

import org.eclipse.core.resources.IFolder;

public class ApplicationEnvironmentFolderHandler {

	private IFolder applicationEnvironmentFolder;

	public ApplicationEnvironmentFolderHandler(IFolder applicationEnvironmentFolder) {
		this.applicationEnvironmentFolder = applicationEnvironmentFolder;
	}

	public IFolder getFolder() {
		return applicationEnvironmentFolder;
	}

	/**
	 * A null folder from the constructor surfaces here as a NullPointerException.
	 */
	public String getEnvironmentName(){
		return applicationEnvironmentFolder.getName();
	}
}
