package com.ralsalor.studio.plugin.wizards.newskin;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.newskin.helper.SkinHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * New Skin Wizard for Ralsalor. Follows the init/add Pages/performFinish
 * "contract" for wizards. Note that the this wizard does change behavior based
 * on initial selection. For example, if a folder is selected, and it is inside
 * a Ralsalor project, the Ralsalor project context will be prefilled in the
 * wizard
 */
public class NewSkinWizard extends Wizard implements INewWizard {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(NewSkinWizard.class, RalsalorLogger.MessagesBundles.PLUGIN);

    private NewSkinPage page;
    private IStructuredSelection selection;


    @Override
    public void addPages() {
        // selection is set in init, which the workbench calls before addPages.
        page = new NewSkinPage("NewSkinPage", selection);
        page.setTitle("Ralsalor Application Skin");
        page.setDescription("Add a new skin for an application environment.");
        page.setImageDescriptor(Activator.imageDescriptorFromPlugin("/images/newSkinWizardPage.png"));
		addPage(page);
    }

	/**
	 * This method is where the magic happens; the helper used to create a skin is called here 
	 */
	@Override
    public boolean performFinish() {
		// The environment is passed by display name, the text shown in the page combo.
		IStatus status = SkinHelper.createSkin( page.getSelectedApplicationFolder(),
				 								page.getSelectedEnvironmentName(),
				 								page.getSkinName());
		
		// Warnings and info still let the wizard close; only an ERROR status keeps it open.
		if (!status.isOK()) {
			logger.error(status.getMessage(), (Exception)status.getException());
			page.setErrorMessage(status.getMessage());
		}
		return status.getSeverity() != IStatus.ERROR;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
        setWindowTitle("New Ralsalor Application Skin");
    }
}
