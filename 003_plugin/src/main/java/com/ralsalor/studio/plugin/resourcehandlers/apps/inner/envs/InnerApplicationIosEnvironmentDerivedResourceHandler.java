/*
 * iOS environment derived-resource handler for inner applications, built on the iOS variant; it
 * only forwards the resource and environment folder and adds no members.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationIosEnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class InnerApplicationIosEnvironmentDerivedResourceHandler extends ApplicationIosEnvironmentDerivedResourceHandler{
	public InnerApplicationIosEnvironmentDerivedResourceHandler(IResource applicationEnvironmentDerivedResource, IFolder applicationEnvironmentFolder){
		super(applicationEnvironmentDerivedResource, applicationEnvironmentFolder);
	}
}
