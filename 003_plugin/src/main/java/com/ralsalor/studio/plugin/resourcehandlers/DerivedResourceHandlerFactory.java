/*
 * For a resource inside a Ralsalor project, finds the closest folder of a requested kind, either
 * the resource itself or one of its ancestors, and wraps the resource and that folder in a
 * matching handler. getAdapter rejects non-resources and resources of other projects. It then
 * picks the branch for the requested handler class and runs one of the private upward walks. Each
 * walk tests a folder, moves to its parent, and stops with null at the project. Folder kinds are
 * decided by the static tests of ResourceHandlerFactory, so changing those tests changes which
 * folder a resource belongs to.
 */
package com.ralsalor.studio.plugin.resourcehandlers;

import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.InnerApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentDerivedResourceHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts any resource inside a Ralsalor project to the handler for the nearest enclosing app,
 * inner app, native app, adapter or shell component folder.
 */
public class DerivedResourceHandlerFactory implements IAdapterFactory {
	/**
	 * Handler types this factory can produce; getAdapterList returns this same array.
	 */
	private static final Class<?>[]		adapterList	= 
		new Class<?>[] { 
			ApplicationDerivedResourceHandler.class, 
			AdapterDerivedResourceHandler.class, 
			InnerApplicationDerivedResourceHandler.class,
			ShellComponentDerivedResourceHandler.class,
			NativeApplicationDerivedResourceHandler.class
	};

	/**
	 * Returns null for non-resources, resources outside Ralsalor projects, or when no matching
	 * ancestor folder exists.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Only workspace resources are adapted; any other object gets null.
		if (!(adaptableObject instanceof IResource)) {
			return null;
		}
		IResource adaptableIResource = (IResource) adaptableObject;
		
		// The project test runs before any walk, so resources of other projects never cause
		// descriptor reads.
		if (!(PluginUtils.isRalsalorProject(adaptableIResource.getProject()))) {
			return null;
		}
		// Each branch returns only when its walk finds a folder; otherwise control falls through
		// to the final null.
		if (adapterType.equals(InnerApplicationDerivedResourceHandler.class)) {
			IResource resource = (IResource) adaptableObject;
			// The walk checks the resource itself first, so asking this for an inner application
			// folder returns a handler whose folder is that same folder.
			IFolder derivedInnerApplicationFolder = getDerivedInnerApplication(resource);
			if (derivedInnerApplicationFolder != null){
				return new InnerApplicationDerivedResourceHandler(resource, derivedInnerApplicationFolder	);
			}
		}
		if (adapterType.equals(ApplicationDerivedResourceHandler.class)) {
			IResource resource = (IResource) adaptableObject;
			// Example: for project/apps/foo/web/index.html the walk tests the file (skipped as not
			// a folder), then web, then foo. It returns foo if foo sits under apps, holds
			// application-descriptor.xml, has no native descriptor and its app descriptor names no
			// shell.
			IFolder derivedApplicationFolder = getDerivedApplication(resource);
			if (derivedApplicationFolder != null){
				return new ApplicationDerivedResourceHandler(resource, derivedApplicationFolder	);
			}
		}
		if (adapterType.equals(NativeApplicationDerivedResourceHandler.class)) {
			IResource resource = (IResource) adaptableObject;
			// A native application is any folder under apps for which one of the Android, iOS or
			// Java ME descriptor lookups returns a descriptor.
			IFolder derivedApplicationFolder = getDerivedNativeApplication(resource);
			if (derivedApplicationFolder != null){
				return new NativeApplicationDerivedResourceHandler(resource, derivedApplicationFolder	);
			}
		}
		if (adapterType.equals(AdapterDerivedResourceHandler.class)) {
			IResource resource = (IResource) adaptableObject;
			IFolder derivedAdapterFolder = getDerivedAdapter(resource);
			if (derivedAdapterFolder != null){
				return new AdapterDerivedResourceHandler(resource, derivedAdapterFolder	);
			}
		}
		if (adapterType.equals(ShellComponentDerivedResourceHandler.class)) {
			IResource resource = (IResource) adaptableObject;
			IFolder derivedShellComponentFolder = getDerivedShellComponent(resource);
			if (derivedShellComponentFolder != null){
				return new ShellComponentDerivedResourceHandler(resource, derivedShellComponentFolder	);
			}
		}
		if (adapterType.equals(NativeApplicationDerivedResourceHandler.class)) {
			IResource resource = (IResource) adaptableObject;
			IFolder derivedNativeApplicationFolder = getDerivedNativeApplication(resource);
			if (derivedNativeApplicationFolder != null){
				return new NativeApplicationDerivedResourceHandler(resource, derivedNativeApplicationFolder	);
			}
		}
		
		return null;
	}

	/**
	 * Recursive walk from the resource upward; the project ends it with null, so the result is the
	 * closest folder that is both an application folder and an inner application. Each step may
	 * read several descriptor files.
	 */
	private IFolder getDerivedInnerApplication(IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if ((resource instanceof IFolder)){
			if (ResourceHandlerFactory.isApplicationFolder((IFolder) resource)){
				if (ResourceHandlerFactory.isInnerApplicationFolder((IFolder) resource)){
					return (IFolder) resource;
				}
			}
		}
		IContainer parent = resource.getParent();
		return getDerivedInnerApplication(parent);
	}
	
	/**
	 * Same walk, but an inner application folder does not stop it and the search continues to its
	 * parent.
	 */
	private IFolder getDerivedApplication(IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if ((resource instanceof IFolder)){
			if (ResourceHandlerFactory.isApplicationFolder((IFolder) resource)){
				if (!(ResourceHandlerFactory.isInnerApplicationFolder((IFolder) resource))){
					return (IFolder) resource;
				}
			}
		}
		IContainer parent = resource.getParent();
		return getDerivedApplication(parent);
	}
	private IFolder getDerivedNativeApplication(IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if ((resource instanceof IFolder)){
			if (ResourceHandlerFactory.isNativeApplication((IFolder) resource)){
				return (IFolder) resource;
			}
		}
		IContainer parent = resource.getParent();
		return getDerivedNativeApplication(parent);
	}
	
	/**
	 * Any non-dot folder directly under a folder named adapters qualifies. A resource at
	 * adapters/x/lib/a.js therefore resolves to x.
	 */
	private IFolder getDerivedAdapter(IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if ((resource instanceof IFolder)){
			if (ResourceHandlerFactory.isAdapterFolder((IFolder) resource)){
				return (IFolder) resource;
			}
		}
		IContainer parent = resource.getParent();
		return getDerivedAdapter(parent);
	}
	/**
	 * Stops at the first folder whose parent is named components and that holds a
	 * shell-descriptor.xml member.
	 */
	private IFolder getDerivedShellComponent(IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if ((resource instanceof IFolder)){
			if (ResourceHandlerFactory.isShellComponentFolder((IFolder) resource)){
				return (IFolder) resource;
			}
		}
		IContainer parent = resource.getParent();
		return getDerivedShellComponent(parent);
	}
	@Override
	public Class<?>[] getAdapterList() {
		return adapterList;
	}

}
