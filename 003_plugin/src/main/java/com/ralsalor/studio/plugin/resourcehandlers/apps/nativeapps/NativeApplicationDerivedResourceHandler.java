package com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Native application resource handler kept apart from the environment handler interface; it only
 * tracks the resource and its application folder.
 */
public class NativeApplicationDerivedResourceHandler {

	private IResource applicationResource; 
	private IFolder applicationFolder;

	public NativeApplicationDerivedResourceHandler(IResource resource, IFolder applicationFolder) {
		this.applicationResource = resource;
		this.applicationFolder = applicationFolder;
	}
	
	/** Get the pointer to the resource */
	public IResource getResource() {
		return this.applicationResource;
	}

	/** Get the resource's name */
	public String getResourceName() {
		return this.applicationResource.getName();
	}

	/**
	 * Get the pointer to the application folder
	 * This resource should be contained in
	 */
	public IFolder getApplicationFolder() {
		return applicationFolder;
	}

	public String getApplicationFolderName() {
		// The application folder name is the given folder's own name, with no walk up to a parent.
		return applicationFolder.getName();
	}
}
