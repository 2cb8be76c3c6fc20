/*
 * Android environment derived-resource handler for inner applications; it extends the general
 * environment handler directly, not ApplicationAndroidEnvironmentDerivedResourceHandler, so it is
 * not an instance of that Android type.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class InnerApplicationAndroidEnvironmentDerivedResourceHandler extends ApplicationEnvironmentDerivedResourceHandler {
	public InnerApplicationAndroidEnvironmentDerivedResourceHandler(IResource applicationEnvironmentDerivedResource, IFolder applicationEnvironmentFolder){
		super(applicationEnvironmentDerivedResource, applicationEnvironmentFolder);
	}
}
