/*
 * Inner-application Android environment folder handler; it builds on the Android folder handler
 * and only passes the folder through to it.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationAndroidEnvironmentFolderHandler;

import org.eclipse.core.resources.IFolder;

public class InnerApplicationAndroidEnvironmentFolderHandler extends ApplicationAndroidEnvironmentFolderHandler{
	public InnerApplicationAndroidEnvironmentFolderHandler(IFolder applicationEnvironmentFolder) {
		super(applicationEnvironmentFolder);
	}
}
