// Stand-in for Eclipse WST JSDT's SystemLibraryLocation (not served by Maven Central): a library
// whose files lie in a folder of a plug-in.
package org.eclipse.wst.jsdt.core.compiler.libraries;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public abstract class SystemLibraryLocation implements LibraryLocation {

	/** Symbolic name of the plug-in holding the library. */
	protected abstract String getPluginId();

	/** Names of the files (not folders) directly under the given folder of that plug-in. */
	public char[][] getAllFilesInPluginDirectory(String directory) {
		List<char[]> names = new ArrayList<char[]>();
		Enumeration<String> paths = Platform.getBundle(getPluginId()).getEntryPaths(directory);
		while (paths != null && paths.hasMoreElements()) {
			String path = paths.nextElement();
			if (!path.endsWith("/"))
				names.add(IPath.fromPortableString(path).lastSegment().toCharArray());
		}
		return names.toArray(new char[0][]);
	}
}
