/*
 * Adapts a workspace resource to one of three customization handlers. The handler chosen is the
 * requested adapter type, but only if the resource's file-system location lies under the project's
 * server, server/lib or bin/classes folder. Each handler wraps the resource, and any other case
 * yields null.
 */
package com.ralsalor.studio.plugin.resourcehandlers;

import com.ralsalor.studio.plugin.resourcehandlers.customization.ClassesResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.customization.LibraryResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.customization.ServerDirResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Resource handler factory for customization files
 */
public class CustomizationFilesHandlerFactory implements IAdapterFactory {

    private static final Class<?>[] adapterList = new Class<?>[] {
            ServerDirResourceHandler.class, LibraryResourceHandler.class, ClassesResourceHandler.class };

    /**
     * Each requested type is checked on its own, so a file in server/lib adapts to both the server
     * and the library handler. A non-resource adaptable gives null.
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {

        if (!(adaptableObject instanceof IResource)) {
            return null;
        }

        IResource resource = (IResource) adaptableObject;

        if (adapterType.equals(ServerDirResourceHandler.class)
                && isInFolder(resource, resource.getProject().getFolder("server"))) {
            return new ServerDirResourceHandler(resource);
        }

        if (adapterType.equals(LibraryResourceHandler.class)
                && isInFolder(resource, resource.getProject().getFolder("server/lib"))) {
            return new LibraryResourceHandler(resource);
        }

        // Class handlers also need a lowercase class extension, and folders or extensionless files
        // (null extension) are skipped.
        if (adapterType.equals(ClassesResourceHandler.class)) {
            String extension = resource.getFileExtension();
            if (extension != null && extension.equals("class")
                    && isInFolder(resource, resource.getProject().getFolder("bin/classes"))) {
                return new ClassesResourceHandler(resource);
            }
        }

        return null;
    }

    /**
     * Projects are never inside any folder.
     */
    private boolean isInFolder(IResource resource, IFolder folder) {
        if (resource instanceof IProject) {
            return false;
        }
        
        // The test compares absolute locations, not workspace paths, and the folder itself matches
        // its own prefix: bin/classes passes for bin/classes.
        return (folder.getLocation().isPrefixOf(resource.getLocation()));
    }

    public Class[] getAdapterList() {
        return adapterList;
    }

}
