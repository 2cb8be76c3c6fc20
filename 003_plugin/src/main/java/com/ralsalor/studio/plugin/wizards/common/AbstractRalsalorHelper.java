package com.ralsalor.studio.plugin.wizards.common;

import com.ralsalor.studio.plugin.utils.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Static helpers shared by the Ralsalor wizards; nothing here keeps instance state.
 */
public class AbstractRalsalorHelper {

	/** 
	 * Open the specified file in the editor with the specified id.
	 * 
	 * The actual internal open is done in the UI thread. This method
	 * can therefore be called safely by non-UI threads.
	 */
	public static void openFileInEditor( final IFile file, final String editorId ) {
		
		// Make sure to open the file in UI thread because this call might have been done by non-UI thread.
		if ( Display.getDefault().getThread() == Thread.currentThread() ) {
			doOpenFileInEditor(file, editorId);
		}
		else {
			// asyncExec returns at once, so a non-UI caller continues before the editor has
			// opened.
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					doOpenFileInEditor(file, editorId);
				}
				
			});
		}
	}

	/**
	 * 
	 * @param file Never <code>null</code>.
	 * @param editorId Never <code>null</code>.
	 */
	private static void doOpenFileInEditor( IFile file, String editorId ) {

		// Only PartInitException is caught; any other runtime failure from the workbench reaches
		// the caller or the UI thread.
		try {

			IWorkbench workbench = PlatformUI.getWorkbench();

			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (null == window) {
				// If window is null lets just take the first window for now.
				if (workbench.getWorkbenchWindowCount() > 0) {
					// With no active window the first open window is used; if there are none,
					// window stays null and the getActivePage call below throws.
					window = workbench.getWorkbenchWindows()[0];
				}
			}
			IWorkbenchPage activePage = window.getActivePage();
			if (null != activePage) {
				// The editor is opened before the file is revealed, so the new editor takes focus
				// and the navigator selection follows it.
				IDE.openEditor(activePage, file, editorId, true);
				BasicNewResourceWizard.selectAndReveal(file, window);
			}

		} catch (PartInitException e) {
			Logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Validates the project selection for invalid input.  The only possible failure here is that the project name was blank.  
	 * 
	 * If the projectName selection is valid then the status OK is returned.  If not then the actual status of failure 
	 * is returned so that it can be displayed if necessary.
	 * 
	 * @param projectName The name of the project.
	 * @return Project name validation status (never <code>null</code>).
	 */
	public static IStatus validateProjectSelection(String projectName) {
		
		// Starting from OK means the method returns OK whenever no check raises the severity.
		IStatus finalStatus = Status.OK_STATUS;
		
		// Validate the project is selected.  
		if (projectName.isEmpty()) {
			IStatus status = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Project name must be selected.");
			// Keeping only a higher severity lets more checks be added later without a milder
			// result hiding an error.
			if (status.getSeverity() > finalStatus.getSeverity()) {
				finalStatus = status;
			}
		}
		
		return finalStatus;
		
	}
	

}
