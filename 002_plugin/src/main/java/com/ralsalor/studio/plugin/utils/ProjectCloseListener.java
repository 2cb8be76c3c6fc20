/*
 * Listens to workspace resource events for one project. Before any project is closed or deleted it
 * aborts the pending requests through IPASUtils.abortAll. It clears the stored VAP settings only
 * when the project being deleted is the one it tracks.
 */
package com.ralsalor.studio.plugin.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

class ProjectCloseListener implements IResourceChangeListener {
	private final IProject project;

	public ProjectCloseListener(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResource resource = event.getResource();
		int type = event.getType();
		if (type == IResourceChangeEvent.PRE_DELETE) {
			// Only the tracked project's config is cleared, but abortAll below runs for every
			// project deletion.
			if (resource.equals(project)) {
				IPASUtils.clearIPASConfiguration(project.getName());
			}
			IPASUtils.abortAll();
		} else if (type == IResourceChangeEvent.PRE_CLOSE) {
			IPASUtils.abortAll();
		}
	}
}
