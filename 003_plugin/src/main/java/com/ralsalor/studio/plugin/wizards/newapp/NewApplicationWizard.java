/*
 * Creates a hybrid application from one wizard page: init keeps the workbench selection, addPages
 * builds the page around it, and performFinish reads the chosen project and application name from
 * that page and passes them to ApplicationHelper.createApplication. init must run before addPages
 * so the page receives the selection.
 */
package com.ralsalor.studio.plugin.wizards.newapp;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewApplicationWizard extends Wizard implements INewWizard {

  private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(NewApplicationWizard.class, RalsalorLogger.MessagesBundles.PLUGIN);

  private IStructuredSelection selection;
  private NewApplicationPage    page;

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;
    setWindowTitle("New Ralsalor Hybrid Application");
  }

  @Override
  public void addPages() {
    page = new NewApplicationPage("NewApplicationPage", selection);
    page.setTitle("Ralsalor Hybrid Application");
    page.setDescription("Create a new application.");
    page.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin", "/images/wizban/hybrid_application.png"));
    addPage(page);
  }

  @Override
  public boolean performFinish() {
    IStatus status = Status.OK_STATUS;
    try {
      // Both values are read from the page's widgets at finish time, and the project is looked up
      // by the name shown in the project combo.
      IProject selectedProject = page.getSelectedProject();
      String applicationName = page.getApplicationName();

      status = ApplicationHelper.createApplication(selectedProject, applicationName, new NullProgressMonitor());
    } catch (Exception e) {
      // Returning false keeps the wizard open after the exception is logged.
      logger.error(e);
      return false;
    }

    if (!status.isOK()) {
      logger.error(status.getMessage(), (Exception) status.getException());
    }

    // Only ERROR severity blocks finishing; a warning or info status is logged above but still
    // returns true and closes the wizard.
    return (status.getSeverity() != IStatus.ERROR);
  }
}
