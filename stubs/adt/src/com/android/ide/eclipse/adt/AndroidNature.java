// Stand-in for the Android Development Tools' project nature (not served by Maven Central): it
// configures nothing.
package com.android.ide.eclipse.adt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class AndroidNature implements IProjectNature {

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
