/*
 * Creates a native application's folder under a project's "apps" folder for Android, JavaME or
 * iOS, and validates the wizard input that comes before that. createNativeApplication turns the
 * platform into an Environment. In the matching branch it writes the descriptor from a template,
 * writes the client settings file, copies the platform's native library through BuilderUtils, and
 * opens the descriptor in that platform's editor. Android also gets PNG icons copied in. Any
 * exception on this path is returned as an ERROR status rather than thrown, and each validate
 * method returns the most severe status it recorded.
 */
package com.ralsalor.studio.plugin.wizards.newapp.helper;

import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.constants.Constants;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.utils.IdentifierValidity;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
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

public class NativeApplicationHelper extends ApplicationHelper {

	/**
	 * Editor IDs passed to openFileInEditor, one for each platform branch below.
	 */
	private static final String NATIVE_ANDROID_APPLICATION_EDITOR_ID      = "com.ibm.ralsalor.native.android.descriptor.editor";
	private static final String NATIVE_IOS_APPLICATION_EDITOR_ID          = "com.ibm.ralsalor.native.ios.descriptor.editor";
	private static final String NATIVE_JAVAME_APPLICATION_EDITOR_ID          = "com.ibm.ralsalor.native.javame.descriptor.editor";
	

	/**
	 * platform must be non-null, because it is lowercased first. For example, "Android" becomes
	 * "android" and resolves to "androidnative". The same lowercased value goes to the library and
	 * icon steps.
	 */
	public static IStatus createNativeApplication(IProject project, String applicationName, String platform, IProgressMonitor monitor) {
		platform = platform.toLowerCase();
		
		try {
			IFolder applicationFolder = createApplicationFolder(project, applicationName);
			// The comparisons below are made on the constants, so any env that matches none of
			// them, null included, falls through to the final else.
			Environment env = Environment.get(platform.concat("native"));
			
			if (Environment.ANDROIDNATIVE.equals(env)) {
				createAndroidNativeApplicationDescriptorFile(applicationFolder, applicationName);
				
				addAndroidRalsalorClientPropertiesFile(applicationFolder, applicationName);
				addAndroidNativeRalsalorLibrary(applicationFolder, applicationName, platform);
				// Only the Android branch copies push notification icons.
				addPushNotificationIcon(applicationFolder, platform);
				
				// The editor is opened last, once the descriptor, settings and library are all in
				// place.
				openFileInEditor(applicationFolder.getFile("application-descriptor.xml"), NATIVE_ANDROID_APPLICATION_EDITOR_ID);
				
			} else if (Environment.JAVAMENATIVE.equals(env)) {
				createJavaMENativeApplicationDescriptorFile(applicationFolder, applicationName);
				
				addJavaMERalsalorClientPropertiesFile(applicationFolder, applicationName);
				addJavaMENativeRalsalorLibrary(applicationFolder, applicationName, platform);
				
				openFileInEditor(applicationFolder.getFile("application-descriptor.xml"), NATIVE_JAVAME_APPLICATION_EDITOR_ID);

			} else if (Environment.IOSNATIVE.equals(env)) {
				createIOSNativeApplicationDescriptorFile(applicationFolder, applicationName);
				
				addIOSRalsalorClientPropertiesFile(applicationFolder, applicationName);
				addIOSNativeRalsalorLibrary(applicationFolder, applicationName, platform);
				
				openFileInEditor(applicationFolder.getFile("application-descriptor.xml"), NATIVE_IOS_APPLICATION_EDITOR_ID);
			} else {
				// Thrown into the catch below, so an unknown platform is reported like any other
				// failure: as an ERROR status carrying this message.
				throw new Exception("Environment '" + platform + "' does not exist");
			}
			
		
		} catch (Exception e) {
			// The exception is kept as the status cause, and its localized message becomes the
			// status text.
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", e.getLocalizedMessage(), e);
		}
		
		return Status.OK_STATUS;
	}

