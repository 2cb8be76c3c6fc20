// Stand-in for Eclipse WST JSDT's LibraryLocation (not served by Maven Central).
package org.eclipse.wst.jsdt.core.compiler.libraries;

import org.eclipse.core.runtime.IPath;

public interface LibraryLocation {

	/** Names of the library's files. */
	char[][] getLibraryFileNames();

	/** The library's folder inside its plug-in. */
	IPath getLibraryPathInPlugin();
}
