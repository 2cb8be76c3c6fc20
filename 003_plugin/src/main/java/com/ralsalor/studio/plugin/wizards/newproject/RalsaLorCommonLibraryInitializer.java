package com.ralsalor.studio.plugin.wizards.newproject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JsGlobalScopeContainerInitializer;
import org.eclipse.wst.jsdt.core.compiler.libraries.LibraryLocation;
import org.eclipse.wst.jsdt.core.compiler.libraries.SystemLibraryLocation;

public class RalsaLorCommonLibraryInitializer extends JsGlobalScopeContainerInitializer {
	public static final String API_LIBRARY_CONTAINER_ID = "com.ralsalor.studio.plugin.wizards.newproject.apiLibrary";
	protected static final String CONTAINER_DESCRIPTION = "Ralsalor API Library";
	protected static final String PLUGIN_ID = "com.ralsalor.studio.plugin";
	
	/**
	 * <code>RalsaLorLibLocation</code> Specifies the location of the bundle
	 */
	static class RalsaLorLibLocation extends SystemLibraryLocation {
		/**
		 * Created on the first getInstance call and reused after that.
		 */
		private static LibraryLocation fInstance;
		
		public char[][] getLibraryFileNames() {
			// Every file in the plugin's api directory becomes part of the library.
			return getAllFilesInPluginDirectory(getLibraryPathInPlugin().toString());
		}
		
		protected String getPluginId() {
			return PLUGIN_ID;
		}
		
		/**
		 * @see org.eclipse.wst.jsdt.core.compiler.libraries.SystemLibraryLocation#getLibraryPathInPlugin()
		 * @return IPath
		 */
		public IPath getLibraryPathInPlugin() {
			return new Path("api");
		}
		
		public static LibraryLocation getInstance() {
			if (fInstance == null) {
				fInstance = new RalsaLorLibLocation();
			}
			return fInstance;
		}
	}
	
	
	public LibraryLocation getLibraryLocation() {
		return RalsaLorLibLocation.getInstance();
	}
	
	/**
	 * 
	 * @see IJsGlobalScopeContainerInitializer#getDescription(IPath,
	 *      IJavaScriptProject)
	 */
	public String getDescription(final IPath containerPath, final IJavaScriptProject project) {
		
		// With no container path, the fixed description is used.
		if (containerPath == null)
			return CONTAINER_DESCRIPTION;
		
		// use the last segment of the container path as the description
		final String path = containerPath.toString();
		// The last path segment becomes the description. "a/b/Lib" gives "Lib", a path ending in
		// "/" falls back to the fixed text, and a path with no slash is returned whole.
		final int last = path.lastIndexOf('/');
		if (last == (path.length() - 1))
			return CONTAINER_DESCRIPTION;
		return path.substring(last + 1);
	}
	
	@Override
	public String getDescription() {
		return CONTAINER_DESCRIPTION;
	}

	/**
	 * This initializer is bound to the API library container ID string.
	 */
	@Override
	public IPath getPath() {
		// The container path is the ID string itself, matching API_LIBRARY_CONTAINER_ID.
		return new Path( API_LIBRARY_CONTAINER_ID );
	}
	
	
	// system library container kind
	@Override
	public int getKind() {
		return 2;
	}
	
	/**
	 * Indicate that this global scope can be refreshed at the user's request
	 */
	@Override
	public boolean canUpdateJsGlobalScopeContainer(IPath containerPath, IJavaScriptProject project) {
		return true;
	}

	
	/**
	* Indicate that the global scope's super type method lookup should look for these super types
	*/
	public String[] containerSuperTypes() {
		// Super-type method lookup also searches these global types.
		return new String[] {"window","object","array"};
	}
}
