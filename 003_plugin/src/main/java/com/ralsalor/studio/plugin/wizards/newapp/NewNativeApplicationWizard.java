/*
 * Eclipse new-wizard that collects a project, an application name and an environment on one page
 * and passes them to NativeApplicationHelper to generate a native application. The workbench calls
 * init first, which stores the selection. addPages then builds the page from that selection, and
 * performFinish reads the page's values back, so page stays null until addPages has run.
 */
package com.ralsalor.studio.plugin.wizards.newapp;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.newapp.helper.NativeApplicationHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewNativeApplicationWizard extends Wizard implements INewWizard {
	private static final RalsalorConsoleLogger logger = 
			new RalsalorConsoleLogger(NewNativeApplicationWizard.class, RalsalorLogger.MessagesBundles.PLUGIN);
	/**
	 * Kept from init only so that addPages can hand it to the page.
	 */
	private IStructuredSelection selection;
	private NewNativeApplicationPage page;
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.setWindowTitle("New Ralsalor Native API");
	}
	
	@Override
	public void addPages() {
		page = new NewNativeApplicationPage("NewNativeAPIPage", selection);
		page.setTitle("Ralsalor Native API");
		page.setDescription("Create a new native API.");
		page.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin", "/images/wizban/inner_application.png"));
		this.addPage(page);
	}
	
	@Override
	public boolean performFinish() {
		IStatus status = Status.OK_STATUS;

		try{
			//Getting the selected project from the wizard and creating the wlnative project inside the selected project root folder 
			IProject selectedProject = page.getSelectedProject();
			String applicationName = page.getApplicationName();
			String environment = page.getSelectedEnvironment();
			status = NativeApplicationHelper.createNativeApplication(selectedProject, applicationName, environment, new NullProgressMonitor());
		}
		catch(Exception e){
			// Returning false from performFinish keeps the wizard open after an exception from the
			// page or the helper.
			logger.error(e);
			return false;
		}
		
		// Warning and info statuses are logged here but still let the wizard finish; only an ERROR
		// severity makes the final check return false.
		if (!status.isOK()){
			logger.error(status.getMessage(), (Exception)status.getException());
		}
		
		return status.getSeverity() != IStatus.ERROR;
	}
}
