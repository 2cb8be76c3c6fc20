/*
 * Android folder handler for native applications; it only passes its folder to
 * ApplicationEnvironmentFolderHandler and adds no behaviour of its own.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentFolderHandler;

import org.eclipse.core.resources.IFolder;

public class NativeApplicationAndroidFolderHandler extends
		ApplicationEnvironmentFolderHandler {

	public NativeApplicationAndroidFolderHandler(
			IFolder applicationEnvironmentFolder) {
		super(applicationEnvironmentFolder);
	}

}
