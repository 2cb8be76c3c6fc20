/*
 * Visits every resource of the project during a full build. It validates each resource that adapts
 * to an adapter folder handler. It also rebuilds the project customization for server directory or
 * classes resources. Unlike the delta visitor, it neither syncs the user library classpath nor
 * adds resource filters.
 */
package com.ralsalor.studio.plugin.builders;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.customization.ClassesResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.customization.ServerDirResourceHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

public class RalsalorBuildVisitor implements IResourceVisitor {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RalsalorBuildVisitor.class, RalsalorLogger.MessagesBundles.PLUGIN);
	private final RalsalorProjectBuilder builder;

	public RalsalorBuildVisitor(RalsalorProjectBuilder builder) {
		this.builder = builder;
	}

	/**
	 * @see IResourceVisitor#visit(IResource)
	 */
	public boolean visit(IResource resource) throws CoreException {
		try{
			AdapterFolderHandler adapterFolderHandler = resource.getAdapter(AdapterFolderHandler.class);
			if (adapterFolderHandler!=null){
				builder.buildAdapter(adapterFolderHandler);
			}
			
			ClassesResourceHandler classesResourceHandler = resource.getAdapter(ClassesResourceHandler.class);
			ServerDirResourceHandler serverResourceHandler = resource.getAdapter(ServerDirResourceHandler.class);
			if (serverResourceHandler != null || classesResourceHandler != null){
				Activator.getDefault().getEquinoxBundleManager().buildProjectCustomization(resource.getProject());
			}
			
			// Returning true makes the visit descend into every member.
			return true;
		}catch (Exception e) {
			logger.error(e);
			// Errors are logged and converted to a CoreException, which ends the full build's
			// traversal.
			throw PluginUtils.toCoreException(e);
		}
	}
}
