/*
 * Popup action that runs the upgrader on a project chosen in the workbench selection, inside a
 * workspace job. selectionChanged keeps the last Ralsalor project seen, and run schedules the job
 * only once one exists.
 */
package com.ralsalor.studio.plugin.popup.actions;

import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.upgrader.WLUpgrader;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This action runs the upgrader on the single selected Ralsalor project, against the plugin's
 * current version.
 */
public class UpgradeProjectAction implements IObjectActionDelegate {
    
    /**
     * Null until a Ralsalor project is selected; later non-Ralsalor selections leave it unchanged.
     */
    protected IProject selection = null;
    /**
     * Shown as the job's name; the no-argument constructor supplies a default.
     */
    protected String jobName;

    public UpgradeProjectAction() {
        this("Upgrade Ralsalor Project");
    }

    public UpgradeProjectAction(String jobName) {
        this.jobName = jobName;
    }

    
    @Override
    public void run(IAction action) {
        if (selection != null) {
            WorkspaceJob job = new WorkspaceJob(jobName) {
                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                    // The upgrader takes a collection, so the single project is wrapped in a
                    // one-element list; the selection field is read when the job runs, not when
                    // scheduled.
                    Collection<IProject> projects = new ArrayList<IProject>(); 
                    projects.add(selection);
                    // The upgrader's returned status becomes the job's result, and the job's
                    // monitor is passed through unchanged.
                    return new WLUpgrader(projects, Activator.getVersion()).runInWorkspace(monitor);
                }
            };
            // Holding the workspace root rule blocks conflicting jobs on any workspace resource
            // while the upgrade runs.
            job.setRule(selection.getProject().getWorkspace().getRoot());
            job.setPriority(Job.LONG);
            job.schedule(); // start as soon as possible
        }

    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // The selection is replaced only by another Ralsalor project. The cast below assumes the
        // first element is an IProject.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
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
