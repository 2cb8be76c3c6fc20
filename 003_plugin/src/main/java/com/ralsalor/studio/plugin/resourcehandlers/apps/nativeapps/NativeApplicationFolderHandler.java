/*
 * Handles native application folders like ordinary application folders, except that
 * isInnerApplication reports true while isShell stays false.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps;

import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;

import org.eclipse.core.resources.IFolder;

public class NativeApplicationFolderHandler extends ApplicationFolderHandler {

	public NativeApplicationFolderHandler(IFolder applicationFolder) {
		super(applicationFolder);
	}
	
	@Override
	public boolean isInnerApplication() {
		return true;
	}

}
