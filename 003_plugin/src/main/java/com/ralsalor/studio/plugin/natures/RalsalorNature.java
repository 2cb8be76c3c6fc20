/*
 * Project nature whose configure step rewrites the build spec: existing builders keep their order,
 * the validation builder is appended if absent, and the project builder is appended last.
 * setProject must run before configure, which reads that field.
 */
package com.ralsalor.studio.plugin.natures;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class RalsalorNature implements IProjectNature {

	public static final String NATURE_ID = "com.ralsalor.studio.plugin.RalsalorNature";
	private static final String VALIDATION_BUILDER_ID = "org.eclipse.wst.validation.validationbuilder";

	/** our project */
	private IProject project;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IProjectNature#configure()
	 */
	public void configure() throws CoreException {
		// Throws CoreException if the project does not exist or is not open.
		IProjectDescription projectDescription = project.getDescription();

		// Make sure the validation builder is present, then add the Ralsalor builder
		
		boolean hasWstVBuilder = false;
		// Insertion order is kept, so existing builders run as before with additions at the end;
		// e.g. [javabuilder] becomes [javabuilder, validation builder, project builder].
		Set<ICommand> newBuilders = new LinkedHashSet<ICommand>();
		for (ICommand iCommand : projectDescription.getBuildSpec()) {
		    if(VALIDATION_BUILDER_ID.equals(iCommand.getBuilderName()))
		    	hasWstVBuilder = true;
		    newBuilders.add(iCommand);
		}
		if(!hasWstVBuilder){
		    ICommand vBuilderCommand = projectDescription.newCommand();
			vBuilderCommand.setBuilderName(VALIDATION_BUILDER_ID);
			newBuilders.add(vBuilderCommand);
		}
		
		// The Ralsalor builder is added unconditionally, after the validation builder check.
		ICommand ralsalorProjectBuilder = projectDescription.newCommand();
		ralsalorProjectBuilder.setBuilderName("com.ralsalor.studio.plugin.RalsalorProjectBuilder");
		newBuilders.add(ralsalorProjectBuilder);
		projectDescription.setBuildSpec(newBuilders.toArray(new ICommand[]{}));
		// The edited build spec takes effect only once the description is written back; the null
		// monitor means no progress is reported.
		project.setDescription(projectDescription, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IProjectNature#deconfigure()
	 */
	public void deconfigure() throws CoreException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IProjectNature#getProject()
	 */
	public IProject getProject() {
		return project;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IProjectNature#setProject(org.eclipse.core
	 * .resources.IProject)
	 */
	public void setProject(IProject project) {
		// Stored for configure, which dereferences it without a null check.
		this.project = project;
	}

}
