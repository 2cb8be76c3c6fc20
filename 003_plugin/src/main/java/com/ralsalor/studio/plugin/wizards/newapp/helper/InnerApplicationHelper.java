/*
 * Creates an inner application inside a project and checks the shell archive path it will
 * reference. createInnerApplication creates the application folder, writes the descriptor, web
 * files, images and legal files, registers common as a web root if needed, and opens the
 * descriptor in an editor. It turns any exception into an ERROR status. validateShellComponent
 * works on the path alone and returns the most severe problem it finds.
 */
package com.ralsalor.studio.plugin.wizards.newapp.helper;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.xml.jaxb.SyncedJAXBObject;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.WebProjectHelper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InnerApplicationHelper extends ApplicationHelper {
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InnerApplicationHelper.class, RalsalorLogger.MessagesBundles.PLUGIN);
	public static IStatus createInnerApplication(IProject project, String applicationName, String shellComponentPath, IProgressMonitor monitor) {
		try{
			// Each step needs the previous one: files go into the folder just created, and the
			// descriptor must exist before it is opened.
			final IFolder applicationFolder = createApplicationFolder(project, applicationName);
			createApplicationFiles(applicationFolder, applicationName, shellComponentPath);			
			WebProjectHelper.createWebRootIfNeeded(project, applicationFolder.getProjectRelativePath().append("common"));
			openFileInEditor(applicationFolder.getFile("application-descriptor.xml"), "com.ibm.ralsalor.application.descriptor.editor");
		}
		catch(Exception e){
			// A failure at any step is reported as an ERROR status, and files written before it
			// are left in place.
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", e.getLocalizedMessage(), e);
		}

		return Status.OK_STATUS; 
	}
	/**
	 * An empty path gives ERROR and skips the other checks. A path to no existing file gives
	 * WARNING, and a name not ending in .wlshell then raises the result to ERROR. For example, a
	 * missing "a.zip" ends as ERROR "must be shell archive", while a missing "a.wlshell" stays
	 * WARNING.
	 */
	public static IStatus validateShellComponent(String shellComponentArchive){
		IStatus worstStatus = Status.OK_STATUS;
		if(shellComponentArchive.isEmpty()){
			IStatus tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Shell component with specified name does not exist, application build might fail.");
			worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus: worstStatus;	
		}
		if(worstStatus.getSeverity() != IStatus.ERROR){
			File shellArchive = new File(shellComponentArchive);
			if(!shellArchive.exists()){
				IStatus tempStatus = new Status(IStatus.WARNING, "com.ralsalor.studio.plugin", "Shell component with specified name does not exist, application build might fail.");
				worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus: worstStatus;	
			}
		}
		if(worstStatus.getSeverity() != IStatus.ERROR){
			if(!shellComponentArchive.endsWith(".wlshell")){
				IStatus tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Shell component must be shell archive.");
				worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus: worstStatus;	
			}
		}
		return worstStatus;
	}
	
	protected static void createApplicationDescriptorFile(IFolder applicationFolder, String applicationName,  String shellComponentArchive) throws Exception{
		createApplicationDescriptorFile(applicationFolder, applicationName);
		// Runs after the base descriptor is written, because the update reads the descriptor back
		// from the folder and rewrites it with a shell element holding the archive path.
		updateApplicationDescriptorToShellArchive(applicationFolder, shellComponentArchive);

	}

	protected static void createApplicationFiles(IFolder applicationFolder, String applicationName, String shellComponentPath) throws Exception{
		// The common folder is created first because the HTML, CSS, JS and image files go into it;
		// the descriptor and the legal folder go directly into the application folder.
		IFolder commonFolder = PluginUtils.createFolder(applicationFolder, "common");
		createApplicationDescriptorFile(applicationFolder, applicationName, shellComponentPath);
		createApplicationMainHTMLFile(commonFolder, applicationName);
		createCSSFolder(commonFolder, applicationName);
		createJSFolder(commonFolder, applicationName);
		createImagesFolder(commonFolder);
		createLegalFolder(applicationFolder);	
	}
	
	protected static void updateApplicationDescriptorToShellArchive(IFolder applicationFolder,  String shellComponentArchive){
		try{
			SyncedJAXBObject<AppDescriptor> sync = PluginUtils.getSyncedApplicationDescriptor(applicationFolder);
			AppDescriptor applicationDescriptor = sync.getModel(); 
			AppDescriptor.Shell shell = new AppDescriptor.Shell();
			shell.setArchive(shellComponentArchive);
			applicationDescriptor.setShell(shell);
			PluginUtils.writeApplicationDescriptor(applicationFolder, sync.getUpdatedXml(), true);
		}
		catch(final Exception e){
			// Errors here are only logged, so createInnerApplication still returns OK when the
			// shell entry could not be written.
			logger.error("Failed updating application-descriptor.xml file.",e);

		}
	}
}
