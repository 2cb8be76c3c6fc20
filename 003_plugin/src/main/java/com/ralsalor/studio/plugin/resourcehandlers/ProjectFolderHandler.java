/*
 * Wraps the project that ProjectFolderFactory adapts, returning that same reference from
 * getResource.
 */
package com.ralsalor.studio.plugin.resourcehandlers;

import org.eclipse.core.resources.IProject;

public class ProjectFolderHandler {
	private final IProject resource;
	
	public ProjectFolderHandler(IProject adaptableObject) {
		resource = adaptableObject;
	}

	public IProject getResource() {
		return resource;
	}
}
