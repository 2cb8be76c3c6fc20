/*
 * Creates a new application inside a Ralsalor project and checks a proposed application name.
 * createApplication makes apps/<name> in the project and fills it from template content and
 * bundled resources through the protected create methods. It then prepares the web root for the
 * common subfolder and opens the descriptor in an editor. validateApplicationName runs a chain of
 * checks that stop at the first error, including a clash with an existing folder. Every method is
 * static and no state is held.
 */
package com.ralsalor.studio.plugin.wizards.newapp.helper;

import com.ralsalor.common.constants.Constants;
import com.ralsalor.studio.plugin.utils.IdentifierValidity;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorHelper;
import com.ralsalor.studio.plugin.wizards.common.WebProjectHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ApplicationHelper extends AbstractRalsalorHelper {

	/**
	 * Editor id passed to openFileInEditor when the new application-descriptor.xml is opened.
	 */
	protected static final String APPLICATION_EDITOR_ID = "com.ibm.ralsalor.application.descriptor.editor";
	
	public static IStatus createApplication(IProject project, String applicationName, IProgressMonitor monitor) {
		
		// Any exception from these steps, such as a file that already exists, becomes an ERROR
		// status carrying its message instead of propagating. Resources created before the failure
		// are left in place.
		try {
			IFolder applicationFolder = createApplicationFolder(project, applicationName);
			createApplicationFiles(applicationFolder, applicationName);
			// Passes the project-relative path apps/<name>/common, the folder that holds the
			// generated HTML, css, js and images.
			WebProjectHelper.createWebRootIfNeeded(project, applicationFolder.getProjectRelativePath().append("common"));
			// Runs last, after createApplicationFiles has written the descriptor file it opens.
			openFileInEditor(applicationFolder.getFile("application-descriptor.xml"), APPLICATION_EDITOR_ID);
		} catch (Exception e) {
			return new Status(Status.ERROR, "com.ralsalor.studio.plugin", e.getLocalizedMessage(), e);
		}
		
		return Status.OK_STATUS;
	}
	
	public static IStatus validateApplicationName(IProject project, String applicationName) {
		
		IStatus worstStatus = Status.OK_STATUS;
		// A null name is treated like a blank one, so both null and "   " end with the "must be
		// specified" error.
		String realApplicationName = (applicationName != null) ? applicationName.trim() : "";
		
		if (realApplicationName.isEmpty()) {
			Status tempStatus = new Status(Status.ERROR, "com.ralsalor.studio.plugin", "Application name must be specified");
			// worstStatus keeps whichever status has the higher severity, and each later check is
			// skipped once it holds an ERROR.
			worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
		}
		
		if (worstStatus.getSeverity() != Status.ERROR) {
			IdentifierValidity validity = PluginUtils.isValidIdentifier(realApplicationName);
			if (!validity.isSuccess()) {		
				Status tempStatus = new Status(Status.ERROR, "com.ralsalor.studio.plugin", "Application name is not valid: " + validity.getMessage());
				worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
			} 
		}
		
		if (worstStatus.getSeverity() != Status.ERROR) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// The workspace name check can return a non-OK status below ERROR, such as a warning.
			// In that case the following checks still run and may replace it with an error.
			IStatus applicationNameStatus = workspace.validateName(realApplicationName, IResource.FILE | IResource.FOLDER);
			if (!applicationNameStatus.isOK()) {
				worstStatus = (applicationNameStatus.getSeverity() > worstStatus.getSeverity()) ? applicationNameStatus : worstStatus;
			}
		}
		
		if ((worstStatus.getSeverity() != Status.ERROR) && (project != null)) {
			IFolder applicationFolder = PluginUtils.getApplicationFolder(project, realApplicationName);
			// Checks both the workspace resource and the file system, so a folder that exists on
			// disk but is not yet known to the workspace also counts as taken. This check is
			// skipped when project is null.
			if (applicationFolder.exists() || applicationFolder.getLocation().toFile().exists()) {
				Status tempStatus = new Status(Status.ERROR, "com.ralsalor.studio.plugin", "Application already exists.");
				worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
			}
		}
		
		if (worstStatus.getSeverity() != Status.ERROR) {
			// Lower-cased before the lookup, so "MyApp" is checked as "myapp".
			if (Constants.ILLEGAL_APPLICATION_NAMES.contains(realApplicationName.toLowerCase())) {
				Status tempStatus = new Status(Status.ERROR, "com.ralsalor.studio.plugin", "The name '" + realApplicationName + "' is a reserved Ralsalor keyword.");
				worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
			}			
		}
		return worstStatus;
	}

	protected static void createApplicationCSSFile(
		IFolder cssFolder,
		String applicationName) throws Exception {
		
		String fileContent = ApplicationTemplateFilesManager.getApplicationCSSFileContent(applicationName);
		
		IFile file = cssFolder.getFile(applicationName + ".css");
		// IFile.create fails if the file already exists. The true flag forces creation even when
		// the workspace and the file system are out of sync.
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
		// Only this generated file gets an explicit UTF-8 charset; the other template files are
		// written as UTF-8 bytes without setting one.
		file.setCharset("UTF-8", null);
	}
	
	protected static void createApplicationDescriptorFile(
		IFolder applicationFolder,
		String applicationName) throws Exception {
		
		String fileContent = ApplicationTemplateFilesManager.getApplicationDescriptorFileContent(applicationName);
		
		IFile file = applicationFolder.getFile("application-descriptor.xml");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
	}

	protected static void createApplicationFiles(
			IFolder applicationFolder,
			String applicationName) throws Exception {
		
		// common is created first because the HTML, css, js and images outputs all go inside it.
		// The descriptor and the legal folder stay at the top level of the application folder.
		IFolder commonFolder = PluginUtils.createFolder(applicationFolder, "common");
		
		createApplicationDescriptorFile(applicationFolder, applicationName);
		createApplicationMainHTMLFile(commonFolder, applicationName);
		createCSSFolder(commonFolder, applicationName);
		createJSFolder(commonFolder, applicationName);
		createImagesFolder(commonFolder);
		createLegalFolder(applicationFolder);
	}
	
	protected static IFolder createApplicationFolder(IProject selectedProject, String applicationName) throws CoreException {
		// Application folders live under the project's apps folder, e.g. project/apps/shop for the
		// name shop.
		IFolder appsFolder = selectedProject.getFolder("apps");
		return PluginUtils.createFolder(appsFolder, applicationName);
	}

	protected static void createApplicationInitOptionsFile(
		IFolder jsFolder,
		String applicationName) throws Exception {
		
		String fileContent = ApplicationTemplateFilesManager.getApplicationInitOptionsContent(applicationName);
		
		IFile file = jsFolder.getFile("initOptions.js");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
	}
	
	protected static void createApplicationJSFile(
			IFolder jsFolder,
			String applicationName) throws Exception {
			
			String fileContent = ApplicationTemplateFilesManager.getApplicationJSFileContent(applicationName);
			
			IFile file = jsFolder.getFile(applicationName + ".js");
			file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
		}
	
	protected static void createApplicationJSMessagesFile(
			IFolder jsFolder,
			String applicationName) throws Exception {

			String fileContent = ApplicationTemplateFilesManager.getApplicationJSMessagesFileContent(applicationName);
			IFile file = jsFolder.getFile("messages.js");
			file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
		}

	protected static void createApplicationMainHTMLFile(
		IFolder applicationFolder,
		String applicationName) throws Exception {
		
		// Called with the common folder, so the page lands at apps/<name>/common/<name>.html.
		String fileContent = ApplicationTemplateFilesManager.getApplicationMainHTMLFileContent(applicationName);
		
		IFile file = applicationFolder.getFile(applicationName + ".html");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
	}
	
	/**
	 * Receives the common folder from createApplicationFiles, giving
	 * apps/<name>/common/css/<name>.css.
	 */
	protected static void createCSSFolder(IFolder applicationFolder, String applicationName) throws Exception {
		IFolder cssFolder = PluginUtils.createFolder(applicationFolder, "css");		
		createApplicationCSSFile(cssFolder, applicationName);
	}
	
	protected static void createImages(IFolder imagesFolder) throws Exception {
		List<URL> imageURLs = ApplicationTemplateFilesManager.getApplicationImages();
		for (URL imageURL : imageURLs) {
			// The file name is the last segment of the URL path, e.g. a URL ending in
			// /images/logo.png gives logo.png.
			String imageFileName = new File(imageURL.getFile()).getName();
			IFile imageFile = imagesFolder.getFile(imageFileName);
			imageFile.create(imageURL.openStream(), true, null);
		}
	}

	protected static void createImagesFolder(IFolder applicationFolder) throws Exception {
		IFolder imagesFolder = PluginUtils.createFolder(applicationFolder, "images");		
		createImages(imagesFolder);
	}

	protected static void createJSFolder(IFolder applicationFolder, String applicationName) throws Exception {
		// Writes three files in this folder: <name>.js, messages.js and initOptions.js.
		IFolder jsFolder = PluginUtils.createFolder(applicationFolder, "js");
		createApplicationJSFile(jsFolder, applicationName);
		createApplicationJSMessagesFile(jsFolder, applicationName);
		createApplicationInitOptionsFile(jsFolder, applicationName);
	}
	
	protected static void createLegalFolder(IFolder applicationFolder) throws CoreException, IOException {
		IFolder legalFolder = PluginUtils.createFolder(applicationFolder, "legal");
		// Unlike images, legal files go directly in apps/<name>/legal, outside common, each named
		// after the last segment of its URL path.
		List<URL> legalFilesURLs = ApplicationTemplateFilesManager.getApplicationLegalFiles();
		for (URL legalFileURL : legalFilesURLs) {
			String legalFileName = new File(legalFileURL.getFile()).getName();
			IFile legalFile = legalFolder.getFile(legalFileName);
			legalFile.create(legalFileURL.openStream(), true, null);
		}
	}
}
