package com.ralsalor.studio.plugin.resourcehandlers.apps;

import com.ralsalor.studio.plugin.resourcehandlers.IFolderHandler;

import org.eclipse.core.resources.IFolder;

/**
 * Handler for a plain application folder; it is neither a shell nor an inner application, and
 * subclasses can change the inner flag.
 */
public class ApplicationFolderHandler implements IFolderHandler {

	// Folder in app folder with legal notice
	public static final String LEGAL_FOLDER_NAME = "legal";
	// Suffix for main html file 
	public static final String APPLICATION_MAIN_HTML_FILE_SUFFIX = ".html";
	// Suffix for all css files in css folder
	public static final String APPLICATION_CSS_FILE_SUFFIX = ".css";
	// Suffix for all js files in js folder 
	public static final String APPLICATION_JS_FILE_SUFFIX = ".js";
	// CSS Reset file
	public static final String APPLICATION_RESET_CSS_FILE_NAME = "reset.css";
	// Translation file in js folder
	public static final String APPLICATION_JS_MESSAGES_FILE_NAME = "messages.js";
	// Auth js file name
	public static final String APPLICATION_JS_AUTH_FILE_NAME = "auth.js";
	// Init options js file name
	public static final String APPLICATION_INIT_OPTIONS_FILE_NAME = "initOptions.js";

	
	/**
	 * Every name this handler reports comes from this folder.
	 */
	private final IFolder applicationFolder;
	
	/**
	 * Creates an application folder handler to 
	 * handle all action related to this specific application
	 * @param applicationFolder
	 */
	public ApplicationFolderHandler(IFolder applicationFolder) {
		this.applicationFolder = applicationFolder;
	}

	@Override
	public IFolder getFolder() {
		return applicationFolder;
	}
	
	@Override
	public String getName() {
		return applicationFolder.getName();
	}
	
	@Override
	public boolean isShell() {
		return false;
	}

	@Override
	public boolean isInnerApplication() {
		return false;
	}
}
