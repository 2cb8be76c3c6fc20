/*
 * Gives a native-resources handler for a resource that is the native folder of an inner
 * application environment, or lies anywhere below it. The environment folder comes from the
 * derived-resource factory and must pass the inner-environment check. The ancestor walk then looks
 * for the native member, and every other case yields null.
 */
package com.ralsalor.studio.plugin.resourcehandlers;

import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.InnerApplicationNativeResourcesDerivedResourceHandler;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Resource handler factory for native folders
 */
public class NativeFolderHandlerFactory implements IAdapterFactory {

	private static final Class<?>[] adapterList = new Class<?>[] {InnerApplicationNativeResourcesDerivedResourceHandler.class };
	
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		
		if(!(adaptableObject instanceof IResource))
			return null;
		
		IResource resource = (IResource) adaptableObject;
		
		if(adapterType.equals(InnerApplicationNativeResourcesDerivedResourceHandler.class)) {
		    // A null result means the resource has no derived inner environment.
		    IFolder folder = SecondaryDerivedResourceHandlerFactory.getDerivedInnerEnvironment(resource);
		    
		    if(folder != null) {
		        boolean isInnerApplicationEnvironmentFolder = ResourceHandlerFactory.isInnerApplicationEnvironmentFolder(folder);
		        if(isInnerApplicationEnvironmentFolder) {
		            boolean isNativeResourceFolder = isNativeResourceFolder(resource, folder.findMember("native"));
		            if(isNativeResourceFolder) {
		                return new InnerApplicationNativeResourcesDerivedResourceHandler();
		            }
		        }
		    }
		}
		
		return null;
	}
		
	/**
	 * Climbs the parent chain from the resource, stopping at the project. If the environment has
	 * no native member, parent is null, nothing equals it, and the walk ends false. Example:
	 * native/lib/x.so climbs to native/lib, then to native, which matches.
	 */
	private boolean isNativeResourceFolder(IResource resource, IResource parent) {
	    if (resource instanceof IProject) {
	        return false;
	    }
	
	    if ((resource instanceof IFolder) && (resource.equals(parent))) {
	        return true;
	    }

	    return isNativeResourceFolder(resource.getParent(), parent);
	}

    @Override
    public Class[] getAdapterList() {
		return adapterList;
	}

}
