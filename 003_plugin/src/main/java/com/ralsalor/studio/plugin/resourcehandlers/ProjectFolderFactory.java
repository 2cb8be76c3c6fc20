package com.ralsalor.studio.plugin.resourcehandlers;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts projects with the Ralsalor nature to a ProjectFolderHandler.
 */
public class ProjectFolderFactory implements IAdapterFactory {
	private static final Class<?>[]		adapterList = new Class<?>[] { ProjectFolderHandler.class };

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (!(adaptableObject instanceof IResource)) {
			return null;
		}
		IResource resource = (IResource) adaptableObject;
		
		// Folders and files get no handler here, only projects.
		if (resource.getType()==IResource.PROJECT){
			IProject project = (IProject) resource;
		    try {
				// Check if project has the Ralsalor nature
		    	if (!project.hasNature("com.ralsalor.studio.plugin.RalsalorNature"))
		    		return null;
			} catch (CoreException e) {
				// A closed or missing project throws here and is treated as not Ralsalor.
				return null;
			}
			return new ProjectFolderHandler(project);
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return adapterList;
	}

}
