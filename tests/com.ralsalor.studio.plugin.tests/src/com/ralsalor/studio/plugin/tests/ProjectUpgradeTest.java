/*
 * Seeds a project so it looks like an older one, then runs the Upgrade Project and Delete Project
 * Marker popup actions. After each action it checks the version marker they use: a wl_version key
 * in the project's org.eclipse.core.resources preferences, plus the platformVersion element of an
 * application descriptor. The upgrade must set both to the plug-in's own version, and the delete
 * action must remove the key from memory and from the settings file.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.popup.actions.DeleteProjectMarkerAction;
import com.ralsalor.studio.plugin.popup.actions.UpgradeProjectAction;

/** "Upgrade project" brings an older project to the plug-in's version; "Delete project marker" removes it. */
public class ProjectUpgradeTest {

	@Test
	public void upgradeThenDeleteMarker() throws Exception {
		IProject project = TestProjects.ralsalorProject("upgraded");
		IFile descriptor = TestProjects.write(project, "apps/app1/application-descriptor.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application>\n\t<id>app1</id>\n\t<platformVersion>5.0.0</platformVersion>\n\t<mainFile>app1.html</mainFile>\n</application>\n");
		// The key is put in the project-scope node and flushed, so it is also written to the
		// .settings file that the last assertion reads.
		IEclipsePreferences prefs = new ProjectScope(project).getNode("org.eclipse.core.resources");
		prefs.put("wl_version", "5.0.0");
		prefs.flush();
		String version = Activator.getVersion().toString();

		UpgradeProjectAction upgrade = new UpgradeProjectAction();
		// The project reaches each action only through selectionChanged, so that call comes before
		// run.
		upgrade.selectionChanged(null, new StructuredSelection(project));
		upgrade.run(null);
		TestProjects.joinJobs();
		assertEquals(version, prefs.get("wl_version", null));
		assertTrue(TestProjects.read(descriptor).contains("<platformVersion>" + version + "</platformVersion>"));

		DeleteProjectMarkerAction delete = new DeleteProjectMarkerAction();
		delete.selectionChanged(null, new StructuredSelection(project));
		delete.run(null);
		TestProjects.joinJobs();
		// The same node object is asked again, so the removal must show in memory; the file check
		// below shows it also reached disk.
		assertNull(prefs.get("wl_version", null));
		assertTrue(!TestProjects.read(project.getFile(".settings/org.eclipse.core.resources.prefs")).contains("wl_version"));
	}
}
