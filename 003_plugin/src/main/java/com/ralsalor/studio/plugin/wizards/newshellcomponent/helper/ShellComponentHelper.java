/*
 * Creates a shell component inside an Eclipse project and checks the name a user proposes for one.
 * createShellComponent makes the components/<name> folder and fills it through
 * createShellComponentFiles with a descriptor, a common tree of asset folders, fragment files and
 * a generated test application. It then prepares the web root and opens the descriptor in its
 * editor. validateShellComponentName runs a chain of checks that stops at the first error. All
 * members are static and share only the logger and the editor id.
 */
package com.ralsalor.studio.plugin.wizards.newshellcomponent.helper;

import com.ralsalor.common.constants.Constants;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.xml.jaxb.SyncedJAXBObject;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.IdentifierValidity;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorHelper;
import com.ralsalor.studio.plugin.wizards.common.WebProjectHelper;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ShellComponentHelper extends AbstractRalsalorHelper {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(ShellComponentHelper.class, RalsalorLogger.MessagesBundles.PLUGIN);
	private static final String SHELL_EDITOR_ID = "com.ibm.ralsalor.shell.descriptor.editor";

	/**
	 * The steps run in this order because the folder must exist before files go into it, and the
	 * descriptor must exist before it is opened. Any exception from a step becomes an ERROR status
	 * that carries its message and cause instead of being thrown. Nothing created by earlier steps
	 * is removed here.
	 */
	public static IStatus createShellComponent(IProject project, String shellComponentName, IProgressMonitor monitor) {
		try {
			IFolder shellFolder = createShellFolder(project, shellComponentName);
			createShellComponentFiles(shellFolder, shellComponentName);
			// The web root setup gets the project-relative path of the new common folder, e.g.
			// components/Foo/common for a component named Foo.
			WebProjectHelper.createWebRootIfNeeded(project, shellFolder.getProjectRelativePath().append("common"));
			openFileInEditor(shellFolder.getFile("shell-descriptor.xml"), SHELL_EDITOR_ID);
		} catch (Exception e) { 
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", e.getLocalizedMessage(), e);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Validates the name of the shell component. <br>
	 * The shell component name should 
	 * 
	 * 1) not be blank or empty
	 * 2) is a valid name for a shell component in Ralsalor Studio
	 *  
	 * @see PluginUtils#isValidIdentifier(String) to get details about which characters and words are legal and which not 
	 */
	public static IStatus validateShellComponentName(IProject project, String shellComponentName) {
		// Each check starts from the current worst status and runs only while no ERROR has been
		// found, so the first failing check decides the result. For example, an empty name yields
		// "Component name must be specified." and no later check runs. A null name throws here
		// instead of yielding a status.
		IStatus worstStatus = Status.OK_STATUS;
		IStatus tempStatus;

		// Check that the shell component name is not empty
		if (shellComponentName.isEmpty()) {
			tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Component name must be specified.");
			worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
		}
		
		// Check that the given shell component name is a valid identifier
		if (worstStatus.getSeverity() != IStatus.ERROR) {
			IdentifierValidity validity = PluginUtils.isValidIdentifier(shellComponentName);
			if(!validity.isSuccess()){
				tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Component name is not valid: " + validity.getMessage());
				worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
			}
		}
		
		// Check that the given shell component name is a valid file and folder name
		if (worstStatus.getSeverity() != IStatus.ERROR) {
			IWorkspace workspace= ResourcesPlugin.getWorkspace();
			// The name must also be legal as both a file and a folder segment. A non-OK status
			// from the workspace replaces an OK one, but only an ERROR stops the later checks.
			IStatus shellNameStatus = workspace.validateName(shellComponentName, IResource.FILE | IResource.FOLDER);
			if(!shellNameStatus.isOK()){
				worstStatus = (shellNameStatus.getSeverity() > worstStatus.getSeverity()) ? shellNameStatus : worstStatus;
			}
		}
		
		// Check if the shell component folder exists
		if (worstStatus.getSeverity() != IStatus.ERROR && project != null && project.isAccessible()) {
			IFolder shellComponentFolder = PluginUtils.getShellComponentFolder(project, shellComponentName);
			if (shellComponentFolder.exists() || shellComponentFolder.getLocation().toFile().exists()) {
				tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Component already exists.");
				worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
			}
		}

		// Check that the given shell name is not a reserved identifier 
		if (worstStatus.getSeverity() != IStatus.ERROR) {
			// The name is lowercased before the lookup, so reserved names match whatever case the
			// user typed, as long as the set holds lowercase entries.
			if(Constants.ILLEGAL_APPLICATION_NAMES.contains(shellComponentName.toLowerCase())){
				tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "The name '" + shellComponentName + "' is a reserved Ralsalor keyword.");
				worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
			}
		}
		return worstStatus;
	}

	protected static void createCSSFolder(IFolder shellFolder) throws Exception {
		PluginUtils.createFolder(shellFolder, "css");
	}

	/**
	 * Writes the four injection fragments from templates, each encoded as UTF-8 with force set and
	 * no progress monitor. IFile.create fails if the file already exists, and that exception
	 * propagates to createShellComponent.
	 */
	protected static void createFragmentFiles(IFolder fragmentsFolder, String shellComponentName) throws Exception {
		String fileContent;
		fileContent = ShellTemplateFilesManager.getShellInjectionBodyBottomFileContent(shellComponentName);
		IFile file = fragmentsFolder.getFile("body-bottom.wlfragment");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);

		fileContent = ShellTemplateFilesManager.getShellInjectionBodyTopFileContent(shellComponentName);
		file = fragmentsFolder.getFile("body-top.wlfragment");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);

		fileContent = ShellTemplateFilesManager.getShellInjectionHeadTopFileContent(shellComponentName);
		file = fragmentsFolder.getFile("head-top.wlfragment");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);

		fileContent = ShellTemplateFilesManager.getShellInjectionHeadBottomFileContent(shellComponentName);
		file = fragmentsFolder.getFile("head-bottom.wlfragment");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
	}

	protected static IFolder createFragmentsFolder(IFolder shellFolder) throws Exception {
		return PluginUtils.createFolder(shellFolder, "fragments");
	}

	protected static void createImagesFolder(IFolder shellFolder) throws Exception {
		PluginUtils.createFolder(shellFolder, "images");
	}

	protected static void createJSFolder(IFolder shellFolder) throws Exception {
		PluginUtils.createFolder(shellFolder, "js");
	}

	/**
	 * The preview folder repeats the css, js, images and fragments subfolders but, unlike common,
	 * gets no fragment files.
	 */
	protected static void createPreviewFolder(IFolder shellFolder) throws Exception {
		IFolder previewFolder = PluginUtils.createFolder(shellFolder, "preview");
		createCSSFolder(previewFolder);
		createJSFolder(previewFolder);
		createImagesFolder(previewFolder);
		createFragmentsFolder(previewFolder);
	}

	/**
	 * Builds this tree under the shell folder: shell-descriptor.xml and common/, which holds css,
	 * js, preview, images and fragments with its four .wlfragment files. The test application is
	 * created last, once the component exists.
	 */
	protected static void createShellComponentFiles(IFolder shellFolder, String shellComponentName) throws Exception {
		IFolder commonFolder = PluginUtils.createFolder(shellFolder, "common");
		createShellDescriptorFile(shellFolder, shellComponentName);
		createCSSFolder(commonFolder);
		createJSFolder(commonFolder);
		createPreviewFolder(commonFolder);
		createImagesFolder(commonFolder);
		IFolder fragmentsFolder = createFragmentsFolder(commonFolder);
		createFragmentFiles(fragmentsFolder, shellComponentName);
		createTestApplication(shellFolder, shellComponentName);
	}

	protected static void createShellDescriptorFile(IFolder shellFolder, String shellComponentName) throws Exception {
		String fileContent = ShellTemplateFilesManager.getShellDescriptorFileContent(shellComponentName);
		IFile file = shellFolder.getFile("shell-descriptor.xml");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
	}

	protected static IFolder createShellFolder(IProject selectedProject, String shellComponentName) throws CoreException {
		IFolder shellsFolder = selectedProject.getFolder("components");
		return PluginUtils.createFolder(shellsFolder, shellComponentName);
	}

	/**
	 * Failures here are logged and swallowed, so createShellComponent still returns OK when the
	 * test application cannot be made.
	 */
	protected static void createTestApplication(IFolder shellFolder, String shellComponentName) {
		// Create name for the test application
		try {
			IProject project = shellFolder.getProject();
			String applicationName = PluginUtils.buildNameForTestApplication(shellComponentName);
			// Create application
			ApplicationHelper.createApplication(project, applicationName, new NullProgressMonitor());
			// Reference created shell component
			IFolder applicationFolder = PluginUtils.getApplicationFolder(project, applicationName);
			SyncedJAXBObject<AppDescriptor> sync = PluginUtils.getSyncedApplicationDescriptor(applicationFolder);
			AppDescriptor appDescriptor = sync.getModel();
			AppDescriptor.Shell shell = new AppDescriptor.Shell();
			// The shell reference is a relative path that goes up two levels and then into
			// components/<shell folder name>. The descriptor is then rewritten from the synced
			// model's updated XML.
			shell.setFolder("../../components/" + shellFolder.getName());
			appDescriptor.setShell(shell);
			PluginUtils.writeApplicationDescriptor(applicationFolder, sync.getUpdatedXml(), true);
		} catch(Exception e) {
			logger.error(e);
		}
	}

}
