// Stand-in for the project natures of Eclipse WST (not served by Maven Central): JSDT's jsNature,
// the faceted project nature and module core's nature. They configure nothing.
package org.eclipse.wst.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class StandInNature implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
