/*
 * iOS variant of the environment derived-resource handler; it adds no state and only forwards the
 * resource and environment folder to its parent.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.envs;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class ApplicationIosEnvironmentDerivedResourceHandler extends ApplicationEnvironmentDerivedResourceHandler {
	public ApplicationIosEnvironmentDerivedResourceHandler(IResource applicationEnvironmentDerivedResource, IFolder applicationEnvironmentFolder){
		super(applicationEnvironmentDerivedResource, applicationEnvironmentFolder);
	}
}
