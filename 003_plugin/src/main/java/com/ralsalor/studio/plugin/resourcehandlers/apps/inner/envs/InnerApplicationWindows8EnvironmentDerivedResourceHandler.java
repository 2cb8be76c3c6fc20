/*
 * The Windows 8 derived-resource handler for inner applications; nothing is overridden, so
 * isInnerApplication still returns false, as in the base environment handler.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationWindows8EnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class InnerApplicationWindows8EnvironmentDerivedResourceHandler extends
		ApplicationWindows8EnvironmentDerivedResourceHandler {

	public InnerApplicationWindows8EnvironmentDerivedResourceHandler(
			IResource resource, IFolder environmentFolder) {
		super(resource, environmentFolder);
	}

}
