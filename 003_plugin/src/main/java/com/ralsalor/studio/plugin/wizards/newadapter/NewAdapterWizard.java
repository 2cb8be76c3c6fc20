/*
 * Runs a single-page Eclipse new-adapter wizard. init must store the workbench selection before
 * addPages builds the page from it. performFinish reads every field from the page and passes them
 * to NewAdapterHelper.createAdapter. Failures are logged, and the wizard stays open only on an
 * exception or an ERROR status.
 */
package com.ralsalor.studio.plugin.wizards.newadapter;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.newadapter.helper.NewAdapterHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard to create a Ralsalor adapter
 */
public class NewAdapterWizard extends Wizard implements INewWizard {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(NewAdapterWizard.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	/**
	 * Stays null until init runs, and the page is given whatever value it holds when addPages
	 * runs.
	 */
	private IStructuredSelection selection;
	private NewAdapterPage page;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		setWindowTitle("New Ralsalor Adapter");
	}

	public void addPages() {
		page = new NewAdapterPage("NewAdapterPage", selection);
		page.setTitle("Ralsalor Adapter");
		page.setDescription("Create a new adapter.");
		page.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin", "/images/newAdapterWizardPage.png"));
		addPage(page);
	}

	public boolean performFinish() {
		IStatus status = Status.OK_STATUS;
		
		try {
			IProject selectedProject = page.getSelectedProject();
			String adapterName = page.getAdapterName();
			// This is the enum whose name matches the combo text, with " Offline" appended when
			// the offline box is checked.
			AdapterType adapterType = page.getAdapterType();
			// These names are empty unless the offline box is checked, because the page clears
			// them when it is unchecked.
			String getProcedureName = page.getGetProcedureName();
			String addProcedureName = page.getAddProcedureName();
			String updateProcedureName = page.getUpdateProcedureName();
			String deleteProcedureName = page.getDeleteProcedureName();
			
			// Creation runs inside this call, and the progress monitor reports nothing.
			status = NewAdapterHelper.createAdapter(selectedProject, adapterName, adapterType,
					getProcedureName, addProcedureName, updateProcedureName, deleteProcedureName,
					new NullProgressMonitor());
		} catch (Exception e) {
			// Returning false keeps the wizard open.
			logger.error(e);
			return false;
		}
		
		// WARNING and INFO statuses are logged here as errors but still let the wizard close.
		if (!status.isOK()) {
			logger.error(status.getMessage(), (Exception)status.getException());
		}
		
		// the wizard can be closed unless the status is ERROR
		return (status.getSeverity() != IStatus.ERROR);
	}
}