	private static void createAndroidNativeApplicationDescriptorFile(IFolder applicationFolder, String applicationName)
			throws Exception {

		String fileContent = ApplicationTemplateFilesManager
				.getNativeAndroidApplicationDescriptorFileContent(applicationName);
		
		IFile file = applicationFolder.getFile("application-descriptor.xml");
		// IFile.create fails with a CoreException if the file already exists. The catch in
		// createNativeApplication turns that into an ERROR status.
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")),
				true, null);
	}
	
	private static void createJavaMENativeApplicationDescriptorFile(IFolder applicationFolder, String applicationName)
			throws Exception {

		String fileContent = ApplicationTemplateFilesManager
				.getNativeJ2MEApplicationDescriptorFileContent(applicationName);
		
		IFile file = applicationFolder.getFile("application-descriptor.xml");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")),
				true, null);
	}
	
	private static void createIOSNativeApplicationDescriptorFile(IFolder applicationFolder, String applicationName)
			throws Exception {

		String fileContent = ApplicationTemplateFilesManager
				.getNativeIOSApplicationDescriptorFileContent(applicationName);
		
		IFile file = applicationFolder.getFile("application-descriptor.xml");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")),
				true, null);
	}

	private static void addAndroidRalsalorClientPropertiesFile(IFolder applicationFolder, String applicationName)
			throws Exception {
		
		String fileContent = ApplicationTemplateFilesManager.getNativeAndroidRalsalorClientPropertiesFileContent(applicationName);
		
		// The Android and JavaME branches both write wlclient.properties, while iOS writes
		// ralsalor.plist instead.
		IFile file = applicationFolder.getFile("wlclient.properties");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")),
				true, null);
	}
	
	private static void addJavaMERalsalorClientPropertiesFile(IFolder applicationFolder, String applicationName)
			throws Exception {
		
		String fileContent = ApplicationTemplateFilesManager.getNativeJ2MERalsalorClientPropertiesFileContent(applicationName);
		
		IFile file = applicationFolder.getFile("wlclient.properties");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")),
				true, null);
	}
	

	private static void addIOSRalsalorClientPropertiesFile(IFolder applicationFolder, String applicationName)
			throws Exception {
		
		String fileContent = ApplicationTemplateFilesManager.getNativeIOSRalsalorClientPropertiesFileContent(applicationName);
		
		IFile file = applicationFolder.getFile("ralsalor.plist");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")),
				true, null);
	}
	
	private static void addJavaMENativeRalsalorLibrary(IFolder applicationFolder,
			String applicationName, String platform) throws Exception {
		
		// The library is written through java.io into the folder's file-system location. The
		// workspace does not see those files until refreshLocal scans the whole subtree.
		BuilderUtils.addJavaMENativeLibrary(platform, applicationFolder.getLocation().toFile());
		applicationFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
	}
	
	/**
	 * An IOException is rethrown unchecked. It still reaches the catch (Exception) in
	 * createNativeApplication and becomes an ERROR status.
	 */
	private static File getResourcesRootFolder() {
		
		File resourcesRootFolder = null;
		try {
			resourcesRootFolder = BuilderUtils.initResourcesFolder();
		
		} catch (IOException e) {
			throw new RuntimeException("Failed creating resourcesRootFolder", e);
		}
		return resourcesRootFolder;
	}
	
	private static void addAndroidNativeRalsalorLibrary(IFolder applicationFolder,
			String applicationName, String platform) throws Exception {
		
		BuilderUtils.addAndroidNativeLibrary(platform, applicationFolder.getLocation().toFile());
		applicationFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
	}
	
	private static void addPushNotificationIcon(IFolder applicationFolder,
			String platform) throws Exception {
		
		File resourcesRootFolder = getResourcesRootFolder();
		// A null resources root skips icon copying without any error.
		if(resourcesRootFolder == null){
			return;
		}
    	// Source path is nativeApp/<platform with "native" removed>. For example, both "android"
    	// and "androidnative" give nativeApp/android.
    	File sourcesDirectory = new File(resourcesRootFolder,"nativeApp" + File.separator  + platform.replace("native", ""));
    	if (!sourcesDirectory.exists()) {
   			throw new Exception("Folder does not exist: '" + sourcesDirectory.getAbsoluteFile() +"'");
		}
    	
		File destinationDirectory = applicationFolder.getLocation().toFile();

    	
		// Keeps names that end in "png", case-sensitively. "icon.png" is copied and "ICON.PNG" is
		// not.
		File[] iconFileList = sourcesDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) { return name.endsWith("png"); }});
		
		for (File iconFile : iconFileList) {
			
	    	// Rechecks each listed file before copying, and fails on the first one that is no
	    	// longer present.
	    	if (!iconFile.exists()) {
	   			throw new Exception("Cannot find '" + iconFile.getName() +"' in " + sourcesDirectory.getAbsoluteFile());
			}

			FileUtils.copyFileToDirectory(iconFile, destinationDirectory);
		}
		// Refreshes so that the copied icons appear as workspace resources.
		applicationFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
	}
	
	private static void addIOSNativeRalsalorLibrary(IFolder applicationFolder,
			String applicationName, String platform) throws Exception {
		
		// The iOS library goes into a RalsalorAPI subfolder; the Android and JavaME libraries go
		// straight into the application folder.
		BuilderUtils.addIOSNativeLibrary(platform, new File(applicationFolder.getLocation().toFile(),"RalsalorAPI"));
		// Refreshes the whole application folder so the new RalsalorAPI subfolder and its contents
		// become visible.
		applicationFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	/**
	 * Creates the folders of an application.
	 */
	protected static IFolder createApplicationFolder(IProject project, String applicationName)
			throws CoreException {
		// The application folder is created as apps/<applicationName> inside the project.
		final IFolder appsFolder = project.getFolder("apps");
		return PluginUtils.createFolder(appsFolder, applicationName);
	}
	
	/**
	 * text must be non-null. An empty string yields an ERROR, since ERROR outranks the OK start
	 * value.
	 */
	public static IStatus validateEnvironmentSelected(String text) {
		IStatus worstStatus = Status.OK_STATUS;
    	if (text.isEmpty()) {
    		IStatus tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Environmet type must be selected");
    		worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
    	}
		return worstStatus;
	}
	
	
	/**
	 * Checks run in order: non-empty, valid identifier, valid workspace name, not already present,
	 * not reserved. Each later check runs only while no ERROR has been recorded, so the message
	 * returned is the first error found. A WARNING from validateName does not stop later checks,
	 * and a later ERROR replaces it because it has higher severity.
	 */
	public static IStatus validateAPIName(IProject project, String applicationName) {
		IStatus worstStatus = Status.OK_STATUS;
		// A null name is treated as empty. Every check uses the trimmed form, so "  Foo " is
		// validated as "Foo".
		String realApplicationName = (applicationName != null) ? applicationName.trim() : "";
    	

		if (realApplicationName.isEmpty()) {
    		IStatus tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Native API name must be specified");
    		worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
		}
		
    	if (worstStatus.getSeverity() != IStatus.ERROR) {
    		IdentifierValidity validity = PluginUtils.isValidIdentifier(realApplicationName);
    		if (!validity.isSuccess()) {
    			IStatus tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Native API name is not valid: " + validity.getMessage());
    			worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
    		}
    	}

    	if (worstStatus.getSeverity() != IStatus.ERROR) {
	    	IWorkspace workspace = ResourcesPlugin.getWorkspace();
	    	// Checks that the name is legal as both a file and a folder name.
	    	IStatus applicationNameStatus = workspace.validateName(realApplicationName, IResource.FILE | IResource.FOLDER);

			if (!applicationNameStatus.isOK()) {
	    		worstStatus = (applicationNameStatus.getSeverity() > worstStatus.getSeverity()) ? applicationNameStatus : worstStatus;
			}
    	}
		 
		// Check if Application name already exists.
		if (worstStatus.getSeverity() != IStatus.ERROR && project != null) {
			// Checks the workspace resource and the disk location, so a folder present on disk but
			// not yet refreshed still counts. With a null project this check is skipped.
			IFolder applicationFolder = PluginUtils.getApplicationFolder(project, realApplicationName);
			if (applicationFolder.exists() || applicationFolder.getLocation().toFile().exists()) {
	    		IStatus tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Native API already exists.");
	    		worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
			}
		}
		
		// Check if Application name is not a reserved name.
		if (worstStatus.getSeverity() != IStatus.ERROR && Constants.ILLEGAL_APPLICATION_NAMES.contains(realApplicationName.toLowerCase())) {
			// The name is matched in lowercase, so "Foo" is rejected if the set holds "foo". The
			// message shows the name as trimmed.
			IStatus tempStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "The name '" + realApplicationName + "' is a reserved Ralsalor keyword.");
    		worstStatus = (tempStatus.getSeverity() > worstStatus.getSeverity()) ? tempStatus : worstStatus;
		}
    	
		return worstStatus;
	}
}
