package com.ralsalor.studio.plugin.popup.actions;

import com.ralsalor.studio.plugin.Activator;

import org.eclipse.core.runtime.CoreException;

/**
 * Popup action that stops the server for the selected Ralsalor project.
 */
public class DeactivateProjectAction extends AbstractProjectAction {

	public DeactivateProjectAction() {
		super("Stop Ralsalor Server");
	}

	/**
	 * The boolean result decides whether the job reports OK or CANCEL.
	 */
	public boolean performProjectAction() throws CoreException {
		return Activator.getDefault().getEquinoxBundleManager().deactivateRalsalorProject(selection);
	}

}
