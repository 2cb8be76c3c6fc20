/*
 * Common environment derived-resource handler for inner applications, extending the common variant
 * and forwarding both arguments unchanged; unlike
 * InnerApplicationEnvironmentDerivedResourceHandler it does not override isInnerApplication.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationCommonEnvironmentDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class InnerApplicationCommonEnvironmentDerivedResourceHandler extends ApplicationCommonEnvironmentDerivedResourceHandler {
	public InnerApplicationCommonEnvironmentDerivedResourceHandler(IResource applicationEnvironmentDerivedResource, IFolder applicationEnvironmentFolder){
		super(applicationEnvironmentDerivedResource, applicationEnvironmentFolder);
	}
}
