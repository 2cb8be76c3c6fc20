package com.ralsalor.studio.plugin.wizards.common;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Decides whether a project is a WTP web project and, if so, keeps new folders inside its
 * published web content.
 */
public class WebProjectHelper {

	// The project nature id of a faceted project nature.
	private static final String FACETED_PROJECT_NATURE_ID = "org.eclipse.wst.common.project.facet.core.nature";

	// The project nature id of a module core nature.
	private static final String MODULECORE_PROJECT_NATURE_ID = "org.eclipse.wst.common.modulecore.ModuleCoreNature";

	// The facet id of a WST/WEB facet.
	private static final String WEB_FACET_ID = "wst.web";

	// The WST/WEB project facet, or null if it is not defined.
	private static final IProjectFacet WEB_FACET = ProjectFacetsManager.isProjectFacetDefined(WEB_FACET_ID) ? ProjectFacetsManager.getProjectFacet(WEB_FACET_ID) : null;
	
	/**
	 * Links the specified folder into the web root of the project, unless it is already inside a web root.
	 * 
	 * @param project project in which the folder is located.
	 * @param projectRelativeNewFolderPath folder to add.  The path is relative to the project (never <code>null</code>).
	 * @throws CoreException if the folder cannot be linked into the web root.
	 */
	public static void createWebRootIfNeeded(IProject project, IPath projectRelativeNewFolderPath) throws CoreException {
		
		// if no project set, then do nothing (e.g., adapters)
		if (project != null && project.isAccessible()) {
			
			//if not web app, then no problem (e.g., project created just as 'general')
			if (isWebProject(project)) {

				//does project already have the folder as a sub-folder of the WebRoot?
				IFolder newFolder = project.getFolder(projectRelativeNewFolderPath);
				
				//get project relative path
				IPath newRelativePath = newFolder.getProjectRelativePath();
	
				// is the newFolder a subfolder of a web root
				boolean exists = false;
				
				// Returns null for projects that are not module-core components, and then no link
				// is made.
				IVirtualComponent component = ComponentCore.createComponent(project);
				if (component != null) {
					IContainer[] publishedFolders = component.getRootFolder().getUnderlyingFolders();
					for (IContainer f : publishedFolders) {
						IPath existingRelativePath = f.getProjectRelativePath();
						// A folder equal to or below any existing root folder is already
						// published, so no further link is needed.
						if (existingRelativePath.equals(newRelativePath) || existingRelativePath.isPrefixOf(newRelativePath)) {
							exists = true;
							break;
						}
					}
					
					if (!exists) {
						try {
							//add folder; add the new Folder as a folder linked to the project structure
							//when includes the folder as a web folder when deploying.
							component.getRootFolder().createLink(newRelativePath, IResource.NONE, null);
						} catch (CoreException e) {
							// cannot make the created folder component; the caller reports the error
							throw e;
						}
					}
				}
			}
		}
	}



	/**
	 * Returns true if the receiving project has a Web nature, false otherwise.
	 *
	 * @return boolean <code>true</code> if the receiving project has a Web nature, false otherwise.
	 */
	public static boolean isWebProject(IProject project) {

		// Any CoreException leaves this as false, so a project that cannot be read counts as not
		// being a web project.
		boolean result = false;
		
		try {
		
			/* 
			 * Does the project have a faceted and module core nature?  Both natures are required before the
			 * web facet is queried.
			 */
			if ( hasProjectNature(project, FACETED_PROJECT_NATURE_ID) && 
				 hasProjectNature(project, MODULECORE_PROJECT_NATURE_ID) ) {
				
				/*
				 * These have to be nested.  We don't want to query the web facet unless we have both a faceted and module core nature
				 * on the project.
				 */
				if (WEB_FACET != null) {
					// Reached only when the web facet is defined in the platform and both natures
					// are present.
					IFacetedProject facetedProject = ProjectFacetsManager.create(project); 
					if (facetedProject != null) {
						 result = facetedProject.hasProjectFacet(WEB_FACET);
					}
				}
			}
			
		} catch (CoreException e) {
			// do nothing.
		}
		
		return result;
	}

	/**
	 * Return a boolean indicating whether or not the receiving <code>IProject</code> has a nature with the specified nature id. 
	 * 
	 * @param iProject The project to query (never <code>null</code>).
	 * @param natureId The nature id of the nature being queried (never <code>null</code>).
	 * 
	 * @return True if the project has a nature with the specified id (false if it does not).
	 */
	public static boolean hasProjectNature(IProject iProject, String natureId) {

		// Is the project the specified nature?  Set result to default to false but overwrite if true.
		boolean result = false;

		// A CoreException from reading the project description is treated as "no such nature".
		try {

			// Get the project description and see if the specified nature id is on the list.
			IProjectDescription desc = iProject.getDescription();
			// Nature ids are compared exactly and case-sensitively.
			String[] natures = desc.getNatureIds();
			if (natures != null) {

				for (String aNatureId : natures) {
					if (aNatureId.equals(natureId)) {
						result = true;
						break;
					}
				}
			}
		} 
		catch (CoreException e) {
			// do nothing.
		}

		return result;

	}
	
}
