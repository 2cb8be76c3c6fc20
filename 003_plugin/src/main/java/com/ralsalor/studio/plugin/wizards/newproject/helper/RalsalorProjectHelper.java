/*
 * Turns an Eclipse workspace project into a Ralsalor project, and checks the wizard's name and
 * location input before one is created. createRalsalorProject creates and opens the project, then
 * hands it to configureExistingProjectForRalsalor. That method runs six configuration steps in a
 * fixed order: JavaScript include path, natures, skeleton folders, server template files, Java
 * classpath and platform version preference. The include-path step uses mergeSourceEntries and
 * convertToProjectRelativePaths to fold every JavaScript source entry into one.
 * CloseResourceProgressMonitor closes each template stream once its file is written. All members
 * are static and share only constants.
 */
package com.ralsalor.studio.plugin.wizards.newproject.helper;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.classpaths.ServerAPIContainer;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.IdentifierValidity;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.newproject.NewRalsalorProjectWizard;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.jsdt.core.IIncludePathAttribute;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.JsGlobalScopeContainerInitializer;
import org.osgi.service.prefs.BackingStoreException;

public class RalsalorProjectHelper {

	/**
	 * Used only to report a failed flush of the project preferences in configurePlatformVersion.
	 */
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RalsalorProjectHelper.class, RalsalorLogger.MessagesBundles.PLUGIN);

	/**
	 * Added by addNaturesToProject, together with the Ralsalor nature and the Java nature below.
	 */
	private static String JAVASCRIPT_NATURE_ID = "org.eclipse.wst.jsdt.core.jsNature"; //$NON-NLS-1$
	private static String JAVA_NATURE = "org.eclipse.jdt.core.javanature"; //$NON-NLS-1$
	
	/**
	 * Created at the project root by addSkeletonFolders, which reserves one progress unit per
	 * name.
	 */
	private static String[] SKELETON_FOLDERS = {"apps", "adapters", "components"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Folder inside the plugin's resources that holds the template files copied into server/conf.
	 */
	private static final String PROJECT_TEMPLATE_DIR = "/project"; //$NON-NLS-1$
	private static final String RALSALOR_PROPERTIES_CONFIG_FILENAME = "ralsalor.properties"; //$NON-NLS-1$
	private static final String DEFAULT_KEYSTORE_FILENAME = "default.keystore"; //$NON-NLS-1$
	private static final String LOGGING_PROPERTIES_CONFIG_FILENAME = "development.logging.properties"; //$NON-NLS-1$
	private static final String RALSALOR_DEF_LOGIN_PAGE = "login.html"; //$NON-NLS-1$

	/**
	 * These three patterns are excluded from the merged JavaScript source entry, so native,
	 * nativeEmptyApp and dojo content is not treated as project source.
	 */
	private static final IPath NATIVE_PATH = new Path("**/native/**"); //$NON-NLS-1$
	private static final IPath DOJO_PATH = new Path("dojo/"); //$NON-NLS-1$
	private static final IPath EMPTY_SHELL_PATH = new Path("**/nativeEmptyApp/**"); //$NON-NLS-1$
	
	/**
	 * Container ids compared against the first segment of each existing container entry's path.
	 */
	private static final String SUPER_TYPE_LIBRARY = "org.eclipse.wst.jsdt.launching.baseBrowserLibrary"; //$NON-NLS-1$
	private static final String DEFAULT_JRE_PATH = "org.eclipse.wst.jsdt.launching.JRE_CONTAINER"; //$NON-NLS-1$
	
	/**
	 * Preference node and key under which configurePlatformVersion records the plugin version in
	 * project scope.
	 */
	public static final String ORG_ECLIPSE_CORE_RESOURCES = "org.eclipse.core.resources";     //$NON-NLS-1$
	public static final String WL_VERSION = "wl_version";								      //$NON-NLS-1$
	
	/**
	 * The first step that throws stops the remaining steps, and its message is returned as an
	 * ERROR status; changes made by earlier steps stay in place. A project that does not exist is
	 * left untouched and gives an ERROR.
	 */
	public static IStatus configureExistingProjectForRalsalor(IProject ralsalorProject, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 5);
		
		if(ralsalorProject.exists()){
			try {
				addRalsaLorLibraryToProject(ralsalorProject, subMonitor.newChild(1));
				addNaturesToProject(ralsalorProject, subMonitor.newChild(1));
				addSkeletonFolders(ralsalorProject, subMonitor.newChild(1));
				addProjectCustomizationTemplate(ralsalorProject, subMonitor.newChild(1));
				// Runs after addProjectCustomizationTemplate, so the server/java folder named as a
				// Java source entry already exists.
				configureJavaProject(ralsalorProject, subMonitor.newChild(1));
				configurePlatformVersion(ralsalorProject, subMonitor.newChild(1));
			}catch (Exception e){
				return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", e.getLocalizedMessage(), e); //$NON-NLS-1$
			}
		}else{
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", NLS.bind("Failed to configure project {0} because it does not exist.", ralsalorProject.getName())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Returns OK without doing anything when the project already exists. When
	 * configurationFilesPath is null, the description has no location and Eclipse uses its default
	 * workspace location. Otherwise the location is the path plus the name, so /work with name
	 * demo gives /work/demo.
	 */
	public static IStatus createRalsalorProject(IProject newProject, IPath configurationFilesPath, IProgressMonitor monitor) {
		
		try {
			if(!newProject.exists()){
				String projectName = newProject.getName();
				
				IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(projectName);
				description.setName(projectName);
				
				if (configurationFilesPath != null) {
					description.setLocation(configurationFilesPath.append(projectName));
				}
				
				// Creation and opening report no progress; the caller's monitor is passed only to
				// the configuration steps.
				newProject.create(description, null);
				newProject.open(null);
				
				// Set before configuration, so the template files created later inherit UTF-8 as
				// their default charset.
				newProject.setDefaultCharset("UTF-8", null); //$NON-NLS-1$
				// A configuration failure is returned as its status. If the project already exists,
				// nothing is created or configured at all.
				return configureExistingProjectForRalsalor(newProject, monitor);
			}
		} catch (Exception e) {
			// Covers failures while creating, opening or setting the charset of the new project.
			return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
		
		return Status.OK_STATUS;
	}
	

	/**
	 * Each check runs only while the result is not yet ERROR, so the returned status describes the
	 * first rule that failed. For example, an empty name gives "Project name must be selected."
	 * and skips every other check. A warning from validateName replaces OK but lets later checks
	 * run, and a later error replaces it. projectName and projectLocation must not be null, since
	 * isEmpty is called on them.
	 */
	public static IStatus validateProjectCreation(String projectName, IPath projectLocation, boolean useDefaultLocation) {
		IStatus result = null;
		
		result = Status.OK_STATUS;
		
		if (projectName.isEmpty()) {
			IStatus temp = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Project name must be selected."); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Keeps whichever status is more severe, by comparing IStatus severity constants.
			result = temp.getSeverity() > result.getSeverity() ? temp : result;
		}
		
		if (result.getSeverity() != IStatus.ERROR) {
			
			IdentifierValidity identifierValidity = PluginUtils.isValidIdentifier(projectName);
			
			if (!identifierValidity.isSuccess()) {
				IStatus temp = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Project name is not valid: " + //$NON-NLS-1$ //$NON-NLS-2$
						identifierValidity.getMessage());
				
				result = temp.getSeverity() > result.getSeverity() ? temp : result;
			}
		}
		
		if (result.getSeverity() != IStatus.ERROR) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			IStatus temp = workspace.validateName(projectName, IResource.PROJECT);
			 
			if( !temp.isOK() ){
				result = temp.getSeverity() > result.getSeverity() ? temp : result;
			}
		}
		
		if (result.getSeverity() != IStatus.ERROR) {
			if (projectLocation.isEmpty()) {
				IStatus temp = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Project contents directory must be specified."); //$NON-NLS-1$ //$NON-NLS-2$
				
				result = temp.getSeverity() > result.getSeverity() ? temp : result;
			}
		}
		
		if (result.getSeverity() != IStatus.ERROR) {
			// An empty Path serves only as the receiver for isValidPath on the location string.
			IPath pathUtil = new Path(""); //$NON-NLS-1$

			if (!pathUtil.isValidPath(projectLocation.toString())) {
				IStatus temp = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Invalid project contents directory."); //$NON-NLS-1$ //$NON-NLS-2$
				result = temp.getSeverity() > result.getSeverity() ? temp : result;
			}
		}
		
		if (result.getSeverity() != IStatus.ERROR) {
			// Only a custom location is checked. With workspace /ws, a custom location /ws/sub is
			// rejected, while the default location is allowed inside the workspace.
			if (!useDefaultLocation && Platform.getLocation().isPrefixOf(projectLocation)) {
					IStatus temp = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Project contents cannot be inside workspace directory."); //$NON-NLS-1$ //$NON-NLS-2$
					result = temp.getSeverity() > result.getSeverity() ? temp : result;
				}
		}
		
		if (result.getSeverity() != IStatus.ERROR) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			
			// Rejects the name if a project with it is registered, or if a file or folder of that
			// name already sits directly under the workspace root even though no project is
			// registered for it.
			if (project.exists() ||
					ResourcesPlugin.getWorkspace().getRoot().getLocation().append(projectName).toFile().exists()) {
				IStatus temp = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "A project with that name already exists in the workspace."); //$NON-NLS-1$ //$NON-NLS-2$
				
				result = temp.getSeverity() > result.getSeverity() ? temp : result;
			}
		}
		
		if (result.getSeverity() != IStatus.ERROR) {
			// A .project file in the project's directory, <location>/<name>, means another Eclipse
			// project already lives there.
			IPath projectDescription = projectLocation.append(projectName).append(".project"); //$NON-NLS-1$

			if (projectDescription.toFile().exists()) {
				IStatus temp = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Another project exists at the specified content directory."); //$NON-NLS-1$ //$NON-NLS-2$
				
				result = temp.getSeverity() > result.getSeverity() ? temp : result;
			}
		}
		
		return result;
	}
		
	/**
	 * The Ralsalor nature ends up first in the list. For example, old natures [javanature, X]
	 * become [RalsalorNature, jsNature, javanature, X]. The new list replaces the old one through
	 * setDescription, which writes the project description.
	 */
	protected static void addNaturesToProject(IProject project, IProgressMonitor monitor) throws CoreException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		
		List<String> newNatureIds = new ArrayList<String>();
		newNatureIds.add("com.ralsalor.studio.plugin.RalsalorNature"); //$NON-NLS-1$
		newNatureIds.add(JAVASCRIPT_NATURE_ID);
		newNatureIds.add(JAVA_NATURE);
								
		IProjectDescription description = project.getDescription();
		
		String[] oldNatureIds = description.getNatureIds();
		
		// The three Ralsalor natures go first, then any natures the project already had that are
		// not among them, in their original order and without duplicates.
		if (oldNatureIds != null)
			for (String natureId : oldNatureIds) {
				if (!newNatureIds.contains(natureId)) {
					newNatureIds.add(natureId);
				}
			}
		
		description.setNatureIds(newNatureIds.toArray(new String[0]));
		
		project.setDescription(description, subMonitor.newChild(1));
		
		subMonitor.done();
	}
	
	@SuppressWarnings("resource")
	protected static void addProjectCustomizationTemplate(IProject project, IProgressMonitor monitor) throws CoreException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 7);
		
		// Folders that already exist are left as they are.
		IFolder serverFolder = project.getFolder("server"); //$NON-NLS-1$
		
		if (!serverFolder.exists())
			serverFolder.create(true, true, subMonitor.newChild(1));
		
		serverFolder = project.getFolder("server/java"); //$NON-NLS-1$
		
		if (!serverFolder.exists())
			serverFolder.create(true, true, subMonitor.newChild(1));
		
		serverFolder = project.getFolder("server/lib"); //$NON-NLS-1$
		
		if (!serverFolder.exists())
			serverFolder.create(true, true, subMonitor.newChild(1));
		
		serverFolder = project.getFolder("server/conf"); //$NON-NLS-1$
		
		if (!serverFolder.exists())
			serverFolder.create(true, true, subMonitor.newChild(1));
		
		// Each template stream is closed by the monitor once the file has been created
		IFile file = serverFolder.getFile("authenticationConfig.xml"); //$NON-NLS-1$
		InputStream fileInputStream = null;
		fileInputStream = NewRalsalorProjectWizard.class.getResourceAsStream(PROJECT_TEMPLATE_DIR + "/" + "authenticationConfig.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The child monitor is never used; creating it only moves overall progress on by one unit.
		// The file creation reports to the stream-closing monitor instead.
		subMonitor.newChild(1);
		file.create(fileInputStream, true, new CloseResourceProgressMonitor(fileInputStream));
		
		file = serverFolder.getFile("SMSConfig.xml"); //$NON-NLS-1$
		fileInputStream = NewRalsalorProjectWizard.class.getResourceAsStream(PROJECT_TEMPLATE_DIR + "/" + "SMSConfig.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		
		subMonitor.newChild(1);
		file.create(fileInputStream, true, new CloseResourceProgressMonitor(fileInputStream));
	
		fileInputStream = NewRalsalorProjectWizard.class.getResourceAsStream(PROJECT_TEMPLATE_DIR + "/" + RALSALOR_DEF_LOGIN_PAGE); //$NON-NLS-1$ //$NON-NLS-2$ 
		file = serverFolder.getFile(RALSALOR_DEF_LOGIN_PAGE);
		subMonitor.newChild(1);
		file.create(fileInputStream, true, new CloseResourceProgressMonitor(fileInputStream));
		
		file = serverFolder.getFile(RALSALOR_PROPERTIES_CONFIG_FILENAME);
		// The last three templates are looked up through the class loader rather than through the
		// class, with the same path string.
		fileInputStream = NewRalsalorProjectWizard.class.getClassLoader().getResourceAsStream(PROJECT_TEMPLATE_DIR + "/" + RALSALOR_PROPERTIES_CONFIG_FILENAME); //$NON-NLS-1$ //$NON-NLS-2$
		
		subMonitor.newChild(1);
		file.create(fileInputStream, true, new CloseResourceProgressMonitor(fileInputStream));
		
		file = serverFolder.getFile(DEFAULT_KEYSTORE_FILENAME);
		fileInputStream = NewRalsalorProjectWizard.class.getClassLoader().getResourceAsStream(PROJECT_TEMPLATE_DIR + "/" + DEFAULT_KEYSTORE_FILENAME); //$NON-NLS-1$ //$NON-NLS-2$
		
		subMonitor.newChild(1);
		file.create(fileInputStream, true, new CloseResourceProgressMonitor(fileInputStream));
	
		file = serverFolder.getFile(LOGGING_PROPERTIES_CONFIG_FILENAME);
		fileInputStream = NewRalsalorProjectWizard.class.getClassLoader().getResourceAsStream(PROJECT_TEMPLATE_DIR + "/" + LOGGING_PROPERTIES_CONFIG_FILENAME); //$NON-NLS-1$ //$NON-NLS-2$

		subMonitor.newChild(1);
		file.create(fileInputStream, true, new CloseResourceProgressMonitor(fileInputStream));
		subMonitor.done();
	}
	
	/**
	 * Folders that already exist are skipped. Their progress units are then only consumed by done.
	 */
	protected static void addSkeletonFolders(IProject project, IProgressMonitor monitor) throws CoreException {
		
		SubMonitor subMonitor = SubMonitor.convert(monitor, SKELETON_FOLDERS.length);
		
		for (String folderName : SKELETON_FOLDERS){
			IFolder skeletonFolder = project.getFolder(folderName);
			
			if(!skeletonFolder.exists()){

				skeletonFolder.create(true, true, subMonitor.newChild(1));
			}
		}
		subMonitor.done();

	}
	
	/**
	 * Rebuilds the JavaScript include path. Container and other non-source entries keep their
	 * original order, all source entries are merged into one appended after them, and then any
	 * missing containers are appended: base browser, JRE, then the Ralsalor API library. For
	 * example, [src A, JRE, src B] becomes [JRE, merged source, base browser, Ralsalor library].
	 */
	public static void addRalsaLorLibraryToProject(IProject project, IProgressMonitor monitor) throws CoreException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		
		IJavaScriptProject jsProject = JavaScriptCore.create(project);

		List<IIncludePathEntry> newIncludePathEntries = new ArrayList<IIncludePathEntry>();

		// Is the wl library id in the project
		boolean hasRalsalorContainer = false;

		// Is the "JRESystemLibrary" container in the project
		boolean hasJRELibraryContainer = false;

		// Is the "baseBrowser" container in the project
		boolean hasBaseBrowserLibraryContainer = false;

		IIncludePathEntry[] oldIncludePathEntries = jsProject.getRawIncludepath();
		// Source entries are merged into a single entry below
		List<IIncludePathEntry> sourceEntries = new ArrayList<IIncludePathEntry>();

		for (IIncludePathEntry includePathEntry : oldIncludePathEntries) {
			int entryKind = includePathEntry.getEntryKind();

			if (entryKind == IIncludePathEntry.CPE_CONTAINER){
				// A container is recognised by the first segment of its path only, so a container
				// path with further segments still counts as present.
				if (includePathEntry.getPath().segment(0).equals("com.ralsalor.studio.plugin.wizards.newproject.apiLibrary")){ //$NON-NLS-1$
					hasRalsalorContainer = true;
				} else if (includePathEntry.getPath().segment(0).equals(SUPER_TYPE_LIBRARY)){
					hasBaseBrowserLibraryContainer = true;
				} else if (includePathEntry.getPath().segment(0).equals(DEFAULT_JRE_PATH)) {
					hasJRELibraryContainer = true;
				}
				newIncludePathEntries.add(includePathEntry);
			} else if (entryKind == IIncludePathEntry.CPE_SOURCE) {
				// We need to capture the possibly several source entries that
				// are part of the project path
				// See below
				sourceEntries.add(includePathEntry);
			} else {
				newIncludePathEntries.add(includePathEntry);
			}
		}
		
		// Always added, even with no existing source entries; mergeSourceEntries then returns the
		// default entry on the project root.
		newIncludePathEntries.add(mergeSourceEntries(jsProject, sourceEntries));
		
		// if we don't have the base browser library, add it in
		if (!hasBaseBrowserLibraryContainer) {
			newIncludePathEntries.add(JavaScriptCore.newContainerEntry(new Path(SUPER_TYPE_LIBRARY)));
		}
		
		// if we don't have the JRE, add it in
		if(!hasJRELibraryContainer){
			newIncludePathEntries.add(JavaScriptCore.newContainerEntry(new Path(DEFAULT_JRE_PATH)));
		}

		// If we don't have the wl-libs, add it in
		if (!hasRalsalorContainer) {
			// The Ralsalor container's path comes from its registered initializer rather than a
			// fixed string.
			JsGlobalScopeContainerInitializer initializer = JavaScriptCore.getJsGlobalScopeContainerInitializer("com.ralsalor.studio.plugin.wizards.newproject.apiLibrary"); //$NON-NLS-1$
			newIncludePathEntries.add(JavaScriptCore.newContainerEntry(initializer.getPath()));
		}
		jsProject.setRawIncludepath(newIncludePathEntries.toArray(new IIncludePathEntry[0]),
					subMonitor.newChild(1));
		subMonitor.done();
	}
	
	
	/**
	 * Replaces the whole raw Java classpath with three entries: the default JRE container,
	 * server/java as source, and the server API container. Any earlier Java classpath entries are
	 * dropped. The output folder is bin/classes. The entries are collected in a HashSet, so their
	 * classpath order follows the set's iteration order rather than the order they are added in.
	 */
	private static void configureJavaProject(IProject project, IProgressMonitor monitor) throws JavaModelException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setOutputLocation(new Path(project.getFullPath() + "/bin/classes"), subMonitor.newChild(1));
		
		Set<IClasspathEntry> entries = new HashSet<IClasspathEntry>();
		entries.add(JavaRuntime.getDefaultJREContainerEntry());
		entries.add(JavaCore.newSourceEntry(new Path( project.getFullPath() + "/server/java"))); //$NON-NLS-1$
		entries.add(JavaCore.newContainerEntry(ServerAPIContainer.ID, null, null, false));
		
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), subMonitor.newChild(1));	
		subMonitor.done();
	}

	protected static IIncludePathEntry mergeSourceEntries(IJavaScriptProject jsProject, List<IIncludePathEntry> otherSourceEntries) {
		// First establish the Ralsalor defaults (native) and inject the entries from the project
		IIncludePathEntry result = JavaScriptCore.newSourceEntry(jsProject.getPath(), new IPath[] { NATIVE_PATH, EMPTY_SHELL_PATH, DOJO_PATH});
		
		if (!otherSourceEntries.isEmpty()) {
			for (IIncludePathEntry entry : otherSourceEntries) {
				// The entry is rebuilt on every iteration, so the sets carry the union of
				// everything merged so far.
				Set<IPath> newExclusionPatterns = new HashSet<IPath>(Arrays.asList(result.getExclusionPatterns()));
				newExclusionPatterns.addAll(convertToProjectRelativePaths(jsProject, entry, entry.getExclusionPatterns()));
				
				Set<IIncludePathAttribute> newExtraAttributes = new HashSet<IIncludePathAttribute>(Arrays.asList(result.getExtraAttributes()));
				newExtraAttributes.addAll(Arrays.asList(entry.getExtraAttributes()));
				
				result = JavaScriptCore.newSourceEntry(result.getPath(), result.getInclusionPatterns(), newExclusionPatterns.toArray(new IPath[0]), 
						null, newExtraAttributes.toArray(new IIncludePathAttribute[0]));
			}
		}
		
		return result;
	}

	/**
	 * The version is written only when wl_version is absent, so reconfiguring a project keeps the
	 * version it already records. A failed flush is logged, not thrown, so configuration still
	 * reports success.
	 */
	private static void configurePlatformVersion(IProject project, IProgressMonitor monitor) throws JavaModelException {
		 SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		
		// A project-scope node, stored by Eclipse in the project's .settings folder.
		IEclipsePreferences prefs = (new ProjectScope(project)).getNode(ORG_ECLIPSE_CORE_RESOURCES);
		
		if (prefs != null) {
			if (prefs.get(WL_VERSION, null) == null) {
				prefs.put(WL_VERSION, Activator.getVersion().toString());
			}
			
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				logger.error("Failed to write project preferences."); //$NON-NLS-1$
			}
		}
		
		subMonitor.done();
	}

	/**
	 * Each pattern is resolved against the entry's own path and then expressed relative to the
	 * project path. An empty array gives an empty set.
	 */
	protected static Set<IPath> convertToProjectRelativePaths(IJavaScriptProject jsProject, IIncludePathEntry entry, IPath[] paths) {
		Set<IPath> result = new HashSet<IPath>();
		
		for (IPath path : paths) {
			result.add(entry.getPath().append(path).makeRelativeTo(jsProject.getPath()));
		}
		
		return result;
	}

	/**
	 * Serves only to close a stream when IFile.create finishes and calls done; all other progress
	 * calls are ignored.
	 */
	private static class CloseResourceProgressMonitor implements IProgressMonitor {
		private final Closeable closeable;
		
		public CloseResourceProgressMonitor(Closeable closeable) {
			this.closeable = closeable;
		}

		@Override
		public void beginTask(String name, int totalWork) {
		}

		@Override
		public void done() {
			// closeQuietly accepts a null stream, which is what getResourceAsStream returns for a
			// missing template, and it swallows IOException.
			IOUtils.closeQuietly(this.closeable);
		}

		@Override
		public void internalWorked(double work) {		
		}

		@Override
		public boolean isCanceled() {
			// Never reports cancellation, so file creation is never cut short through this
			// monitor.
			return false;
		}

		@Override
		public void setCanceled(boolean value) {
		}

		@Override
		public void setTaskName(String name) {
		}

		@Override
		public void subTask(String name) {
		}

		@Override
		public void worked(int work) {
		}
	}

}
