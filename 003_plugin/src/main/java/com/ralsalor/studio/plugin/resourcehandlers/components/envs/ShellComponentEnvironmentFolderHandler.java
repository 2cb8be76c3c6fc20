/*
 * Wraps a single folder and reports its name as the environment name, with no other state, lookup
 * or validation.
 */
package com.ralsalor.studio.plugin.resourcehandlers.components.envs;

import org.eclipse.core.resources.IFolder;

public class ShellComponentEnvironmentFolderHandler {

	private IFolder shellComponentEnvironmentFolder;
	
	public ShellComponentEnvironmentFolderHandler(IFolder shellComponentEnvironmentFolder){
		this.shellComponentEnvironmentFolder = shellComponentEnvironmentFolder;
	}
	
	public IFolder getFolder(){
		return shellComponentEnvironmentFolder;
	}
	
	/**
	 * Calls getName on each request; nothing is cached.
	 */
	public String getEnvironmentName(){
		return shellComponentEnvironmentFolder.getName();
	}
}
