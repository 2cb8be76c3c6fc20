/*
 * Methods a folder handler offers: its folder, its name and two kind tests.
 */
package com.ralsalor.studio.plugin.resourcehandlers;

import org.eclipse.core.resources.IFolder;

public interface IFolderHandler {
	public IFolder getFolder();
	public String getName();
	public boolean isShell();
	public boolean isInnerApplication();
}
