package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.xml.jaxb.SyncedJAXBObject;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.IFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.utils.ProjectUtils;
import com.ralsalor.studio.plugin.wizards.newenvironment.EnvironmentTemplateFilesManager;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSettingsDescriptor;
import com.ralsalor.widget.descriptor.schema.RalsalorSettingsElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Class that manages environment-related logic.
 */
public abstract class EnvironmentManager {
	private static final RalsalorConsoleLogger	logger					= new RalsalorConsoleLogger(EnvironmentManager.class, RalsalorLogger.MessagesBundles.PLUGIN);

	private static final String					JS_FILE_NAME			= "application.js";
	private static final String					CSS_FILE_NAME			= "application.css";

	/** The environment managed by this instance. */
	private final Environment					env;

	protected Environment getEnvironment() {
		return env;
	}

	public EnvironmentManager(Environment env) {
		this.env = env;
	}

	/**
	 * The folder is named after the environment id, for example apps/myApp/<id>. copyJSResource
	 * later expects its js folder under this same id.
	 */
	public IFolder createOptimizationFolder(IFolderHandler selectedApplication) throws CoreException {
		// create <environmentID> folder under 'apps/myApp'
		return PluginUtils.createFolder(selectedApplication.getFolder(), env.getId());
	}

	/**
	 * Creates the files under optimization folder created for the new environment.
	 * 
	 * @param optimizationFolder the optimization folder
	 * @param applicationName the application name
	 * @throws CoreException the core exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void createOptimizationFiles(IFolder optimizationFolder, String applicationName) throws CoreException,
			IOException {
		// Runs css, then js, then images, then the subclass hook for extra resources. The css and
		// js steps each create a folder and then a single file.
		createCSSFolder(optimizationFolder, applicationName);
		createJSFolder(optimizationFolder, applicationName);
		createImagesFolder(optimizationFolder);
		createResourcesFolder(optimizationFolder);
	}

	/**
	 * Shell components get only the four empty folders, and no template files are written.
	 */
	public void createShellComponentOptimizationFiles(IFolder optimizationFolder, String applicationName) throws CoreException,
			IOException {
		PluginUtils.createFolder(optimizationFolder, "css");
		PluginUtils.createFolder(optimizationFolder, "js");
		PluginUtils.createFolder(optimizationFolder, "images");
		PluginUtils.createFolder(optimizationFolder, "fragments");
		
	}
	
	/**
	 * Creates any additional resources under the optimization folder. This default implementation does nothing.
	 * @param optimizationFolder the optimization folder
	 * @throws CoreException
	 * @throws IOException
	 * @see #createOptimizationFiles(IFolder, String)
	 */
	protected void createResourcesFolder(IFolder optimizationFolder) throws CoreException, IOException {
		// do nothing by default 
	}

	/**
	 * Creates 'css' folder under the optimization folder created for the new environment.
	 * 
	 * @param optimizationFolder the optimization folder
	 * @param applicationName the application name
	 * @throws CoreException the core exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void createCSSFolder(IFolder optimizationFolder, String applicationName) throws CoreException, IOException {
		IFolder cssFolder = PluginUtils.createFolder(optimizationFolder, "css");
		createOptimizationCSSFile(cssFolder, applicationName);
	}

	/**
	 * Creates 'js' folder under optimization folder created for the new environment.
	 * 
	 * @param optimizationFolder the optimization folder
	 * @param applicationName the application name
	 * @throws CoreException the core exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void createJSFolder(IFolder optimizationFolder, String applicationName) throws CoreException, IOException {

		IFolder jsFolder = PluginUtils.createFolder(optimizationFolder, "js");
		createOptimizationJSFile(jsFolder, applicationName);
	}

	/**
	 * Creates 'images' folder and any required images subfolders under optimization folder created for the new environment and their respective images.
	 * 
	 * <p>
	 * This method does all this using 2 separate methods:
	 * <ul>
	 * <li>{@link #createImagesSubfolders(IFolder)} creates any required subfolders.</li>
	 * <li>{@link #createImages(IFolder)} creates any required images.</li>
	 * </ul>
	 * 
	 * @param optimizationFolder the optimization folder
	 * @throws CoreException the core exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void createImagesFolder(IFolder optimizationFolder) throws CoreException, IOException {
		IFolder imagesFolder = PluginUtils.createFolder(optimizationFolder, "images");
		createImagesSubfolders(imagesFolder);
		createImages(imagesFolder);
	}

	/**
	 * Creates any additional folders under the images folder. This default implementation does nothing.
	 * 
	 * @param imagesFolder the images folder
	 * @see #createImagesFolder(IFolder)
	 */
	protected void createImagesSubfolders(IFolder imagesFolder) throws CoreException {
		// Do nothing by default
	}

