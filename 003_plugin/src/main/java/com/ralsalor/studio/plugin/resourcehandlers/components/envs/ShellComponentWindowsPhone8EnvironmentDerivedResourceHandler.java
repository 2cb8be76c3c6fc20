package com.ralsalor.studio.plugin.resourcehandlers.components.envs;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Holds data and functionality needed to process derived resources (which
 * reside under application / environment folder) of WindowsPhone8 environment of a
 * shell component.
 * 
 */
public class ShellComponentWindowsPhone8EnvironmentDerivedResourceHandler {
	private IResource environmentResource;                            // The resource to process
	private IFolder environmentFolder;                                // incoming resource's folder
	
	public ShellComponentWindowsPhone8EnvironmentDerivedResourceHandler(IResource resource, IFolder environmentFolder) {
		this.environmentResource = resource;
		this.environmentFolder = environmentFolder;
	}

	public IResource getResource() {
		return environmentResource;
	}
	
	public String getResourceName(){
		return environmentResource.getName();
	}
	
	public IFolder getApplicationEnvironmentFolder(){
		return environmentFolder;
	}
	
	/**
	 * Unlike the generic shell handler, this reports the environment folder's own name, not its
	 * parent's.
	 */
	public String getApplicationEnvironmentFolderName() {
		return environmentFolder.getName();
	}
}
