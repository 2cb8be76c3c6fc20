/*
 * Queries a derived-resource handler answers: environment folder, its name, application name and
 * three kind tests.
 */
package com.ralsalor.studio.plugin.resourcehandlers;

import org.eclipse.core.resources.IFolder;

public interface IEnvironmentDerivedResourceHandler {
	public boolean isShell();
	public boolean isInnerApplication();
	public boolean isNativeApplication();
	public IFolder getEnvironmentFolder();
	public String getEnvironmentFolderName();
	public String getApplicationName();
}