	/**
	 * Creates the optimization CSS file.
	 * 
	 * @param cssFolder the css folder
	 * @param applicationName the application name
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws CoreException the core exception
	 */
	private void createOptimizationCSSFile(IFolder cssFolder, String applicationName) throws IOException, CoreException {

		// The template path is /environments/<env id>/css/application.css. getClassName(env) is
		// passed to the template, so Environment.COMMON throws here.
		String fileContent = EnvironmentTemplateFilesManager.getOptimizationFileContent(
				"/environments/" + env.getId() + '/'
						+ "css" + '/' + CSS_FILE_NAME, applicationName,
				getClassName(env));

		// A null result means this environment has no template of its own, and the shared one is
		// used instead.
		if (fileContent == null) {
			// When environment does not provide an application.css file, try to create one from a common template
			fileContent = EnvironmentTemplateFilesManager.getOptimizationFileContent(
					"/environments/shared/css/application.css", applicationName,
					getClassName(env));
			assert (fileContent != null) : "Assume the shared css file always exists";
		}

		// The file is named after the application, so "MyApp" gives css/MyApp.css.
		IFile file = cssFolder.getFile(applicationName + ".css");
		// IFile.create fails if the file already exists, so this expects a newly created css
		// folder.
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
		// The content is written as UTF-8 bytes. Recording the charset makes Eclipse read the file
		// back with the same encoding.
		file.setCharset("UTF-8", null);
	}

	/**
	 * Creates the optimization JS file.
	 * 
	 * @param jsFolder the js folder
	 * @param applicationName the application name
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws CoreException the core exception
	 */
	private void createOptimizationJSFile(IFolder jsFolder, String applicationName) throws IOException, CoreException {
		// Find the JS file in the environments template folder
		String fileContent = EnvironmentTemplateFilesManager.getOptimizationFileContent(
				"/environments/" + env.getId() + '/'
						+ "js" + '/' + JS_FILE_NAME, applicationName,
				getClassName(env));

		// As with the css file, the shared js template is the fallback when the environment has
		// none of its own.
		if (fileContent == null) {
			// When environment does not provide an application.js file, try to create one from a common template
			fileContent = EnvironmentTemplateFilesManager.getOptimizationFileContent(
					"/environments/shared/js/application.js", applicationName,
					getClassName(env));

			assert (fileContent != null) : "Assume the shared js file always exists";
		}

		// "MyApp" gives js/MyApp.js.
		IFile file = jsFolder.getFile(applicationName + ".js");
		file.create(new ByteArrayInputStream(fileContent.getBytes("UTF-8")), true, null);
	}

