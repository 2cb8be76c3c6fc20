/*
 * When JDT resolves the server API container path for a project, this binds a new
 * ServerAPIContainer, built from that path and project, to that one project.
 */
package com.ralsalor.studio.plugin.classpaths;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Resolves the server API container (ServerAPIContainer.ID) of a project.
 */
public class ServerAPIContainerInitializer extends ClasspathContainerInitializer {

	@Override
	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		// The two one-element arrays pair the project with its container, and the null argument
		// means no progress monitor is passed.
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
				new IClasspathContainer[] { new ServerAPIContainer(containerPath, project) }, null);
	}
}
