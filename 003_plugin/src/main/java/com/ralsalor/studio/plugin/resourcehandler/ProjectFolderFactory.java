/*
 * Eclipse adapter factory that turns an open project carrying the nature checked below into a new
 * ProjectFolderHandler, and yields null for anything else.
 */
package com.ralsalor.studio.plugin.resourcehandler;

import com.ralsalor.studio.plugin.resourcehandlers.ProjectFolderHandler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;

public class ProjectFolderFactory implements IAdapterFactory {

    /**
     * Returned by getAdapterList, so the platform asks this factory only for ProjectFolderHandler
     * adapters.
     */
    private static final Class<?>[] adapterList = {ProjectFolderHandler.class};

    public Object getAdapter(Object adaptableObject, Class adapterType) {
        IResource resource;
        if (!(adaptableObject instanceof IResource)) {
            return null;
        }
        resource = (IResource) adaptableObject;
        // Only project resources are adapted; files and folders fall through to null.
        if ( resource.getType() == IResource.PROJECT) {
            IProject project = (IProject)resource;
            try {
                if ( !project.hasNature("com.ralsalor.studio.plugin.RalsalorNature")) {
                    return null;
                }
                return new ProjectFolderHandler(project);
            } catch (CoreException e) {
                // hasNature throws for a closed or missing project, which is treated as not
                // adaptable.
                return null;
            }
        }
        return null;
    }

    public Class[] getAdapterList() {
        return adapterList;
    }

}
