/*
 * Handles one node of a resource delta during an incremental build, acting only on added or
 * changed resources. The resource is asked for several handler adapters, and each one it supports
 * triggers its own action on the shared RalsalorProjectBuilder. These actions are adapter
 * validation, a project customization build, the user library classpath sync, or adding resource
 * filters. Several actions can run for one resource, in the order shown.
 */
package com.ralsalor.studio.plugin.builders;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.ProjectFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.customization.ClassesResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.customization.LibraryResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.customization.ServerDirResourceHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class RalsalorBuildDeltaVisitor implements IResourceDeltaVisitor {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RalsalorBuildDeltaVisitor.class, RalsalorLogger.MessagesBundles.PLUGIN);
	private final RalsalorProjectBuilder builder;

	public RalsalorBuildDeltaVisitor(RalsalorProjectBuilder builder) {
		this.builder = builder;
	}

	/**
	 * @see IResourceDeltaVisitor#visit(IResourceDelta)
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {
		try{
			int kind = delta.getKind();
			// Removed resources are skipped, but true is still returned, so the visit goes on to
			// their children.
			if (kind == IResourceDelta.ADDED || kind == IResourceDelta.CHANGED) {
				IResource resource = delta.getResource();

				AdapterFolderHandler adapterFolderHandler = resource.getAdapter(AdapterFolderHandler.class);
				if (adapterFolderHandler!=null){
					builder.buildAdapter(adapterFolderHandler);
				}
				
				LibraryResourceHandler libraryResourceHandler = resource.getAdapter(LibraryResourceHandler.class);

				ProjectFolderHandler projectFolderHandler = resource.getAdapter(ProjectFolderHandler.class);
				ServerDirResourceHandler serverDirResourceHandler = resource.getAdapter(ServerDirResourceHandler.class);
				ClassesResourceHandler classesResourceHandler = resource.getAdapter(ClassesResourceHandler.class);
				// This runs once for every changed resource that adapts to either handler, so one
				// delta can trigger several customization builds.
				if (serverDirResourceHandler != null || classesResourceHandler != null){
					Activator.getDefault().getEquinoxBundleManager().buildProjectCustomization(resource.getProject());
				}
				if (libraryResourceHandler != null){
					builder.fixUserLibReferences();
				}
				// The resource is cast to IProject, so this handler is expected only for project
				// resources. Any other resource would raise a ClassCastException, which is handled
				// by the catch below.
				if (projectFolderHandler != null){
					//add resource filters to hide the native bin and gen directories from the project explorer.
					builder.addResourceFilterToProject((IProject)resource);
				}

			}

			return true;
		}catch (Exception e) {
			logger.error(e);
			// Each failure is logged and rethrown as a CoreException, which ends the traversal of
			// the delta.
			throw PluginUtils.toCoreException(e);
		}
	}
}
