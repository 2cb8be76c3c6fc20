package com.ralsalor.studio.plugin.popup.actions;

import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base for popup actions that run a workspace job against the last selected Ralsalor project;
 * subclasses supply the work in performProjectAction.
 */
public abstract class AbstractProjectAction implements IObjectActionDelegate {
	
	/**
	 * Holds the last Ralsalor project seen; a later non-Ralsalor selection leaves it unchanged,
	 * so run may act on an earlier project.
	 */
	protected IProject selection = null;
	protected String jobName;
	
	public AbstractProjectAction(String jobName) {
		this.jobName =jobName;
	}
	
	/**
	 * Runs inside the workspace job; true reports OK, false reports CANCEL.
	 */
	public abstract boolean performProjectAction() throws CoreException;
	
	public void run(IAction action) {
		
		// With no Ralsalor project selected yet, the action does nothing.
		if(selection!=null)
		{
			WorkspaceJob job = new WorkspaceJob(jobName){
				
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					if (performProjectAction())
					{
						return Status.OK_STATUS;
					}
					else
					{
						return Status.CANCEL_STATUS;
					}
				}
			}; 
			// Locks the whole workspace root, so this job waits for and blocks every other
			// workspace-modifying job.
			job.setRule(selection.getProject().getWorkspace().getRoot());  
			job.setPriority(Job.LONG);
			job.schedule();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection structured = (IStructuredSelection) selection;
			// The cast throws ClassCastException if the first selected element is not an IProject;
			// an empty selection gives null and is skipped.
			IProject project = (IProject) structured.getFirstElement();
			if(project!=null)
			{
				if ( PluginUtils.isRalsalorProject(project) ) 
				{
					this.selection = project;
				}
			}
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
