/*
 * Pairs one workspace resource with the folder of the application it belongs to, and exposes both
 * objects and their names; no setter exists, so both stay as passed to the constructor.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class ApplicationDerivedResourceHandler {
	private IResource applicationResource;
	private IFolder applicationFolder;
	
	public ApplicationDerivedResourceHandler(IResource applicationResource, IFolder applicationFolder) {
		this.applicationResource = applicationResource;
		this.applicationFolder = applicationFolder;
	}

	public IResource getResource() {
		return applicationResource;
	}
	
	public String getResourceName() {
		// Calls IResource.getName, so a null resource passed to the constructor only fails here,
		// with a NullPointerException.
		return applicationResource.getName();
	}
	
	public IFolder getApplicationFolder() {
		return applicationFolder;
	}
	
	public String getApplicationFolderName() {
		return applicationFolder.getName();
	}
}
