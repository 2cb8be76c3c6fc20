/*
 * Reacts to workspace resource-change events by collecting projects whose delta carries the OPEN
 * flag, are now open and pass the Ralsalor project check. It then hands them as one batch to an
 * upgrade job built with the plugin's version. The helper returns null instead of an empty
 * collection when nothing qualifies, so the caller checks for null before scheduling.
 */
package com.ralsalor.studio.plugin;

import com.ralsalor.studio.plugin.upgrader.WLUpgrader;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;

/**
 * On open events, schedules upgrades for Ralsalor projects that were just opened.
 */
public class ProjectResourceChangedListener implements IResourceChangeListener {

	@Override
	public void resourceChanged(IResourceChangeEvent event) {

		IResourceDelta delta = event.getDelta();
		if (delta != null) {

			// Only the root delta's direct children are examined, so only top-level resources are
			// checked.
			Collection<IProject> projects = getRalsalorProjectsInDelta(delta.getAffectedChildren());
			if( null != projects){
				upgradeProjects(projects);
			}
		}
	}

	private Collection<IProject> getRalsalorProjectsInDelta(IResourceDelta[] deltas) {

		Collection<IProject> projects = null;

		for (IResourceDelta delta : deltas) {
			if (((delta.getFlags() & IResourceDelta.OPEN) != 0)) {
				IResource resource = delta.getResource();
				if (resource instanceof IProject) {
					IProject project = (IProject) resource;

					try {
						// The OPEN flag marks an open-state change in either direction, so isOpen
						// drops projects that were just closed; any exception skips that project.
						if (!project.isOpen() || !PluginUtils.isRalsalorProject(project)) {
							continue;
						}
						if( null == projects){
							projects = new Vector<IProject>();
						}
						projects.add(project);

					} catch (Exception e)

					{
						continue;
					}
				}
			}
		}

		return projects;

	}

	private void upgradeProjects(Collection<IProject> projects) {
		
		// All qualifying projects share a single scheduled job.
		new WLUpgrader(projects, Activator.getVersion()).schedule();
		

	}
}