	/**
	 * Creates the images files.
	 * 
	 * <ol>
	 * <li>Obtain {@link URL}s for the images to optimize by calling {@link #getEnvironmentImages()}</li>
	 * <li>From those URLs get the files' name</li>
	 * <li>Copy the content of the images file from the URL to their destination image file</li>
	 * </ol>
	 * 
	 * @param imagesFolder the images folder
	 * @throws CoreException the core exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void createImages(IFolder imagesFolder) throws CoreException, IOException {

		// 1. Obtain URLs for the images to optimize
		List<URL> imageURLs = getEnvironmentImages();
		// The list is empty for most environments, and then nothing is copied.
		for (URL imageURL : imageURLs) {
			// The stream is declared outside the try so that the finally block can close it even
			// when create fails.
			InputStream inStream = null;
			try {
				// 2. get the file name
				String imageFileName = new File(imageURL.getFile()).getName();
				// 3. Get the destination file in the images folder
				IFile imageFile = imagesFolder.getFile(imageFileName);
				// 4. From the URL get the input stream
				inStream = imageURL.openStream();
				// 5. Copy the image file
				imageFile.create(inStream, true, null);
			} finally {
				// closeQuietly accepts null, which covers a failure before openStream returns.
				IOUtils.closeQuietly(inStream);
			}
		}
	}

	/**
	 * Returns {@link URL}s to the images to optimize.
	 * <p>
	 * The default implementation creates the images' filenames based on the Environment type.
	 * 
	 * @return An {@link List} with the URLs for the images to optimize
	 */
	private List<URL> getEnvironmentImages() {
		// Each file name is looked up through the class loader as
		// /environments/<id>/images/<name>; for AIR, that means four icon files.
		List<URL> images = new ArrayList<URL>();
		ClassLoader classLoader = EnvironmentManager.class.getClassLoader();

		for (String fileName : getOptimizationImagesFileNames(env)) {
			images.add(classLoader.getResource("/environments/" + env.getId()
					+ '/' + "images" + '/' + fileName));
		}
		return images;
	}

	/**
	 * Returns <code>true</code> if this environment could be imported automatically (using {@link #importEnvironment(IFolder)}). If a subclass returns <code>true</code>, then it should also implement
	 * {@link #importEnvironment(IFolder)}
	 * 
	 * @return return <code>false</code> by default
	 * @see #importEnvironment(IFolder)
	 * @see #validateImportPossible()
	 */
	public boolean isEnvironmentPotentiallyImportable() {
		// Off by default, so importEnvironment does nothing unless a subclass returns true.
		return false;
	}

	/**
	 * Check whether importing the native project is possible. Called by {@link #importEnvironment(IFolder)} to decide if the import needs to be performed.
	 * <p>
	 * This method throws an {@link EnvironmentImportException} if there's a problem. The exception's message should be descriptive
	 * 
	 * @throws EnvironmentImportException
	 */
	protected void validateImportPossible() throws EnvironmentImportException {
		// No validation is done by default
	}

	/**
	 * Imports a project located in the underlying environment's native folder into the workspace.
	 * 
	 * @param applicationFolder IFolder of the application. Not the environment-specific folder, that can be derived using this #env.
	 * @see #validateImportPossible()
	 */
	public void importEnvironment(IFolder applicationFolder) {

		// An environment that cannot be imported returns without validating or logging anything.
		if (isEnvironmentPotentiallyImportable()) {

			// Failures are never propagated to the caller. BlackberryImportException is caught
			// before the general handler, so it is dropped with no log entry. Everything else is
			// logged with the environment's display name.
			try {
				// validate that the import is possible
				validateImportPossible();

				// Retrieve the location of the native environment's folder in the application
				IFolder nativeFolder = PluginUtils.getEnvironmentNativeFolder(applicationFolder, env);
				IPath nativeFolderPath = nativeFolder.getLocation();

				// Import the project
				String projectName = ProjectUtils.importProject(nativeFolderPath);

				// The project name is the one returned by ProjectUtils.importProject, which may
				// differ from the folder name.
				logger.info("Project '" + projectName + "' was imported.");

			} catch (BlackberryImportException e) {
				// BlackBerry import failures are not reported here
			} catch (Exception e) {
				logger.error("Failed importing native project for '" + getDisplayName(env) + "'. " + e.getMessage());
			}
		}
	}

