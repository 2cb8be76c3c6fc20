/*
 * Shows a console URL for the project last picked in a selection, using a background job.
 * selectionChanged stores the first selected project, but only if PluginUtils.isRalsalorProject
 * accepts it. run reads the stored project, looks up its saved instance ID, and fetches the URL
 * off the UI thread. It then reports the result on the UI thread, as a dialog or a console
 * message.
 */
package com.ralsalor.studio.plugin.popup.actions;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.IPASUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class FetchRalsalorConsoleURLAction implements IObjectActionDelegate{
	/**
	 * Last accepted project. It is null until one is accepted, and it keeps its old value when a
	 * later selection is rejected or is not structured.
	 */
	private IProject selection = null;
	private static final RalsalorConsoleLogger LOGGER = new RalsalorConsoleLogger(FetchRalsalorConsoleURLAction.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	public FetchRalsalorConsoleURLAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// The console comes forward first so that the info messages written below can be seen.
		LOGGER.bringToFront();
		if(selection != null){
			final String projectName = selection.getName();
			final String vapInstanceID = IPASUtils.getRalsalorVAPInstanceFromStore(projectName);
			
			// A null or whitespace-only ID counts as no deployment, which leads to the deploy hint
			// in the else branch.
			if(vapInstanceID != null && vapInstanceID.trim().length() > 0){
				// The URL fetch runs in a Job so the UI thread never waits on it.
				Job job = new Job("Fetching Ralsalor Console URL"){

					@Override
					protected IStatus run(IProgressMonitor monitor){
						final String ralsalorConsoleURL = IPASUtils.fetchRalsalorConsoleURL(vapInstanceID);
						
						// asyncExec lets the job return without waiting for the dialog or log
						// output.
						Display.getDefault().asyncExec(new Runnable(){
							public void run() { 
								// There are three outcomes: null gives the deploy hint, a string
								// with the expected prefix is shown whole in a dialog, and any
								// other string is reported as the instance's state.
								if(ralsalorConsoleURL == null){
									LOGGER.info("Please run \"Deploy project to IPAS\" from Run AS -> Deploy project to IPAS");
								}else if(ralsalorConsoleURL.startsWith("Ralsalor Console URL is:")){
									IPASUtils.showMessageDialog("Ralsalor Console URL", ralsalorConsoleURL);
								}else{
									LOGGER.info("Cannot get console URL, because the virtual instance " + vapInstanceID + " is " + ralsalorConsoleURL);
								}
							}
						});
						
						// Cancellation is checked only after the fetch has returned, so the fetch
						// itself is not interrupted.
						if (monitor.isCanceled()){
							return Status.CANCEL_STATUS;
						}
						return Status.OK_STATUS;
					}

				};
				job.schedule();
			}else{
				LOGGER.info("There is no Ralsalor console URL on IPAS for project:" +  projectName);
				LOGGER.info("Please run \"Deploy project to IPAS\" from Run AS -> Deploy project to IPAS");
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection){
			IStructuredSelection structured = (IStructuredSelection)selection;
			// Only the first element of a multi-selection is used, and it is cast directly to
			// IProject.
			IProject project = (IProject)structured.getFirstElement();
			if (project != null){
				if (PluginUtils.isRalsalorProject(project)){
					this.selection = project;
					// A delete listener is registered for each accepted project, including when
					// the same project is selected again.
					IPASUtils.addProjectDeleteListener(this.selection);
				}
			}
		}
	}


}
