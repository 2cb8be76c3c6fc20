/*
 * An Eclipse new-wizard with a single page. init stores the workbench selection, and addPages
 * builds the page from it, so init must run first. performFinish passes the page's chosen
 * application folder and environment names to EnvironmentHelper.createEnvironments in one call.
 */
package com.ralsalor.studio.plugin.wizards.newenvironment;

import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard that provides the ability to create application environments.
 */
public class NewEnvironmentWizard extends Wizard implements INewWizard {

	/**
	 * Created in addPages, so performFinish relies on addPages having run before it.
	 */
	private NewEnvironmentPage page;
	private IStructuredSelection selection;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;

		setWindowTitle("New Ralsalor Environment");
	}

	@Override
	public void addPages() {
		page = new NewEnvironmentPage("NewEnvironmentPage", selection);
		page.setTitle("Ralsalor Environment");
		page.setDescription("Create application folders for new environments.");
		page.setImageDescriptor(Activator.imageDescriptorFromPlugin("/images/newEnvironmentWizardPage.png"));

		addPage(page);
	}

	@Override
	public boolean performFinish() {

		// create an new environment for each of the selected environments
		IStatus status = EnvironmentHelper.createEnvironments(page.getSelectedApplicationFolder(), page.getSelectedEnvironmentNames());

		//If one of the environments was not created
		if (status.getSeverity() == IStatus.ERROR) {
			// Returning false keeps the wizard open, so this message stays visible on the page and
			// the user can change the choices and retry.
			page.setErrorMessage(status.getMessage());
			return false;
		}

		// Only ERROR severity blocks finishing; a status with a warning or info severity still
		// lets the wizard close.
		return true;
	}
}
