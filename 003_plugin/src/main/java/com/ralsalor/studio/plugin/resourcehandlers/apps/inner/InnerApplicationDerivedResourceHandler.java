/*
 * Inner-application form of the application derived-resource handler; it adds nothing and hands
 * the resource and application folder straight to the parent, which stores them.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner;

import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class InnerApplicationDerivedResourceHandler extends ApplicationDerivedResourceHandler{

	public InnerApplicationDerivedResourceHandler(IResource applicationResource, IFolder applicationFolder){
		super(applicationResource, applicationFolder);
	}
}
