package com.ralsalor.studio.plugin.resourcehandlers.apps.envs;

import com.ralsalor.studio.plugin.resourcehandlers.IEnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Resource inside an application environment folder, where the environment folder sits directly
 * under the application folder.
 */
public class ApplicationEnvironmentDerivedResourceHandler implements IEnvironmentDerivedResourceHandler{

	private IResource environmentResource; 
	private IFolder environmentFolder;
	
	public ApplicationEnvironmentDerivedResourceHandler(IResource resource, IFolder environmentFolder) {
		this.environmentResource = resource;
		this.environmentFolder = environmentFolder;
	}
	
	/** Get the pointer to the resource */
	public IResource getResource() {
		return this.environmentResource;
	}

	/** Get the resource's name */
	public String getResourceName() {
		return this.environmentResource.getName();
	}

	/** Is this resource a shell resource? */
	@Override
	public boolean isShell() {
		return false;
	}
	
	/** Is this resource an inner resource? */
	@Override
	public boolean isInnerApplication() {
		return false;
	}

	/**
	 * Get the pointer to the environment folder
	 * This resource should be contained in
	 */
	@Override
	public IFolder getEnvironmentFolder() {
		return environmentFolder;
	}
	
	@Override
	public String getEnvironmentFolderName() {
		return environmentFolder.getName();
	}
	
	/** Get the name of the application related to the resource.
	 * We are assuming here that the environment handler is used as part of 
	 *	an application resource handler
	 *	*/ 
	@Override
	public String getApplicationName() {
		// The application is taken to be the direct parent of the environment folder.
		return environmentFolder.getParent().getName();
	}

	/** is this a native application resource handler? */
	@Override
	public boolean isNativeApplication() {
		return false;
	}
}
