/*
 * Creates an inner application through a single wizard page: init stores the workbench selection,
 * addPages hands it to the page, and performFinish collects the project, application name and
 * shell component path from that page and passes them to
 * InnerApplicationHelper.createInnerApplication. Because the page is built from the stored
 * selection, init has to run before addPages.
 */
package com.ralsalor.studio.plugin.wizards.newapp;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.newapp.helper.InnerApplicationHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewInnerApplicationWizard extends Wizard implements INewWizard {

	  private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(NewInnerApplicationWizard.class, RalsalorLogger.MessagesBundles.PLUGIN);

	  private IStructuredSelection                selection;
	  private NewInnerApplicationPage             page;

	  @Override
	  public void init(IWorkbench workbench, IStructuredSelection selection) {
	    this.selection = selection;
	    setWindowTitle("New Ralsalor Inner Application");
	  }

	  @Override
	  public void addPages() {
	    page = new NewInnerApplicationPage("NewInnerApplicationPage", selection);
	    page.setTitle("Ralsalor Inner Application");
	    page.setDescription("Create a new inner application.");
	    page.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin", "/images/wizban/inner_application.png"));
	    addPage(page);
	  }

	  @Override
	  public boolean performFinish() {
	    IStatus status = Status.OK_STATUS;
	    try {
	      IProject selectedProject = page.getSelectedProject();
	      String applicationName = page.getApplicationName();
	      // The shell component path is the one input this wizard adds over the hybrid application
	      // wizard, and it goes to the helper as read from the page.
	      String shellComponentPath = page.getShellComponentPath();

	      // No progress is shown because a NullProgressMonitor is passed.
	      status = InnerApplicationHelper.createInnerApplication(selectedProject, applicationName, shellComponentPath, new NullProgressMonitor());
	    } catch (Exception e) {
	      logger.error(e);
	      return false;
	    }

	    if (!status.isOK()) {
	      logger.error(status.getMessage(), (Exception) status.getException());
	    }

	    // A non-OK status below ERROR severity is logged above, yet still returns true so the
	    // wizard closes.
	    return (status.getSeverity() != IStatus.ERROR);
	  }
}
