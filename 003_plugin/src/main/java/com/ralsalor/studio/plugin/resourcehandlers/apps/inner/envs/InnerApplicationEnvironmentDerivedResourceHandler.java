/*
 * Environment derived-resource handler for inner applications; it forwards its resource and folder
 * to the parent and overrides the parent's isInnerApplication.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class InnerApplicationEnvironmentDerivedResourceHandler extends ApplicationEnvironmentDerivedResourceHandler {
	
	public InnerApplicationEnvironmentDerivedResourceHandler(IResource applicationEnvironmentDerivedResource, IFolder applicationEnvironmentFolder){
		super(applicationEnvironmentDerivedResource, applicationEnvironmentFolder);
	}
	
	/**
	 * Hard-wired to true, independent of the stored resource or folder.
	 */
	@Override
	public boolean isInnerApplication() {
		return true;
	}
}
