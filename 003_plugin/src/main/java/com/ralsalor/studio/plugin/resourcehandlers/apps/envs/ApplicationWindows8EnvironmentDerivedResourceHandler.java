/*
 * Gives resources derived from Windows 8 environments a type of their own, with all behaviour
 * taken unchanged from the base environment handler.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.envs;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class ApplicationWindows8EnvironmentDerivedResourceHandler extends
		ApplicationEnvironmentDerivedResourceHandler {

	public ApplicationWindows8EnvironmentDerivedResourceHandler(
			IResource resource, IFolder environmentFolder) {
		super(resource, environmentFolder);
	}

}
