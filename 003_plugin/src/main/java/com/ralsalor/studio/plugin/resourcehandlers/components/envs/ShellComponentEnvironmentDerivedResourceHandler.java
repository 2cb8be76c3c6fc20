/*
 * Wraps one derived resource of a shell component together with the folder it sits in. The
 * environment and application names are derived from that folder's ancestors rather than stored,
 * and the type flags are fixed to shell only.
 */
package com.ralsalor.studio.plugin.resourcehandlers.components.envs;

import com.ralsalor.studio.plugin.resourcehandlers.IEnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Holds data and functionality needed to process derived resources (which
 * reside under application / environment folder) of Shell component.
 * 
 */

public class ShellComponentEnvironmentDerivedResourceHandler implements IEnvironmentDerivedResourceHandler {

	private IResource                             environmentResource;                          // The resource to process
	private IFolder                               environmentFolder;                            // incoming resource's folder
	
	public ShellComponentEnvironmentDerivedResourceHandler(IResource resource, IFolder environmentFolder) {
		this.environmentResource = resource;
		this.environmentFolder = environmentFolder;
	}

	public IResource getResource() {
		return environmentResource;
	}

	public String getResourceName() {
		return environmentResource.getName();
	}
	
	@Override
	public String getEnvironmentFolderName() {
		// Takes the parent's name, so environmentFolder is expected one level below the
		// environment folder; for a folder at A/E/F this returns E.
		return environmentFolder.getParent().getName();
	}
	
	@Override
	public boolean isShell() {
		return true;
	}
	
	@Override
	public boolean isInnerApplication() {
		return false;
	}
	
	@Override
	public boolean isNativeApplication() {
		return false;
	}

	@Override
	public IFolder getEnvironmentFolder() {
		return environmentFolder;
	}

	@Override
	public String getApplicationName() {
		// Goes two levels up from environmentFolder; for the same A/E/F path this returns A.
		return environmentFolder.getParent().getParent().getName();
	}
	
	

}
