/*
 * Folder handler for an inner application, differing from its parent only by a method that answers
 * true.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner;

import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;

import org.eclipse.core.resources.IFolder;

public class InnerApplicationFolderHandler extends ApplicationFolderHandler {

	public InnerApplicationFolderHandler(IFolder applicationFolder) {
		super(applicationFolder);
	}

	/**
	 * Gives true for every instance, without looking at the folder.
	 */
	public boolean isInnerApplication() {
		return true;
	}
}
