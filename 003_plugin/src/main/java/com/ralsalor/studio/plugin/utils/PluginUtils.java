/*
 * Static helpers that an Eclipse plugin uses to find a project's application, adapter and shell
 * component folders and to read or write their XML descriptors. The helpers also turn a workbench
 * selection into the matching folder handler through IResource.getAdapter, and they work out
 * defaults such as the server port and the platform version. Every member is static. The only
 * shared state is the logger and fixed constants. Each descriptor reader refreshes the file from
 * disk before checking that it exists, so edits made outside the workspace are seen. Missing files
 * or folders mostly give null or an empty collection rather than an exception.
 */
package com.ralsalor.studio.plugin.utils;

import com.ralsalor.builder.util.NativeResourcesFolders;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.xml.FileReaderFactory;
import com.ralsalor.common.xml.jaxb.SyncedJAXBObject;
import com.ralsalor.metadata.application.DescriptorParser;
import com.ralsalor.metadata.nativeapp.android.NativeAndroidDescriptorParser;
import com.ralsalor.metadata.nativeapp.ios.NativeIOSDescriptorParser;
import com.ralsalor.metadata.nativeapp.j2me.NativeJ2MEDescriptorParser;
import com.ralsalor.metadata.shell.ShellDescriptorParser;
import com.ralsalor.nativeapp.android.schema.AndroidDescriptor;
import com.ralsalor.nativeapp.ios.schema.IOSDescriptor;
import com.ralsalor.nativeapp.javame.schema.JavaMEDescriptor;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManagerFactory;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.IEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.IFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.ResourceHandlerFactory;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationCommonEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.InnerApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.InnerApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationCommonEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentEnvironmentFolderHandler;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.framework.Bundle;
import org.xml.sax.SAXException;

/**
 * Holds no instance state. Callers use the static methods directly, and most lookups return
 * handles that may point at folders not yet on disk.
 */
public class PluginUtils {

