// Stand-in for Eclipse WST JSDT's IIncludePathEntry (not served by Maven Central). Entries of the
// other JSDT kinds (library 1, project 2, variable 4) are kept as read but have no constant here.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.IPath;

public interface IIncludePathEntry {

	int CPE_SOURCE = 3;

	int CPE_CONTAINER = 5;

	int getEntryKind();

	/** Workspace path of a source entry, container id path of a container entry. */
	IPath getPath();

	IPath[] getExclusionPatterns();

	IPath[] getInclusionPatterns();

	IIncludePathAttribute[] getExtraAttributes();
}
