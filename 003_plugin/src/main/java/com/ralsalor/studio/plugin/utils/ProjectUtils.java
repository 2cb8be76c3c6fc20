package com.ralsalor.studio.plugin.utils;

import com.ralsalor.common.type.Environment;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ProjectUtils {

	/**
	 * Import project to eclpise workspace.<br>
	 * Creates new project if it doesn't exists
	 * 
	 * @param projectFolderPath
	 *            - Project location
	 * @return eclipse project name
	 * @throws Exception
	 */
	public static String importProject(IPath projectFolderPath) throws Exception {
		IProjectDescription projectDescription = getProjectDescription(projectFolderPath);

		// Create the new project
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectDescription.getName());

		// An existing project at the same location is reused, opened if closed, and rebuilt; one
		// with the same name elsewhere is an error.
		if (project.exists()) {
			// a project with the same name exists at another location,
			// throw exception
			if (!project.getLocation().equals(projectFolderPath)) {
				throw new Exception(
						"Failed importing project named '"
								+ project.getName()
								+ "'. A project with the same name already exists in the workspace.");
			}
			if (!project.isOpen()) {
				project.open(IResource.NONE, null);
			}
		} else {
			// create new project
			project.create(projectDescription, null);
			// A newly created project is closed, so it must be opened before build() can run.
			project.open(IResource.NONE, null);
		}
		// Call project builder
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return project.getName();
	}

	/**
	 * Retrieves and returns native project that was generated for the specified <b>applicationFolder</b> and
	 * <b>environment</b> if exists.
	 * 
	 * @param applicationFolder
	 * @param env native environment
	 * @return native project that was generated for the specified <b>applicationFolder</b> if exists and <b>null</b>
	 *         otherwise
	 * @throws CoreException
	 */
	public static IProject getNativeProjectInWorkspace(IFolder applicationFolder, Environment env) throws CoreException {
		// The native project is found by reading the .project file under <application>/<env
		// id>/native and looking that name up in the workspace.
		IFolder folder = applicationFolder.getFolder(env.getId());

		if (folder != null && folder.exists()) {
			IFolder nativeFolder = folder.getFolder("native");
			// Read the project description
			if (nativeFolder != null && nativeFolder.exists()) {
				IProjectDescription description = getProjectDescription(nativeFolder.getLocation());
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());

				if (project != null && project.exists()) {
					return project;
				}
			}
		}

		return null;
	}

	private static IProjectDescription getProjectDescription(IPath projectFolderPath) throws CoreException {
		// Path of the project's .project file
		IPath projectDescriptionPath = projectFolderPath.append("/.project");

		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// Read the project description
		return workspace.loadProjectDescription(projectDescriptionPath);
	}

}
