// Stand-in for Eclipse WST's IVirtualFolder (not served by Maven Central).
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IVirtualFolder {

	/** The project folders published at this folder. */
	IContainer[] getUnderlyingFolders();

	/** Publishes the project folder at this folder too. */
	void createLink(IPath projectRelativeLocation, int updateFlags, IProgressMonitor monitor) throws CoreException;
}
