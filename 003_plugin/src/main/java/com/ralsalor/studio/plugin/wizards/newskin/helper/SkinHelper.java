/*
 * Backs a new-skin wizard with two static entry points: validateSkinName checks a proposed name
 * and createSkin builds it. Validation runs its checks in order and returns the first failure as
 * an ERROR status. Its last check looks for an existing folder in the application folder. Creation
 * resolves the application handler and environment, hands both to InternalSkinHelper, refreshes
 * the project, and turns any exception into an ERROR status.
 */
package com.ralsalor.studio.plugin.wizards.newskin.helper;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentUtils;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorHelper;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;
import com.ralsalor.studio.plugin.wizards.newskin.InternalSkinHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SkinHelper extends AbstractRalsalorHelper {

	
	public static IStatus createSkin(IFolder applicationFolder, String environmentName, String skinName) {
		IStatus result = Status.OK_STATUS;
		
		try {
			
			// The cast expects the folder to resolve to an application handler; any other handler
			// type throws ClassCastException, which the catch below reports.
			ApplicationFolderHandler selectedApplication = (ApplicationFolderHandler) EnvironmentHelper.getFolderHandlerFromFolder(applicationFolder, false);
			Environment selectedEnvironment = EnvironmentUtils.getEnvironmentByDisplayName(environmentName);
			
			InternalSkinHelper.createNewSkin(selectedApplication, selectedEnvironment, skinName);
			
			// Refreshing the whole project tree lets the workspace see what the skin builder
			// created.
			applicationFolder.getProject().refreshLocal(IProject.DEPTH_INFINITE, null);
		} catch (Exception e) {
			result = new Status(IStatus.ERROR , "com.ralsalor.studio.plugin", "Fatal error while creating skin.", e);
		} finally {
			// Runs on success and failure alike, so the console logger is closed after every
			// attempt.
			RalsalorConsoleLogger.close();
		}
		
		return result;
	}
	
	public static IStatus validateSkinName(IFolder applicationFolder, String environmentId, String skinName) {
		IStatus result = Status.OK_STATUS;
		// With no folder or environment selected, every name is accepted as OK.
		if(applicationFolder != null && environmentId != null){
			if(!skinName.startsWith(environmentId+".")){
				result = new Status(IStatus.ERROR , "com.ralsalor.studio.plugin", "A skin name must begin with the selected environment name followed by a dot.");
			} else if (skinName.substring(skinName.indexOf(".")+1).isEmpty()) { 
				result = new Status(IStatus.ERROR , "com.ralsalor.studio.plugin", "Please add a skin name suffix.");
			}else {
				// "*" lets an empty string match, but the prefix checks above rule that out.
				Pattern p = Pattern.compile("[0-9a-zA-Z_\\.]*");
				Matcher matcher = p.matcher(skinName);
				if(!matcher.matches()){
					result = new Status(IStatus.ERROR , "com.ralsalor.studio.plugin", "A skin name may only contain the following: English letters, numbers and the underscore ('_') and dot ('.') characters.");
				} else if(!isSkinNameUnique(applicationFolder, skinName)){
					result = new Status(IStatus.ERROR , "com.ralsalor.studio.plugin", "The skin name already exists.");
				}
			}
		}
		return result;
	}
	
	protected static boolean isSkinNameUnique(IFolder applicationFolder, String skinName) {
		// A name is taken when a folder with exactly that name sits directly in the application
		// folder; for example, "web.dark" checks for applicationFolder/web.dark.
		IFolder skinFolder = applicationFolder.getFolder(skinName);
		if(skinFolder.exists()) {
			return false;
		}
		return true;
	}

}
