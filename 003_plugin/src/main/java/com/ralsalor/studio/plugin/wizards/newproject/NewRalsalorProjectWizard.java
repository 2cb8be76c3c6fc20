/*
 * Runs a single-page wizard that creates a project. The page gathers the name and location.
 * performFinish then calls RalsalorProjectHelper synchronously, logs any failure and decides from
 * the returned status whether the wizard may close.
 */
package com.ralsalor.studio.plugin.wizards.newproject;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewRalsalorProjectWizard extends Wizard implements INewWizard {

    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(NewRalsalorProjectWizard.class, RalsalorLogger.MessagesBundles.PLUGIN);

    private NewRalsalorProjectPage page;

    public NewRalsalorProjectWizard() {
        super();
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setWindowTitle("New Ralsalor Project");
    }

    @Override
    public void addPages() {
        page = new NewRalsalorProjectPage("NewRalsalorProjectPage");
        page.setTitle("Ralsalor Project");
        page.setDescription("Create a new Ralsalor project.");
        page.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin", "/images/newProjectWizardPage.png"));
        addPage(page);

    }

    @Override
    public boolean performFinish() {
        IStatus status = Status.OK_STATUS;
        try {
            // A null location is passed when the default box is ticked, so the helper decides
            // where the project goes; otherwise the page's custom path is used.
            status = RalsalorProjectHelper.createRalsalorProject(page.getProjectHandle(), !page.isUseDefaults() ? page.getLocationPath() : null, new NullProgressMonitor());
        } catch (Exception e) {
            logger.error(e);
            // Returning false keeps the wizard open after an exception.
            return false;
        }
        if (!status.isOK()) {
            logger.error(status.getMessage(), (Exception)status.getException());
        }
        // Warnings and info statuses are logged above but still let the wizard finish; only ERROR
        // severity keeps it open.
        return status.getSeverity() != IStatus.ERROR;
    }
}
