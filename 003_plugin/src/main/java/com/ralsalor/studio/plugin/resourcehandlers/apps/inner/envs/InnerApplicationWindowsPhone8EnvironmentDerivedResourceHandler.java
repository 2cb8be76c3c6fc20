/*
 * The Windows Phone 8 derived-resource handler for inner applications; nothing is overridden, so
 * isInnerApplication still returns false, as in the base environment handler.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationWindowsPhone8EnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class InnerApplicationWindowsPhone8EnvironmentDerivedResourceHandler
		extends ApplicationWindowsPhone8EnvironmentDerivedResourceHandler {

	public InnerApplicationWindowsPhone8EnvironmentDerivedResourceHandler(
			IResource resource, IFolder environmentFolder) {
		super(resource, environmentFolder);
	}

}
