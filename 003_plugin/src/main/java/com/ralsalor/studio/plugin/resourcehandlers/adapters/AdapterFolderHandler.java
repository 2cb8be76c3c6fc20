/*
 * Wraps one adapter folder and derives the paths of the adapter's XML descriptor and JavaScript
 * implementation from the folder name: name + ".xml" and name + "-impl.js". Files that exist are
 * turned into handlers through the platform adapter lookup. The class also creates, queries and
 * deletes problem markers on the folder and everything beneath it, so a caller can clear old
 * markers, mark new problems and then check whether any error remains.
 */
package com.ralsalor.studio.plugin.resourcehandlers.adapters;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Represents a ralsalor adapter folder.
 */
public class AdapterFolderHandler {
	private final IFolder adapterFolder;

    public AdapterFolderHandler( IFolder adapterFolder ) {
        this.adapterFolder = adapterFolder;
    }

    /**
     * Returns null when the descriptor file is absent; otherwise it returns whatever the file's
     * adapter lookup yields for the handler type.
     */
    public AdapterXMLFileHandler getAdapterXMLFileHandler() {
        AdapterXMLFileHandler adapterXMLFileHandler = null;
        IFile file = adapterFolder.getFile( getAdapterXMLFileName() );
        if ( file.exists() ) {
            adapterXMLFileHandler = file.getAdapter( AdapterXMLFileHandler.class );
        }
        return adapterXMLFileHandler;
    }

    public AdapterJSImplFileHandler getAdapterJSImplFileHandler() {
        AdapterJSImplFileHandler adapterJSImplFileHandler = null;
        IFile file = getAdapterJSImplFile();
        if ( file.exists() ) {
            adapterJSImplFileHandler = file.getAdapter( AdapterJSImplFileHandler.class );
        }
        return adapterJSImplFileHandler;
    }

    /**
     * Accepts any resource, not only this folder; deleteAdapterProblemMarkers removes the marker
     * again only if the resource lies inside the folder.
     */
    public IMarker createAdapterProblemMarker( IResource resource ) throws CoreException {
        IMarker marker = resource.createMarker( "com.ralsalor.studio.plugin.AdapterProblemMarker" );
        // mark the problem as high priority
        marker.setAttribute( IMarker.PRIORITY, IMarker.PRIORITY_HIGH );
        // displayed in the UI
        marker.setAttribute( IMarker.SEVERITY, IMarker.SEVERITY_ERROR );
        return marker;
    }

    public IMarker createAdapterProblemMarker() throws CoreException {
        return createAdapterProblemMarker( adapterFolder );
    }

    public void deleteAdapterProblemMarkers() throws CoreException {
        // The true argument includes marker subtypes, and DEPTH_INFINITE reaches the folder and
        // every descendant.
        adapterFolder.deleteMarkers( "com.ralsalor.studio.plugin.AdapterProblemMarker", true, IResource.DEPTH_INFINITE );
    }

    public String getAdapterName() {
        return adapterFolder.getName();
    }

	public String getAdapterXMLFileName() {
    	return getAdapterName() + ".xml";
	}
	
	public String getAdapterJSImplFileName() {
        return getAdapterName() + "-impl.js";
    }
    
    public IFile getAdapterJSImplFile() {
        return adapterFolder.getFile( getAdapterJSImplFileName() );
    }
    
	/**
     * Returns true when this folder and its members have no problem markers of error severity.
     */
    public boolean isCleanOfProblemMarkers() throws CoreException {
        // The result is -1 when no problem markers exist, so an empty folder counts as clean; a
        // folder with only a warning gives 1, and 1 < 2 is still clean, while any error (2) makes
        // the result false.
        int maxProblemSeverity = adapterFolder.findMaxProblemSeverity( IMarker.PROBLEM, true, IResource.DEPTH_INFINITE );
        return (maxProblemSeverity < IMarker.SEVERITY_ERROR);
    }

    /**
     * Returns the problem markers of this folder and its members.
     */
    public IMarker[] getProblemMarkers() throws CoreException {
        return adapterFolder.findMarkers( IMarker.PROBLEM, true, IResource.DEPTH_INFINITE );
    }

    public IFolder getFolder() {
        return adapterFolder;
    }

}
