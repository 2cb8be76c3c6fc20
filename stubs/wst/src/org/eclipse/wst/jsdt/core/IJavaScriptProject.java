// Stand-in for Eclipse WST JSDT's IJavaScriptProject (not served by Maven Central).
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IJavaScriptProject {

	/** The entries stored in the project, none when it has no include path yet. */
	IIncludePathEntry[] getRawIncludepath() throws CoreException;

	/** Stores the entries in the project, replacing its include path. */
	void setRawIncludepath(IIncludePathEntry[] entries, IProgressMonitor monitor) throws CoreException;

	/** The project's full path in the workspace. */
	IPath getPath();
}
