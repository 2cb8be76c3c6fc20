/*
 * Popup action that removes the wl_version key from the selected project's preferences under the
 * org.eclipse.core.resources node, in a background workspace job. selectionChanged records the
 * target, accepting only projects PluginUtils reports as Ralsalor projects; run schedules the job
 * and does nothing until one has been recorded.
 */
package com.ralsalor.studio.plugin.popup.actions;

import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.osgi.service.prefs.BackingStoreException;

public class DeleteProjectMarkerAction implements IObjectActionDelegate {
    
    protected IProject selection = null;
    protected String jobName;

    public DeleteProjectMarkerAction() {
        this("Delete Ralsalor Project Marker");
    }

    public DeleteProjectMarkerAction(String jobName) {
        this.jobName = jobName;
    }

    
    @Override
    public void run(IAction action) {
        if (selection != null) {
            WorkspaceJob job = new WorkspaceJob(jobName) {
                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                    // The job reads the selection field when it runs, not when scheduled, so it
                    // targets whichever project is recorded at that moment.
                    IEclipsePreferences projectNode = new ProjectScope(selection).getNode("org.eclipse.core.resources");
                    if (projectNode != null) {
                        // Removing an absent key leaves the node unchanged; flush then writes the
                        // node to its backing store.
                        projectNode.remove("wl_version");
                        try {
                            projectNode.flush();
                        } catch (BackingStoreException e) {
                            // Wrapped so the failure surfaces as the job's error status under this
                            // plugin's ID.
                            throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
                        }
                    }
                    return Status.OK_STATUS;
                }
            };
            // Locking the workspace root keeps jobs with conflicting rules on any workspace
            // resource from running alongside; getProject on a project returns itself.
            job.setRule(selection.getProject().getWorkspace().getRoot());
            job.setPriority(Job.LONG);
            job.schedule(); // start as soon as possible
        }

    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // The selection is replaced only by another Ralsalor project; otherwise the previous
        // project stays targeted.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // The first element must be an IProject, or this cast throws ClassCastException; only
            // the first of several selected items is considered.
            IProject project = (IProject) ss.getFirstElement();
            if (project != null) {
                // check the project for WL nature
                if (PluginUtils.isRalsalorProject(project)) {
                    this.selection = project;
                }
            }
        }
    }


    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

}