	/**
	 * Verifies that this environment can be optimized.
	 * 
	 * @throws EnvironmentOptimizationException
	 */
	public void validateEnvironmentForOptimization() throws EnvironmentOptimizationException {
		// No validation is done by default
	}

	/**
	 * Copies a JS resource file from the plugin's class path into an application.
	 * 
	 * @param filePath the class path resource of the file.
	 * @param selectedApplication the application where the file will be added
	 * @param overwrite true, if the file has to be overwritten. False, otherwise.
	 * @return <code>true</code> if the operation succeeded, <code>false</code> otherwise
	 * @throws CoreException 
	 * @throws IOException 
	 */
	public boolean copyJSResource(String filePath, ApplicationFolderHandler selectedApplication, boolean overwrite) throws CoreException, IOException {
		// The resource is resolved with this plugin's class loader, so filePath must be visible on
		// its class path.
		ClassLoader classLoader = EnvironmentManager.class.getClassLoader();
		URL jsFile = classLoader.getResource(filePath);
		// The destination is <application>/<env id>/js, the folder laid out by
		// createOptimizationFolder and createJSFolder.
		IFolder jsFolder = selectedApplication.getFolder().getFolder(env.getId()).getFolder("js");
		// The destination name is the last path segment of the resource URL, so ".../js/foo.js"
		// becomes "foo.js".
		IFile file = jsFolder.getFile( jsFile.getFile().substring(jsFile.getFile().lastIndexOf('/') + 1) );
		
		// An existing file is deleted and replaced only when overwrite is true. Otherwise it is
		// left untouched and false is returned.
		if( file.exists() ) {
			if(overwrite) {
				file.delete(true, null);
			} else {
				return false;
			}
		}
		
		file.create( jsFile.openStream(), true, null );
		return true;
	}