	/**
	 * Several lookups below log failures here and carry on with an empty or null result instead of
	 * rethrowing.
	 */
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			PluginUtils.class, RalsalorLogger.MessagesBundles.PLUGIN);
	/**
	 * Returned as-is by getDefaultHost. The port comes from getRalsalorServerPort instead.
	 */
	private static final String DEFAULT_HOST = "localhost";

	/**
	 * @return the full content of the given stream as a string
	 * @throws IOException if reading the stream fails
	 */
	public static String getContentAsString(InputStream inputStream) throws IOException {
		// Commons IO reads with the platform default charset and does not close the stream, so the
		// caller keeps ownership and must close it.
		return IOUtils.toString(inputStream);
	}
	
	/**
	 * Wraps any exception in an ERROR status under the plugin id and keeps the original as the
	 * cause, so its stack trace survives. For example, a NullPointerException with no message
	 * becomes a status whose message is "java.lang.NullPointerException".
	 */
	public static CoreException toCoreException(Exception e) {

	    // The raw message might be null, so we will use the class name in this case
	    String message = e.getLocalizedMessage();
	    if (message == null)
	        message = e.getClass().getName();

	    // Wrap in core exception
	    return new CoreException(new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", message, e));

	}
	
	/**
	 * Checks run in a fixed order and the first failure wins: keyword, then length over 255, then
	 * the character pattern. "var" reports a keyword, a 256-character name reports length even if
	 * its characters are invalid, and "2abc" reports a bad pattern. The identifier must not be
	 * null, because length() is called on it once the keyword check passes.
	 */
	public static IdentifierValidity isValidIdentifier(String identifier) {
		if (isJavaScriptKeyword(identifier))
			 return IdentifierValidity.javascriptKeyword(identifier);

		if(identifier.length() > 255) {
			return IdentifierValidity.longIdentifier();
		}
			
		// The whole string must match: one letter or underscore first, then letters, digits or
		// underscores. "_a1" passes. "a-b", "$x" and the empty string all fail.
		if(!identifier.matches("[a-zA-Z_]+[a-zA-Z0-9_]*")) {
			return IdentifierValidity.nonIdType();
		}
		
		return IdentifierValidity.success();
	}
	
	/**
	 * Matched exactly and case-sensitively, so "Var" or "Function" are not treated as keywords.
	 */
	private static final Set<String> JAVASCRIPT_KEYWORDS = new HashSet<String>(
			Arrays.asList("break", "do", "if", "switch", "typeof", "case",
					"else", "in", "this", "var", "catch", "false",
					"instanceof", "throw", "void", "continue", "finally", "new",
					"true", "while", "default", "for", "null", "try", "with",
					"delete", "function", "return"));

	private static boolean isJavaScriptKeyword(String name) {
		return JAVASCRIPT_KEYWORDS.contains(name);
	}
	
	
	/**
	 * Workspace scans below use this as their filter, so closed projects never appear in their
	 * results.
	 */
	public static boolean isRalsalorProject(IProject project){
		try {
			// A null project or one whose nature cannot be read, such as a closed or missing
			// project, counts as not a Ralsalor project instead of raising an error.
			if (project == null)
				return false;			   
			else 
				return project.hasNature("com.ralsalor.studio.plugin.RalsalorNature");
		} catch (CoreException e) {
			// e.g. the project is closed or does not exist
		}
		return false;
	}

	/**
	 * Used by isCleanOfProblemMarkers, which also counts subtypes of this marker.
	 */
	public static final String XML_PROBLEM_MARKER_TYPE = "org.eclipse.wst.xml.core.validationMarker"; 
	
	public static final String DOJO_FACET_ID = "rad.dojo";
	
	/**
	 * Returns false in three cases: the facet id is not defined in this installation, the project
	 * is not faceted, or reading the facets throws. getProjectFacet is only called once the id is
	 * known to be defined.
	 */
	public static boolean projectHasDojo(IProject project) {
		try {
			IProjectFacet dojoFacet = ProjectFacetsManager.isProjectFacetDefined(DOJO_FACET_ID) ? ProjectFacetsManager.getProjectFacet(DOJO_FACET_ID) : null;	
			if (dojoFacet == null )
				return false;
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);
			
			if (facetedProject == null)
				return false;
			
			return facetedProject.hasProjectFacet(dojoFacet);
		} catch (CoreException e) {
			return false;
		}
		
	}
	
	/**
	 * Never returns null. A folder that does not exist, or whose members cannot be read, gives an
	 * empty array, and the read error is logged. The folder itself must not be null.
	 */
	public static IResource[] getFolderMembers(IFolder folder) {
		if (!folder.exists()) {
			return new IResource[0];
		}
		try {
			return folder.members();
		} catch (CoreException e) {
			logger.error(e);
			return new IResource[0];
		}
	}

	/**
	 * Returns null for a null project or an empty or null name. Otherwise it returns a handle
	 * under "apps" that may not exist yet.
	 */
	public static IFolder getApplicationFolder(IProject project,String applicationName){ 
		if(project == null || applicationName == null || applicationName.isEmpty()){
			return null;
		}
		IFolder appsFolder = getApplicationsFolder(project);
		return appsFolder.getFolder(applicationName);
	}

	private static IFolder getApplicationsFolder(IProject project) {
		if(project != null){
			return project.getFolder("apps");
		}else{
			return null;
		}
	}

	/**
	 * A subfolder of "apps" counts only if it holds application-descriptor.xml and is not a native
	 * application. Order follows the folder's members. Files and descriptor-less folders are
	 * skipped.
	 */
	public static Collection<String> getApplicationNames(IProject project) {

		IResource[] appFolders = getFolderMembers(getApplicationsFolder(project));

		Collection<String> apps = new Vector<String>();
		for (IResource resource : appFolders) {
			if (resource instanceof IFolder) {
				if (((IFolder) resource).getFile("application-descriptor.xml").exists()) {
					// If it is an application folder
					if (!ResourceHandlerFactory.isNativeApplication((IFolder)resource)) {
						apps.add(resource.getName());
					}
				}
			}
		}

		return apps;
	}
	
	/**
	 * The complement of getApplicationNames: the same descriptor check, but it keeps only the
	 * folders that ResourceHandlerFactory reports as native.
	 */
	public static Collection<String> getNativeApplicationNames(IProject project) {

		IResource[] appFolders = getFolderMembers(getApplicationsFolder(project));

		Collection<String> apps = new Vector<String>();
		for (IResource resource : appFolders) {
			if (resource instanceof IFolder) {
				if (((IFolder) resource).getFile("application-descriptor.xml").exists()) {
					// If it is an application folder
					if (ResourceHandlerFactory.isNativeApplication((IFolder)resource)) {
						apps.add(resource.getName());
					}
				}
			}
		}

		return apps;
	}
	
	/**
	 * Gives the same names as getShellNames: subfolders of "components" holding
	 * shell-descriptor.xml. An empty list comes back when the folder is missing or unreadable.
	 */
	public static Collection<String> getShellComponentNames(IProject project) {

		IResource[] shellFolders = getFolderMembers(getShellComponentFolder(project));

		Collection<String> shells = new Vector<String>();
		for (IResource resource : shellFolders) {
			if (resource instanceof IFolder) {
				IFile shellDescriptor = ((IFolder) resource).getFile("shell-descriptor.xml");
				if (shellDescriptor.exists()) {
					shells.add(resource.getName());
				}
			}
		}

		return shells;
	}
	
	/**
	 * Unlike the application and shell scans, no descriptor is checked here. Every subfolder of
	 * "adapters" is listed and plain files are ignored.
	 */
	public static Collection<String> getAdapterNames(IProject project) {

		IResource[] adapterFolders = getFolderMembers(getAdaptersFolder(project));

		Collection<String> adapters = new Vector<String>();
		for (IResource resource : adapterFolders) {
			if (resource instanceof IFolder) {
				adapters.add(resource.getName());
			}
		}

		return adapters;
	}
	
	/**
	 * Walks every project in the workspace root, open or closed. Closed ones drop out because
	 * their nature cannot be read.
	 */
	public static Collection<IProject> getRalsalorProjectsInWorkspace() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		Collection<IProject> ralsalorProjects = new Vector<IProject>();
		for(IProject project : workspace.getRoot().getProjects()){
			if (isRalsalorProject(project))
				ralsalorProjects.add(project);
		}
		return ralsalorProjects;
	}
	
	public static IProject getRalsalorProjectByName(String name) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		for(IProject project : workspace.getRoot().getProjects()){
			// Non-Ralsalor projects are skipped even when their name matches. Returns null when
			// nothing matches.
			if (isRalsalorProject(project))
				if (project.getName().equals(name))
					return project;
		}
		return null;
	}


	/**
	 * Returns a handle only. It neither checks nor creates the folder, and project must not be
	 * null.
	 */
	public static IFolder getAdapterFolder(IProject project,String adapterName){
		IFolder adaptersFolder = project.getFolder("adapters");
		return adaptersFolder.getFolder(adapterName);
	}

	/**
	 * Creates at most two levels: the parent if missing, then the child. If the parent's own
	 * parent is missing, create throws CoreException. Existing folders are left as they are, so
	 * repeated calls are harmless. force=true lets creation proceed even if the workspace is out
	 * of sync with the disk.
	 */
	public static IFolder createFolder(IFolder parentFolder,String folderName) throws CoreException {
		if(!parentFolder.exists()){
			parentFolder.create(true,true,null);
		}
		IFolder folder = parentFolder.getFolder(folderName);
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
		return folder;
	}

	public static void createNativeResourcesFolders(IFolder parentFolder, Environment env) throws CoreException {
		
		// Hands the folder's file-system location to NativeResourcesFolders, so the directories
		// are made on disk rather than through the workspace API.
		NativeResourcesFolders.createDirectories(env, parentFolder.getLocation().toFile(), true);
		
	}
	
	/**
	 * Lists the environment folder names directly under the handler's folder. Each member is
	 * adapted to the shell or the application environment-folder handler, chosen by isShell().
	 * Members that do not adapt are skipped, and names keep member order.
	 */
	public static Collection<String> getExistingOptimizations(IFolderHandler selectedHandler) {
		IFolder folder = selectedHandler.getFolder();

		List<String> optimizations = new ArrayList<String>();
		for (IResource resource :  getFolderMembers(folder)) {
			if (selectedHandler.isShell()) {
				ShellComponentEnvironmentFolderHandler shellOptimizationFolderHandler = resource.getAdapter(ShellComponentEnvironmentFolderHandler.class);
				if (shellOptimizationFolderHandler != null) {
					optimizations.add(shellOptimizationFolderHandler.getEnvironmentName());

				}

			} else {
				ApplicationEnvironmentFolderHandler appOptimizationFolderHandler = resource.getAdapter(ApplicationEnvironmentFolderHandler.class);
				if (appOptimizationFolderHandler != null) {
					optimizations.add(appOptimizationFolderHandler.getEnvironmentName());

				}
			}
		}

		return optimizations;
	}
	
	/**
	 * Defaults to listing only environments that the application descriptor declares.
	 */
	public static List<Environment> getAppExistingOptimizationsEnvironments(IFolder applicationFolder) {
		return getAppExistingOptimizationsEnvironments(applicationFolder, true);
	}
	
	public static List<Environment> getAppExistingOptimizationsEnvironments(IFolder applicationFolder,
			boolean onlyDeclaredEnvironments) {
		// A null folder fails at once. The message then reads "The given folder 'null' ...".
		if (applicationFolder == null) {
			throw new RuntimeException("The given folder '" + applicationFolder + "' is not an application folder.");
		}
		ApplicationFolderHandler applicationFolderHandler = getApplicationFolderHandler(applicationFolder);
		return getAppExistingOptimizationsEnvironments(applicationFolderHandler, onlyDeclaredEnvironments);
	}

	/**
	 * The descriptor is parsed only when filtering is asked for. A parse failure is logged and
	 * leaves the descriptor null, and that null is then passed to each environment check. Example:
	 * folders "android" and "iphone" exist and the descriptor declares only Android. With
	 * filtering the result is [ANDROID]; without it the result is both, in folder order.
	 */
	public static List<Environment> getAppExistingOptimizationsEnvironments(ApplicationFolderHandler applicationFolderHandler,
			boolean onlyDeclaredEnvironments) {
		List<Environment> existingEnvironments = new ArrayList<Environment>();
		IFolder applicationFolder = applicationFolderHandler.getFolder();
		AppDescriptor applicationDescriptor = null;
		if (onlyDeclaredEnvironments){
			try {
				applicationDescriptor = getApplicationDescriptor(applicationFolder);
			} catch (Exception e) {
				logger.error(e);
			}
		}
		Collection<String> appOptimizations = PluginUtils.getExistingOptimizations(applicationFolderHandler);
		for (String environmentName : appOptimizations) {
			Environment env = Environment.get(environmentName);
			if (onlyDeclaredEnvironments && !EnvironmentManagerFactory.get(env).isDeclaredInAppDescriptor(applicationDescriptor)) {
				// Skip environments not declared in this application's descriptor
				continue;
			} 
			
			existingEnvironments.add(env);
		}
		return existingEnvironments;
	}
	
	/**
	 * Unlike the application variant, there is no descriptor filter. Every environment folder
	 * under the shell becomes an Environment. shellFolder must adapt to
	 * ShellComponentFolderHandler.
	 */
	public static List<Environment> getShellExistingOptimizationsEnvironments(IFolder shellFolder) {
		ShellComponentFolderHandler shellResource = shellFolder.getAdapter(ShellComponentFolderHandler.class);
		List<Environment> existingEnvironments = new ArrayList<Environment>();
		Collection<String> shellOptimizations = PluginUtils.getExistingOptimizations(shellResource);
		for (String environmentName : shellOptimizations) {
			existingEnvironments.add(Environment.get(environmentName));
		}
		return existingEnvironments;
	}
	
	
	/**
	 * Looks only at the first selected element. Any resource inside an application, regular or
	 * inner, is mapped up to its application folder's handler. The result is null for a
	 * non-structured selection, a non-resource element, or a resource outside any application.
	 */
	public static ApplicationFolderHandler getSelectedApplicationFolder(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {

			return null;

		}

		Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
		if (!(selectedElement instanceof IResource)) {
			return null;
		}
		
		IResource resource = (IResource) selectedElement;
		ApplicationDerivedResourceHandler applicationDerivedResource = getApplicationDerivedResourceHandler(resource);
		if (applicationDerivedResource == null) {
			return null;
		}
		
		IFolder applicationFolder = applicationDerivedResource.getApplicationFolder();
		return getApplicationFolderHandler(applicationFolder);
	}
	
	/**
	 * Falls back to the inner-application adapter when the regular one does not apply. The
	 * assignment compiles only because the inner handler type is a subtype of
	 * ApplicationDerivedResourceHandler.
	 */
	private static ApplicationDerivedResourceHandler getApplicationDerivedResourceHandler(IResource resource) {
		ApplicationDerivedResourceHandler applicationDerivedResource = resource.getAdapter(ApplicationDerivedResourceHandler.class);
		if (applicationDerivedResource == null) {
			applicationDerivedResource = resource.getAdapter(InnerApplicationDerivedResourceHandler.class);
		}
		return applicationDerivedResource;
	}

	private static NativeApplicationDerivedResourceHandler getNativeApplicationDerivedResourceHandler(IResource resource) {
		return resource.getAdapter(NativeApplicationDerivedResourceHandler.class);
	}
	
	/**
	 * Tries the common-environment adapter first, then the wider chain in
	 * getApplicationEnvironmentDerivedResourceHandler, which also covers shell component
	 * environments.
	 */
	public static IEnvironmentDerivedResourceHandler getSelectedEnvironmentFolder(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {

			return null;

		}


		Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
		if (!(selectedElement instanceof IResource)) {
			return null;
		}
		IResource resource = (IResource) selectedElement;
		IEnvironmentDerivedResourceHandler environmentDerivedResource = null;
		environmentDerivedResource = resource.getAdapter(ApplicationCommonEnvironmentDerivedResourceHandler.class);
		if (environmentDerivedResource == null) {
			environmentDerivedResource = getApplicationEnvironmentDerivedResourceHandler(resource);
		}
		if (environmentDerivedResource == null) {
			return null;
		}
		
		IFolder environmentFolder = environmentDerivedResource.getEnvironmentFolder();
		// Adapts the environment folder to the same concrete handler class that matched the
		// selection. Selecting a file deep inside an "android" folder therefore yields the handler
		// for that "android" folder itself, not for the file.
		return environmentFolder.getAdapter(environmentDerivedResource.getClass());
	}
	
	public static AdapterFolderHandler getSelectedAdapterFolder(ISelection selection) {

		// Like the other selection helpers, any selection that is not structured gives null.
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		// The first element must adapt to AdapterDerivedResourceHandler. Its adapter folder is
		// then adapted again, so the handler returned is for the folder, not the selected
		// descendant.
		Object selectedElement = ((IStructuredSelection)selection).getFirstElement();
		if (selectedElement instanceof IResource) {
			IResource resource = (IResource)selectedElement;

			AdapterDerivedResourceHandler adapterDerivedResource = resource.getAdapter(AdapterDerivedResourceHandler.class);
			if (adapterDerivedResource != null) {

				IFolder adapterFolder = adapterDerivedResource.getAdapterFolder();
				return adapterFolder.getAdapter(AdapterFolderHandler.class);

			}
		}
		return null;
	}

	/**
	 * The refresh at depth zero syncs just this file with disk, so exists() sees files added or
	 * removed outside Eclipse. Returns null when there is no descriptor. The stream is closed in
	 * finally even when parse throws. The parse receives the schema package name and this class's
	 * class loader.
	 */
	public static SyncedJAXBObject<AppDescriptor> getSyncedApplicationDescriptor(IFolder applicationFolder) throws ParserConfigurationException, SAXException, IOException,
	JAXBException, CoreException {
		SyncedJAXBObject<AppDescriptor> sync = new SyncedJAXBObject<AppDescriptor>(AppDescriptor.class);

		IFile descriptorFile = applicationFolder.getFile("application-descriptor.xml");
		descriptorFile.refreshLocal(IResource.DEPTH_ZERO, null);

		if (descriptorFile.exists()) {
			InputStream inputStream = null;
			try {
				inputStream = descriptorFile.getContents(); 

				sync.parse(inputStream, "com.ralsalor.widget.descriptor.schema",PluginUtils.class.getClassLoader());
				return sync;
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}

		return null;
	}
	
	/**
	 * Reads the same application-descriptor.xml as the generic variant but binds it to the Android
	 * schema. The caller must know the application is a native Android one.
	 */
	public static SyncedJAXBObject<AndroidDescriptor> getSyncedNativeAndroidApplicationDescriptor(IFolder applicationFolder) throws ParserConfigurationException, SAXException, IOException,
	JAXBException, CoreException {
		SyncedJAXBObject<AndroidDescriptor> sync = new SyncedJAXBObject<AndroidDescriptor>(AndroidDescriptor.class);

		IFile descriptorFile = applicationFolder.getFile("application-descriptor.xml");
		descriptorFile.refreshLocal(IResource.DEPTH_ZERO, null);

		if (descriptorFile.exists()) {
			InputStream inputStream = null;
			try {
				inputStream = descriptorFile.getContents(); 

				sync.parse(inputStream, "com.ralsalor.nativeapp.android.schema", PluginUtils.class.getClassLoader());
				return sync;
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}

		return null;
	}
	
	/**
	 * Unlike the synced variant, this reads through the file-system location via FileReaderFactory
	 * rather than the workspace stream, and returns the plain model. The result is null when the
	 * file is absent after the refresh.
	 */
	public static AppDescriptor getApplicationDescriptor (IFolder applicationFolder) throws IOException, CoreException{
		
		IFile descriptorFile = applicationFolder.getFile("application-descriptor.xml");
		
		
		descriptorFile.refreshLocal( IResource.DEPTH_ZERO, null );

		if(descriptorFile.exists()){
			DescriptorParser parser = new DescriptorParser();
		    parser.parse(new FileReaderFactory(descriptorFile.getLocation().toFile()));	  
		    return (AppDescriptor) parser.getModel();
		}else{
			return null;
		}
	}
	
	
	/**
	 * Same file and flow as getApplicationDescriptor, parsed with the native Android parser.
	 */
	public static AndroidDescriptor getNativeAndroidApplicationDescriptor (IFolder applicationFolder) throws IOException, CoreException{
		
		IFile descriptorFile = applicationFolder.getFile("application-descriptor.xml");
		
		
		descriptorFile.refreshLocal( IResource.DEPTH_ZERO, null );

		if(descriptorFile.exists()){
			NativeAndroidDescriptorParser parser = new NativeAndroidDescriptorParser();
		    parser.parse(new FileReaderFactory(descriptorFile.getLocation().toFile()));	  
		    return (AndroidDescriptor) parser.getModel();
		}else{
			return null;
		}
	}
	
	/**
	 * Same file and flow as getApplicationDescriptor, parsed with the native iOS parser.
	 */
	public static IOSDescriptor getNativeIOSApplicationDescriptor (IFolder applicationFolder) throws IOException, CoreException{
		
		IFile descriptorFile = applicationFolder.getFile("application-descriptor.xml");
		
		
		descriptorFile.refreshLocal( IResource.DEPTH_ZERO, null );

		if(descriptorFile.exists()){
			NativeIOSDescriptorParser parser = new NativeIOSDescriptorParser();
		    parser.parse(new FileReaderFactory(descriptorFile.getLocation().toFile()));	  
		    return (IOSDescriptor) parser.getModel();
		}else{
			return null;
		}
	}
	
	/**
	 * Same file and flow as getApplicationDescriptor, parsed with the native Java ME parser.
	 */
	public static JavaMEDescriptor getNativeJ2MEApplicationDescriptor (IFolder applicationFolder) throws IOException, CoreException{
		
		IFile descriptorFile = applicationFolder.getFile("application-descriptor.xml");
		
		
		descriptorFile.refreshLocal( IResource.DEPTH_ZERO, null );

		if(descriptorFile.exists()){
			NativeJ2MEDescriptorParser parser = new NativeJ2MEDescriptorParser();
		    parser.parse(new FileReaderFactory(descriptorFile.getLocation().toFile()));	  
		    return (JavaMEDescriptor) parser.getModel();
		}else{
			return null;
		}
	}
	
	/**
	 * Joins three parts in this order: project name, application folder name, then the
	 * environment's class name from EnvironmentManager.
	 */
	public static String createMobileProjectName(IFolder applicationFolder, Environment env) {
		return GeneralUtil.toCamelCaseNotation(applicationFolder.getProject().getName(),applicationFolder.getName(),EnvironmentManager.getClassName(env));
	}
	
	public static boolean isEmptyStringOrNull(String str) {
		// True for null, "" and whitespace-only text such as "   ". isEmpty(null) short-circuits,
		// so trim() is never called on null.
		return StringUtils.isEmpty(str) || StringUtils.isEmpty(str.trim());
	}

	//TODO create a wl parser for shells
	public static SyncedJAXBObject<ShellDescriptor> getSyncedShellDescriptor(IFolder shellFolder) throws ParserConfigurationException, SAXException, IOException,
	JAXBException, CoreException {
		// Same read pattern as getSyncedApplicationDescriptor, applied to shell-descriptor.xml
		// with the shell schema package.
		SyncedJAXBObject<ShellDescriptor> sync = new SyncedJAXBObject<ShellDescriptor>(ShellDescriptor.class);

		IFile descriptorFile = shellFolder.getFile("shell-descriptor.xml");
		descriptorFile.refreshLocal(IResource.DEPTH_ZERO, null);

		if (descriptorFile.exists()) {
			InputStream inputStream = null;
			try {
				inputStream = descriptorFile.getContents(); 

				sync.parse(inputStream, "com.ralsalor.shell.schema", PluginUtils.class.getClassLoader());
				return sync;
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}

		return null;
	}

	/**
	 * When the file exists and overwrite is false, the method returns without writing. Otherwise
	 * the XML is encoded as UTF-8 and either creates the file or replaces its contents, keeping
	 * local history. The finally block closes the stream and refreshes even if the write throws.
	 */
	public static void writeShellDescriptor(IFolder shellFolder, String updatedXml, boolean overwrite) throws CoreException, IOException {
		IFile descriptorFile = null;
		descriptorFile = shellFolder.getFile("shell-descriptor.xml");
		if(descriptorFile.exists() && !overwrite){
			return;
		}
		InputStream bis = null;
		try {
			bis = new ByteArrayInputStream(updatedXml.getBytes("UTF-8"));
			if (!descriptorFile.exists()) {
				descriptorFile.create(bis, true, null);
			} else {
				descriptorFile.setContents(bis, true, true, null);
			}
		} finally {
			IOUtils.closeQuietly(bis);
			if(descriptorFile!=null){
				descriptorFile.refreshLocal(IResource.DEPTH_INFINITE, null);
			} else {
				shellFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		}
	}
	
	/**
	 * Same write rules as writeShellDescriptor, applied to application-descriptor.xml.
	 */
	public static void writeApplicationDescriptor(IFolder applicationFolder, String updatedXml, boolean overwrite) throws CoreException, IOException {
		IFile descriptorFile = null;
		descriptorFile = applicationFolder.getFile("application-descriptor.xml");
		if(descriptorFile.exists() && !overwrite){
			return;
		}
		InputStream bis = null;
		try {
			bis = new ByteArrayInputStream(updatedXml.getBytes("UTF-8"));
			if (!descriptorFile.exists()) {
				descriptorFile.create(bis, true, null);
			} else {
				descriptorFile.setContents(bis, true, true, null);
			}
		} finally {
			IOUtils.closeQuietly(bis);
			if(descriptorFile!=null){
				descriptorFile.refreshLocal(IResource.DEPTH_INFINITE, null);
			} else {
				applicationFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		}
	}
	
	/**
	 * Reads a project-scoped preference. The node is named by the qualifier of Activator's
	 * "version" QualifiedName, and the key is built by getVersionNodeName. Any failure is logged
	 * and gives null, as does a missing key.
	 */
	private static String getProjectPluginVersion(IProject project, String appName){

		try {

			ProjectScope projectScope = new ProjectScope(project);
			QualifiedName qName = Activator.getQName("version");
			IEclipsePreferences node = projectScope.getNode(qName.getQualifier());

			if(node == null){
				return null;
			}

			return node.get(getVersionNodeName(qName, appName),null);
		} catch (Exception e) {
			logger.error(e);
			return null;
		}			
	}

	/**
	 * The key is the name's local part alone when appName is null or empty. Otherwise ".appName"
	 * is appended. With local part L and appName "shop", the key is "L.shop".
	 */
	private static String getVersionNodeName(QualifiedName qName, String appName) {
		return qName.getLocalName() + ((appName == null || appName.isEmpty()) ? "" : "." + appName);
	}

	/**
	 * Tries three sources in order and stops at the first non-empty value: the descriptor's
	 * platformVersion, the application-specific project preference, then the project-wide one. A
	 * null or empty application name makes getApplicationFolder return null. The descriptor read
	 * then throws, only a warning is logged, and the lookup falls through to the preferences.
	 */
	public static Version getPlatformVersion(IProject project,String applicationName){
		// If we have app descriptor, then we use "platformVersion" element there:
		AppDescriptor applicationDescriptor = null;
		try {
			applicationDescriptor = getApplicationDescriptor(getApplicationFolder(project,applicationName));

		} catch (Exception e) {
			logger.warn("Cannot read application descriptor. " + e.getMessage());
		}
		String version = null;
		if (applicationDescriptor != null) {
			version = applicationDescriptor.getPlatformVersion();
		}

		//if version is null, try to get the information from the project.
		if (StringUtils.isEmpty(version)){
			version = getProjectPluginVersion(project,applicationName);
		}

		//fallback. 
		if(StringUtils.isEmpty(version)){
			version =  getProjectPluginVersion(project,null);
		}

		return new Version(version);
	}
	
	public static ImageDescriptor getEnvironmentImageDescriptor(String envName){
		// Looks for "/images/env/<envName>.png" inside this plugin's bundle. The JFace helper
		// returns null when the image cannot be found.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin", "/images/env/" + envName + ".png");
	}

	/**
	 * Only the folder's project is used, so every application in a project shares the same "bin"
	 * folder.
	 */
	public static IFolder getDefaultDeployablesFolder(IFolder appFolder) {
		return appFolder.getProject().getFolder("bin");
	}
	
	/**
	 * Only the folder's project is used, so every application in a project shares "apps-backup".
	 */
	public static IFolder getDefaultAppsBackupFolder(IFolder appFolder){
		return appFolder.getProject().getFolder("apps-backup");
	}

	/**
	 * Handle for "<application>/<environment id>/native". Neither folder is checked or created.
	 */
	public static IFolder getEnvironmentNativeFolder(IFolder applicationFolder,
			Environment env) {
		IFolder optimizationFolder = applicationFolder.getFolder(env.getId());
		return optimizationFolder.getFolder("native");
	}
	
	public static String getDefaultHost() {
		return DEFAULT_HOST;
	}
	
	/**
	 * The port as text, so any "ralsalor.port" override also applies here.
	 */
	public static String getDefaultPort(){
		return String.valueOf(getRalsalorServerPort());
	}

	/**
	 * Falls back to the inner-application adapter, as getApplicationDerivedResourceHandler does.
	 * The result is null when the resource is not an application folder.
	 */
	public static ApplicationFolderHandler getApplicationFolderHandler(IResource applicationFolder) {
		ApplicationFolderHandler applicationFolderHandler = applicationFolder.getAdapter(ApplicationFolderHandler.class);
		if (applicationFolderHandler == null) {
			applicationFolderHandler = applicationFolder.getAdapter(InnerApplicationFolderHandler.class);
		}
		return applicationFolderHandler;
	}
	
	public static NativeApplicationFolderHandler getNativeApplicationFolderHandler(IResource applicationFolder) {
		return applicationFolder.getAdapter(NativeApplicationFolderHandler.class);
	}
	
	/**
	 * Tries four adapters in order and returns the first match: application environment,
	 * application common environment, inner application environment, then shell component
	 * environment. Returns null if none applies.
	 */
	public static IEnvironmentDerivedResourceHandler getApplicationEnvironmentDerivedResourceHandler(IResource resource) {
		IEnvironmentDerivedResourceHandler environmentDerivedResourceHandler = resource.getAdapter(ApplicationEnvironmentDerivedResourceHandler.class);
		
		if (environmentDerivedResourceHandler == null) {
			environmentDerivedResourceHandler = resource.getAdapter(ApplicationCommonEnvironmentDerivedResourceHandler.class);
		}
		if (environmentDerivedResourceHandler == null) {
			environmentDerivedResourceHandler = resource.getAdapter(InnerApplicationEnvironmentDerivedResourceHandler.class);
		}
		
		if (environmentDerivedResourceHandler == null) {
			environmentDerivedResourceHandler = resource.getAdapter(ShellComponentEnvironmentDerivedResourceHandler.class);
		}
		return environmentDerivedResourceHandler;
	}
	
	/**
	 * Falls back from the regular to the inner common-environment adapter, and returns null when
	 * neither applies.
	 */
	public static ApplicationCommonEnvironmentDerivedResourceHandler getApplicationCommonEnvironmentDerivedResourceHandler(IResource resource) {
		ApplicationCommonEnvironmentDerivedResourceHandler applicationCommonEnvironmentDerivedResourceHandler = resource.getAdapter(ApplicationCommonEnvironmentDerivedResourceHandler.class);
		if (applicationCommonEnvironmentDerivedResourceHandler == null) {
			applicationCommonEnvironmentDerivedResourceHandler = resource.getAdapter(InnerApplicationCommonEnvironmentDerivedResourceHandler.class);
		}
		
		return applicationCommonEnvironmentDerivedResourceHandler;
	}
	
	
	
	/**
	 * Maps any resource inside a shell component up to the handler of its component folder. The
	 * checks and null cases mirror getSelectedApplicationFolder.
	 */
	public static ShellComponentFolderHandler getSelectedShellFolder(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
	
		Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
		if (!(selectedElement instanceof IResource)) {
			return null;
		}
		
		
		IResource resource = (IResource) selectedElement;
		ShellComponentDerivedResourceHandler shellDerivedResource = resource.getAdapter(ShellComponentDerivedResourceHandler.class);
		if (shellDerivedResource == null) {
			return null;
		}
	
		IFolder shellFolder = shellDerivedResource.getShellComponentFolder();
		return shellFolder.getAdapter(ShellComponentFolderHandler.class);
	}
	
	/**
	 * Handle only, under "components". The folder may not exist, and project must not be null.
	 */
	public static IFolder getShellComponentFolder(IProject project, String shellComponentName){
		IFolder shellsFolder = getShellComponentFolder(project);
		return shellsFolder.getFolder(shellComponentName);
	}
	
	private static IFolder getShellComponentFolder(IProject project) {
		return project.getFolder("components");
	}

	private static IFolder getAdaptersFolder(IProject project){
		return project.getFolder("adapters");
	}
	
	/**
	 * Same file-system parse flow as getApplicationDescriptor, using the shell parser on
	 * shell-descriptor.xml. Returns null when the file is absent.
	 */
	public static ShellDescriptor getShellComponentDescriptor(IFolder shellComponentFolder) throws IOException, CoreException {
		
		IFile descriptorFile = shellComponentFolder.getFile("shell-descriptor.xml");
		
		descriptorFile.refreshLocal( IResource.DEPTH_ZERO, null );

		if(descriptorFile.exists()){
			ShellDescriptorParser parser = new ShellDescriptorParser();
		    parser.parse(new FileReaderFactory(descriptorFile.getLocation().toFile()));	  
		    return (ShellDescriptor) parser.getModel();
		} else {
			return null;
		}
	}
	
	/**
	 * Yields the same names as getShellComponentNames. Read errors are logged, and whatever was
	 * collected so far is returned.
	 */
	public static Collection<String> getShellNames(IProject project) {
		Collection<String> shells = new Vector<String>();
		try {
			IFolder componentsFolder = project.getFolder("components");
			if(componentsFolder != null && componentsFolder.exists()){
				IResource[] shellFolders = componentsFolder.members();
				for (IResource resource : shellFolders) {
					if (resource instanceof IFolder) {
						if (((IFolder) resource).getFile("shell-descriptor.xml").exists()) {
							// If it is a shell folder
							shells.add(resource.getName());
						}
					}
				}
			}
		} catch (CoreException e) {
			logger.error(e);
		}
		return shells;
	}
	
	/**
	 * Returns a HashSet, so repeated skin names collapse into one and order is not kept. The set
	 * is empty when getSkins returns null.
	 */
	public static Collection<String> getSkinNames(IFolder appFolder, Environment env) {
		EnvironmentWithSkinDescriptor.Skins skins =  getSkins(appFolder, env);
		Collection<String> skinNames = new HashSet<String>();
		if(skins!=null)	{
			for(EnvironmentWithSkinDescriptor.Skins.Skin skin : skins.getSkin()){
				skinNames.add(skin.getName());
			}
		}
		return skinNames;
	}
	
	/**
	 * IO and workspace errors are logged and give null. Other runtime exceptions from parsing
	 * still propagate.
	 */
	public static EnvironmentWithSkinDescriptor.Skins getSkins(IFolder appFolder, Environment env) {
		EnvironmentWithSkinDescriptor.Skins skins = null;
		try {
			AppDescriptor appDescriptor = PluginUtils.getApplicationDescriptor(appFolder);
			if(appDescriptor == null){
				return null;
			}
			// Only Android, iPhone, BlackBerry and iPad carry skins here, and any other
			// environment returns null. A descriptor with no section for a listed environment
			// also gives null.
			if (Environment.ANDROID.equals(env)) {
				skins = appDescriptor.getAndroid() == null ? null : appDescriptor.getAndroid().getSkins();
			} else if (Environment.IPHONE.equals(env)) {
				skins = appDescriptor.getIphone() == null ? null : appDescriptor.getIphone().getSkins();
			} else if (Environment.BLACKBERRY.equals(env)) {
				skins = appDescriptor.getBlackberry() == null ? null : appDescriptor.getBlackberry().getSkins();
			} else if (Environment.IPAD.equals(env)) {
				skins = appDescriptor.getIpad() == null ? null : appDescriptor.getIpad().getSkins();
			} 
		} catch (IOException e) {
			logger.error(e.getLocalizedMessage());
		} catch (CoreException e) {
			logger.error(e.getLocalizedMessage());
		}
		
		return skins;
	}

	/**
	 * The bundle's location string is kept as a fallback. It is replaced by the absolute path of
	 * the bundle file when that can be resolved, and an IOException only prints a trace. The
	 * plugin's Activator must already be started, because getDefault() is used directly.
	 */
	public static String getPluginInstallDir(){
		Bundle b = Activator.getDefault().getBundle();
		String pluginLocation = b.getLocation();
		try {
			pluginLocation = FileLocator.getBundleFile(b).getAbsolutePath();
		} catch (IOException e) {
				e.printStackTrace();
				
		}
		return pluginLocation;
		
	}
	
	/**
	 * Read on each call, so a property change takes effect without restarting.
	 */
	public static int getRalsalorServerPort() {
		final int DEFAULT_PROTOTYPE_PORT = 8080;
		int port = DEFAULT_PROTOTYPE_PORT;
		// The "ralsalor.port" system property overrides the default 8080. A value that is not an
		// integer logs a warning and keeps 8080. No range check is made, so "-1" or "70000" is
		// returned as given.
		String property = System.getProperty("ralsalor.port");
		if(property != null) {
			try {
				port = Integer.parseInt(property);
			} catch (Exception e) {
				port = DEFAULT_PROTOTYPE_PORT;
				logger.warn("Failed getting port from system variable. Not an int: " + property);
			}
		}
		return port;
	}

	/**
	 * Mirrors getSelectedApplicationFolder but only for native applications. There is no
	 * inner-application fallback.
	 */
	public static NativeApplicationFolderHandler getSelectedNativeApplicationFolderHandler(
			ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {

			return null;

		}

		Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
		if (!(selectedElement instanceof IResource)) {
			return null;
		}
		
		IResource resource = (IResource) selectedElement;
		NativeApplicationDerivedResourceHandler applicationDerivedResource = getNativeApplicationDerivedResourceHandler(resource);
		if (applicationDerivedResource == null) {
			return null;
		}
		
		IFolder applicationFolder = applicationDerivedResource.getApplicationFolder();
		return getNativeApplicationFolderHandler(applicationFolder);
		
		
	}

	/**
	 * The name is placed before the literal "Test": "shop" becomes "shopTest", and null becomes
	 * "nullTest".
	 */
	public static String buildNameForTestApplication(String initialName) {
		final String TEST_INNER_APPLICATION_NAME_FORMAT = "{0}Test";
		return MessageFormat.format(TEST_INNER_APPLICATION_NAME_FORMAT, initialName);
	}
	
	/**
	 * Scans the whole subtree for XML validation markers, subtypes included, and returns false at
	 * the first one of error severity. Warnings and info markers do not count. Each marker must
	 * carry a severity attribute, because the value is cast and unboxed directly.
	 */
	public static boolean isCleanOfProblemMarkers(IResource resource) throws CoreException {
		
		IMarker[] markers = resource.findMarkers(PluginUtils.XML_PROBLEM_MARKER_TYPE,true, IResource.DEPTH_INFINITE);
		for (IMarker iMarker : markers) {
			int severity = ((Integer)iMarker.getAttribute(IMarker.SEVERITY)).intValue();
			if(severity >= IMarker.SEVERITY_ERROR){
				return false;
			}
		}//for - end
		return true;
	}

}
