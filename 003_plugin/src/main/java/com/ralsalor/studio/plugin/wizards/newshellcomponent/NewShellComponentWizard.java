/*
 * Wizard that creates a shell component from a single page. init stores the workbench selection
 * and sets the window title, and addPages hands that selection to the NewShellComponentPage it
 * builds. performFinish reads the project and the trimmed name from the page and passes them to
 * ShellComponentHelper.createShellComponent. init must run before addPages, or the page receives a
 * null selection.
 */
package com.ralsalor.studio.plugin.wizards.newshellcomponent;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.newshellcomponent.helper.ShellComponentHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewShellComponentWizard extends Wizard implements INewWizard {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(NewShellComponentWizard.class, RalsalorLogger.MessagesBundles.PLUGIN);
	private IStructuredSelection selection;
	private NewShellComponentPage page;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		setWindowTitle("New Ralsalor Shell component");
	}

	@Override
	public void addPages() {
		page = new NewShellComponentPage("NewShellComponentPage", selection);
		page.setTitle("Ralsalor Shell component");
		page.setDescription("Create a new shell component.");
		page.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin", "/images/wizban/shell_component.png"));
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		IStatus status = Status.OK_STATUS;
		// An exception keeps the wizard open. A non-OK status is logged, but only ERROR severity
		// blocks finishing, so a warning still lets the wizard close.
		try {
			status = ShellComponentHelper.createShellComponent(page.getSelectedProject(), page.getShellComponentName(), new NullProgressMonitor());
		} catch (Exception e) {
			return false;
		}
		if (!status.isOK()){
			logger.error(status.getMessage(), (Exception)status.getException());
		}
		return status.getSeverity() != IStatus.ERROR;
	}

}
