package com.ralsalor.studio.plugin.popup.actions;

import com.ralsalor.studio.plugin.Activator;

import org.eclipse.core.runtime.CoreException;

/**
 * Popup action that starts the server for the selected Ralsalor project.
 */
public class ActivateProjectAction extends AbstractProjectAction{

	public ActivateProjectAction() {
		super("Start Ralsalor Server");
	}

	/**
	 * The boolean result decides whether the job reports OK or CANCEL.
	 */
	public boolean performProjectAction() throws CoreException {
		return Activator.getDefault().getEquinoxBundleManager().activateRalsalorProject(selection);
	}

}
