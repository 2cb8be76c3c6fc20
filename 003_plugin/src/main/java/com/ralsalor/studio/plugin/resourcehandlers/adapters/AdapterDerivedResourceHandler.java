package com.ralsalor.studio.plugin.resourcehandlers.adapters;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Represents a resource which derived and generated from an adapter.<br>
 * Every resource which derived from adapter should be aware of what adapter created it,
 * therefore it needs to have access to the adapter folder which deployed that resource.
 */
public class AdapterDerivedResourceHandler {
    
    private IResource adapterDerivedResource;

    private IFolder adapterFolder;

    /**
     * Both references are stored as given, without null checks; getResourceName and
     * getAdapterFolderName dereference them and will throw if either was null.
     */
    public AdapterDerivedResourceHandler( IResource resource, IFolder adapterFolder ) {
        adapterDerivedResource = resource;
        this.adapterFolder = adapterFolder;
    }

    public IResource getResource() {
        return adapterDerivedResource;
    }

    /**
     * Return the name of the resource.
     */
    public String getResourceName() {
        return adapterDerivedResource.getName();
    }

    /**
     * Return the folder of the adapter that generated this resource.
     */
    public IFolder getAdapterFolder() {
        return adapterFolder;
    }

    /**
     * Return the adapter name.
     */
    public String getAdapterFolderName() {
        // This is the folder name, which this plugin treats as the adapter name (the folder
        // handler derives the XML and JS file names from it).
        return adapterFolder.getName();
    }

}
