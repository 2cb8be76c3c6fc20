package com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps;

import com.ralsalor.studio.plugin.resourcehandlers.IEnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Native Android resource, where the given folder sits one level below the environment folder,
 * which is itself under the application folder.
 */
public class NativeAndroidApplicationDerivedResourceHandler implements IEnvironmentDerivedResourceHandler{

	private IResource environmentResource; 
	private IFolder environmentFolder;
	
	public NativeAndroidApplicationDerivedResourceHandler(IResource resource, IFolder environmentFolder) {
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
		// Native resources report themselves as shell resources.
		return true;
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
		// The environment name is the parent of the given folder, not the given folder itself.
		return environmentFolder.getParent().getName();
	}
	
	/** Get the name of the application related to the resource.
	 * We are assuming here that the environment handler is used as part of 
	 *	an application resource handler
	 *	*/ 
	@Override
	public String getApplicationName() {
		// The application is two levels up from the given folder.
		return environmentFolder.getParent().getParent().getName();
	}

	/** is this a native application resource handler? */
	@Override
	public boolean isNativeApplication() {
		return true;
	}
}