	/**
	 * Get the environment descriptor if exist or create a new one and add it to the application descriptor model.
	 * 
	 * @see #updateEnvironmentDescriptor(AppDescriptor, EnvironmentDescriptor)
	 * @see #getEnvDescriptor(AppDescriptor)
	 */
	public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {
		
		// A new section is attached through updateEnvironmentDescriptor before it is returned, so
		// callers can edit it in place on the model.
		EnvironmentDescriptor envDescriptor = this.getEnvDescriptor(applicationDescriptor);
		if(envDescriptor == null) {
			envDescriptor = new EnvironmentDescriptor();
			updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);
		}
		return envDescriptor;
	}

	/**
	 * Add the environment descriptor element.
	 *
	 * @param applicationDescriptor the application descriptor model
	 * @param environmentDescriptor the environment descriptor element
	 *
	 * @see #getEnvDescriptor(AppDescriptor)
	 * @see #getOrCreateEnvironmentDescriptor(AppDescriptor)
	 */
	public abstract void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor);

	/**
	 * Get the environment descriptor if exist.
	 *
	 * @param appDescriptor the application descriptor model
	 *
	 * @see #getOrCreateEnvironmentDescriptor(AppDescriptor)
	 * @see #updateEnvironmentDescriptor(AppDescriptor, EnvironmentDescriptor)
	 */
	protected abstract EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor);

	/**
	 * Stamps version "1.0" on this environment's section and writes the descriptor back. A section
	 * that already has a version leaves the file untouched, so repeated calls write at most once.
	 */
	public void updateApplicationDescriptorToNewEnvironment(IFolder applicationFolder) {
		try {

			// Get application descriptor
			SyncedJAXBObject<AppDescriptor> sync = PluginUtils.getSyncedApplicationDescriptor(applicationFolder);
			AppDescriptor applicationDescriptor = sync.getModel();
			EnvironmentDescriptor environmentDescriptor = getOrCreateEnvironmentDescriptor(applicationDescriptor);
			if (environmentDescriptor.getVersion() == null) {
				// Modify application descriptor only if the new version tag does not exist yet.
				environmentDescriptor.setVersion("1.0");
				// The descriptors of these three environments must be
				// EnvironmentWithSettingsDescriptor. Otherwise the cast throws, and the failure is
				// only logged.
				if( getEnvironment() == Environment.ANDROID ||
					getEnvironment() == Environment.IPHONE ||
					getEnvironment() == Environment.IPAD) {
					RalsalorSettingsElement settings = new RalsalorSettingsElement();
					settings.setInclude(true);
					((EnvironmentWithSettingsDescriptor)environmentDescriptor).setRalsalorSettings(settings);
				}

				// This re-attaches the same object. It is harmless for a section that existed
				// already, and it keeps the model consistent for a new one.
				updateEnvironmentDescriptor(applicationDescriptor, environmentDescriptor);
				
				// Write application descriptor
				String updatedXml = sync.getUpdatedXml();
				// The XML is taken from the synced model only after all edits, so the version and
				// settings are written together.
				PluginUtils.writeApplicationDescriptor(applicationFolder, updatedXml, true);
			}
		} catch (Exception e) {
			// Any failure, including a failed write, is logged and not thrown.
			logger.error("Failed updating application-descriptor.xml file.", e);
		}
	}

	/**
	 * Shell counterpart of the application update. With the base defaults, the versioned
	 * descriptor is never attached to the shell model, so subclasses must override both shell
	 * hooks for it to take effect.
	 */
	public void updateShellDescriptorToNewEnvironment(IFolder shellFolder) {
		try {

			// Get shell descriptor
			SyncedJAXBObject<ShellDescriptor> sync = PluginUtils.getSyncedShellDescriptor(shellFolder);
			ShellDescriptor shellDescriptor = sync.getModel();
			com.ralsalor.shell.schema.EnvironmentDescriptor environmentDescriptor = getOrCreateEnvironmentDescriptor(shellDescriptor);
			if (environmentDescriptor.getVersion() == null) {
				// Modify shell descriptor only if the new version tag does not exist yet.
				environmentDescriptor.setVersion("1.0");
				updateEnvironmentDescriptor(shellDescriptor, environmentDescriptor);
				
				// Write shell descriptor
				String updatedXml = sync.getUpdatedXml();
				PluginUtils.writeShellDescriptor(shellFolder, updatedXml, true);
			}
		} catch (Exception e) {
			logger.error("Failed updating shell-descriptor.xml file.", e);
		}
	}

	/**
	 * Default: this environment has no shell section. A subclass that supports shells overrides
	 * this together with the shell updateEnvironmentDescriptor.
	 */
	protected com.ralsalor.shell.schema.EnvironmentDescriptor getEnvDescriptor(ShellDescriptor shellDescriptor) {
		return null;
	}

	public void updateEnvironmentDescriptor(
			ShellDescriptor shellDescriptor,
			com.ralsalor.shell.schema.EnvironmentDescriptor environmentDescriptor) {
	}

	/**
	 * Same get-or-create rule as the application variant. With the base defaults, every call
	 * returns a new, unattached descriptor.
	 */
	public com.ralsalor.shell.schema.EnvironmentDescriptor getOrCreateEnvironmentDescriptor(ShellDescriptor shellDescriptor) {
		com.ralsalor.shell.schema.EnvironmentDescriptor envDescriptor = this.getEnvDescriptor(shellDescriptor);
		if(envDescriptor == null){
			envDescriptor = new com.ralsalor.shell.schema.EnvironmentDescriptor();
			updateEnvironmentDescriptor(shellDescriptor, envDescriptor);
		}
		return envDescriptor;
	}

	/**
	 * Returns <code>true</code> if an environment section for this environment manager already exists in the application's descriptor.
	 * 
	 * @param applicationDescriptor An Application descriptor instance
	 * @return <code>true</code> if an environment section for this environment manager already exists in the application's descriptor.
	 */
	public boolean isDeclaredInAppDescriptor(AppDescriptor applicationDescriptor) {
		
		// A null descriptor counts as not declared, rather than failing.
		if( applicationDescriptor == null ) {
			return false;
		}
		
		return ( this.getEnvDescriptor(applicationDescriptor) != null );
	}

	/**
	 * Display names also serve as keys in EnvironmentUtils' lookup map, so each must be unique.
	 * COMMON throws, and any value not listed returns null.
	 */
	public static String getDisplayName(Environment env) {
		switch (env) {
		case AIR:
			return "Adobe AIR";
		case ANDROID:
			return "Android phones and tablets";
		case BLACKBERRY:
			return "BlackBerry 6 and 7";
		case BLACKBERRY10:
			return "BlackBerry 10";
		case DASHBOARD:
			return "Mac OS X Dashboard";
		case EMBEDDED:
			return "Desktop Browser web page";
		case FACEBOOK:
			return "Facebook";
		case IGOOGLE:
			return "iGoogle";
		case IPAD:
			return "iPad";
		case IPHONE:
			return "iPhone";
		case MOBILEWEBAPP:
			return "Mobile web app";
		case VISTA:
			return "Windows 7 and Vista";
		case WINDOWS8:
			return "Windows 8 desktop and tablets";
		case WINDOWSPHONE:
			return "Windows Phone 7.5";
		case WINDOWSPHONE8:
			return "Windows Phone 8";
		case COMMON:
			throw new RuntimeException("Environment.COMMON is not really supported. It's temporary.");
		default:
			return null;
		}
	}

	/**
	 * This name is handed to the optimization templates. COMMON throws and values not listed
	 * return null, as in getDisplayName.
	 */
	public static String getClassName(Environment env) {
		switch (env) {
		case AIR:
			return "Air";
		case ANDROID:
			return "Android";
		case BLACKBERRY:
			return "BlackBerry";
		case BLACKBERRY10:
			return "BlackBerry10";
		case DASHBOARD:
			return "Mac";
		case EMBEDDED:
			return "DesktopBrowser";
		case FACEBOOK:
			return "Facebook";
		case IGOOGLE:
			return "IGoogle";
		case IPAD:
			return "IPad";
		case IPHONE:
			return "IPhone";
		case MOBILEWEBAPP:
			return "MobileWebApp";
		case VISTA:
			return "Windows";
		case WINDOWS8:
			return "Windows8";
		case WINDOWSPHONE:
			return "WindowsPhone";
		case WINDOWSPHONE8:
			return "WindowsPhone8";	
		case COMMON:
			throw new RuntimeException("Environment.COMMON is not really supported. It's temporary.");
		default:
			return null;
		}
	}

	/** @return The recommended names of the images that should be created for the environment, or <code>null</code> for an unknown environment. */
	public static String[] getOptimizationImagesFileNames(Environment env) {
		// An empty array means no images are copied. Unlike the two methods above, COMMON gets an
		// empty array here instead of an exception. Values not listed return null.
		switch (env) {
		case AIR:
			return new String[] { "icon16x16.png", "icon32x32.png", "icon48x48.png", "icon128x128.png" };
		case DASHBOARD:
			return new String[] { "Icon.png", "Default.png" };
		case MOBILEWEBAPP:
			return new String[] { "icon114x114.png", "icon57x57.png", "icon72x72.png" };
		case VISTA:
			return new String[] { "dock.png", "icon.png" };
		case ANDROID:
		case BLACKBERRY:
		case BLACKBERRY10:
			return new String[] {};
		case EMBEDDED:
		case FACEBOOK:
		case IGOOGLE:
		case IPAD:
		case IPHONE:
		case WINDOWSPHONE:
		case WINDOWSPHONE8:
			return new String[] {};
		case WINDOWS8:
			return new String[] { "windows8.png" };
		case COMMON:
			return new String[0];
		default:
			return null;
		}
	}
}
