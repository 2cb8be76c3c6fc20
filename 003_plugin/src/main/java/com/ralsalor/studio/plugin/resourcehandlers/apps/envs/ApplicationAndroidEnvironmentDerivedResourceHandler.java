/*
 * Android variant of the environment derived-resource handler; it adds no state or behaviour and
 * only passes the resource and its environment folder to the parent constructor.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.envs;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class ApplicationAndroidEnvironmentDerivedResourceHandler extends ApplicationEnvironmentDerivedResourceHandler {
	public ApplicationAndroidEnvironmentDerivedResourceHandler(IResource applicationEnvironmentDerivedResource, IFolder applicationEnvironmentFolder){
		super(applicationEnvironmentDerivedResource, applicationEnvironmentFolder);
	}
}
