/*
 * Opens the signing-key wizard for the application folder that contains the selected Android
 * environment folder. selectionChanged caches the latest selection, and run reads its first
 * element. run therefore expects a StructuredSelection whose first element is an
 * ApplicationAndroidEnvironmentFolderHandler.
 */
package com.ralsalor.studio.plugin.wizards.androidsigningkey;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationAndroidEnvironmentFolderHandler;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;

public class AndroidSigningKeyActionDelegate implements IActionDelegate {

	private ISelection selection; 

	@Override
	public void run(IAction action) {
		
		ApplicationAndroidEnvironmentFolderHandler folderHandler = 
				(ApplicationAndroidEnvironmentFolderHandler) ((StructuredSelection) selection).getFirstElement();
		// The parent of the environment folder is the application folder; the cast assumes that
		// parent is a folder, not a project.
		IFolder folder = (IFolder) folderHandler.getFolder().getParent();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		try {
			// The constructor throws IllegalAccessException when the descriptor cannot be loaded,
			// so no dialog opens then.
			AndroidSigningKeyWizard wizard = new AndroidSigningKeyWizard(folder);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.setHelpAvailable(false);
			dialog.open();
		} catch (IllegalAccessException e) {
			// For a folder named app on a Unix-like system, the title reads "Problem with
			// app/application-descriptor.xml".
			MessageDialog.openError(shell, 
					MessageFormat.format("Problem with {0}{1}{2}", folder.getName(), File.separator, "application-descriptor.xml"), 
					e.getMessage());
		}
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
}
