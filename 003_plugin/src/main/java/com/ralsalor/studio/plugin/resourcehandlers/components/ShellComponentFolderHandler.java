/*
 * Adapts one shell component folder to IFolderHandler. It returns the wrapped folder and its name
 * unchanged, and its fixed flags make callers treat it as a shell, not an inner application.
 */
package com.ralsalor.studio.plugin.resourcehandlers.components;

import com.ralsalor.studio.plugin.resourcehandlers.IFolderHandler;

import org.eclipse.core.resources.IFolder;

/**
 * {@link IFolderHandler} for a shell component
 *
 * 
 */
public class ShellComponentFolderHandler implements IFolderHandler {

	private final IFolder shellComponentFolder;
	
	public ShellComponentFolderHandler(IFolder shellComponentFolder){
		this.shellComponentFolder = shellComponentFolder;
	}
	
	@Override
	public IFolder getFolder() {
		return shellComponentFolder;
	}

	@Override
	public String getName() {
		return shellComponentFolder.getName();
	}
	
	@Override
	public boolean isShell() {
		return true;
	}
	
	@Override
	public boolean isInnerApplication() {
		return false;
	}
}
