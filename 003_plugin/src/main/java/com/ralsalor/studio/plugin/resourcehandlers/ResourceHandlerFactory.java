/*
 * Decides a file or folder's role in a Ralsalor project from folder names and descriptor files,
 * and adapts it to the matching handler. getAdapter rejects non-resources and resources outside
 * Ralsalor projects. It then runs the branch whose class equals the requested type; that branch
 * casts the resource, runs one static test, and returns a new handler or falls through to null.
 * The public static tests are shared with DerivedResourceHandlerFactory and build on each other.
 * Environment and common folder tests apply the application or shell test to the parent, and the
 * application test applies the native tests.
 */
package com.ralsalor.studio.plugin.resourcehandlers;

import com.ralsalor.common.type.Environment;
import com.ralsalor.nativeapp.android.schema.AndroidDescriptor;
import com.ralsalor.nativeapp.ios.schema.IOSDescriptor;
import com.ralsalor.nativeapp.javame.schema.JavaMEDescriptor;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterJSImplFileHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterXMLFileHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationAndroidEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.InnerApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationAndroidEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationAndroidFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts files and folders of a Ralsalor project to handlers chosen by folder layout and
 * descriptor files.
 */
public class ResourceHandlerFactory implements IAdapterFactory {
	/**
	 * Types advertised through getAdapterList, which returns this same array.
	 */
	private static final Class<?>[]		adapterList	= 
		new Class<?>[] {
			AdapterXMLFileHandler.class, 
			AdapterJSImplFileHandler.class, 
			AdapterFolderHandler.class,
			ApplicationFolderHandler.class, 
			ApplicationEnvironmentFolderHandler.class,
			InnerApplicationFolderHandler.class,
			InnerApplicationEnvironmentFolderHandler.class,
			ShellComponentFolderHandler.class,
			ShellComponentEnvironmentFolderHandler.class,
			NativeApplicationFolderHandler.class,
			NativeApplicationAndroidFolderHandler.class
			};
	/**
	 * Returns null for non-resources, for resources outside Ralsalor projects, and when the
	 * resource fails the test for the requested type.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (!(adaptableObject instanceof IResource)) {
			return null;
		}
		IResource adaptableIResource = (IResource) adaptableObject;
		
		if (!(PluginUtils.isRalsalorProject(adaptableIResource.getProject()))) {
			return null;
		}
		
		// The two file handlers depend only on names: a file named after its own folder, followed
		// by .xml or -impl.js.
		if (adapterType.equals(AdapterXMLFileHandler.class)) {

			IFile file = (IFile) adaptableObject;
			if (isAdapterXMLFile(file)) {
				return new AdapterXMLFileHandler(file);
			}
		}
		if (adapterType.equals(AdapterJSImplFileHandler.class)) {

			IFile file = (IFile) adaptableObject;
			if (isAdapterJSImplFile(file)) {
				return new AdapterJSImplFileHandler(file);
			}
		}
		// Folder handler branches run a static test on the cast folder, so the same rules apply
		// here as in DerivedResourceHandlerFactory.
		if (adapterType.equals(AdapterFolderHandler.class)) {
			IFolder folder = (IFolder) adaptableObject;
			if (isAdapterFolder(folder)){
				return new AdapterFolderHandler(folder);
			}
		}
		
		// Inner and top-level application folders share the application test and are told apart by
		// whether the app descriptor names a shell, so an application folder gets exactly one of
		// the two handlers.
		if (adapterType.equals(InnerApplicationFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isApplicationFolder(folder) && isInnerApplicationFolder(folder)) {
				return new InnerApplicationFolderHandler(folder);
			}
		}
		// The parent must be an inner application folder, and the name must be a known Environment
		// id other than the common one.
		if (adapterType.equals(InnerApplicationEnvironmentFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isInnerApplicationEnvironmentFolder(folder)) {
				return new InnerApplicationEnvironmentFolderHandler(folder);
			}
		}
		// Narrows the inner environment test to the folder named by the Android environment id.
		if (adapterType.equals(InnerApplicationAndroidEnvironmentFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isInnerApplicationEnvironmentFolder(folder) && folder.getName().equals(Environment.ANDROID.getId())) {
				return new InnerApplicationAndroidEnvironmentFolderHandler(folder);
			}
		}
		if (adapterType.equals(ApplicationFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isApplicationFolder(folder) && !isInnerApplicationFolder(folder)) {
				return new ApplicationFolderHandler(folder);
			}
		}
		if (adapterType.equals(ApplicationEnvironmentFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isApplicationEnvironmentFolder(folder)) {
				return new ApplicationEnvironmentFolderHandler(folder);
			}
		}
		// Same narrowing for the environment folders of a top-level application.
		if (adapterType.equals(ApplicationAndroidEnvironmentFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isApplicationEnvironmentFolder(folder) && folder.getName().equals(Environment.ANDROID.getId())) {
				return new ApplicationAndroidEnvironmentFolderHandler(folder);
			}
		}
		if (adapterType.equals(ShellComponentFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isShellComponentFolder(folder)) {
				return new ShellComponentFolderHandler(folder);
			}
		}
		if (adapterType.equals(ShellComponentEnvironmentFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isShellComponentEnvironmentFolder(folder)) {
				return new ShellComponentEnvironmentFolderHandler(folder);
			}
		}
		// The native test tries the Android, iOS and Java ME descriptors in turn, while the
		// Android handler below requires the Android descriptor only.
		if (adapterType.equals(NativeApplicationFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isNativeApplication(folder)) {
				return new NativeApplicationFolderHandler(folder);
			}
		}
		if (adapterType.equals(NativeApplicationAndroidFolderHandler.class)) {

			IFolder folder = (IFolder) adaptableObject;
			if (isNativeAndroidApplication(folder)) {
				return new NativeApplicationAndroidFolderHandler(folder);
			}
		}
		
		return null;
	}

	/**
	 * Only a folder directly under one named apps is probed. Both a null descriptor and any
	 * exception from the lookup give false.
	 */
	public static boolean isNativeAndroidApplication(IFolder folder) {
		if (!folder.getParent().getName().equals("apps")){
			return false;
		}
		AndroidDescriptor androidDescriptor = null;
		try {
			androidDescriptor = PluginUtils.getNativeAndroidApplicationDescriptor(folder);
			return androidDescriptor != null;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Same rule as the Android test, using the iOS descriptor lookup.
	 */
	public static boolean isNativeIOSApplication(IFolder folder) {
		if (!folder.getParent().getName().equals("apps")){
			return false;
		}
		IOSDescriptor iosDescriptor = null;
		try {
			iosDescriptor = PluginUtils.getNativeIOSApplicationDescriptor(folder);
			return iosDescriptor != null;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Same rule again, using the Java ME descriptor lookup.
	 */
	public static boolean isNativeJ2MEApplication(IFolder folder) {
		if (!folder.getParent().getName().equals("apps")){
			return false;
		}
		JavaMEDescriptor j2meDescriptor = null;
		try {
			j2meDescriptor = PluginUtils.getNativeJ2MEApplicationDescriptor(folder);
			return j2meDescriptor != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Short-circuits, so an Android app never triggers the other two lookups; other folders may
	 * cost up to three descriptor reads per call.
	 */
	public static boolean isNativeApplication(IFolder folder) {
		return isNativeAndroidApplication(folder) || isNativeIOSApplication(folder) || isNativeJ2MEApplication(folder);
	}

	/**
	 * Needs a parent named components and a shell-descriptor.xml member. Only the member's
	 * presence is checked, not its content.
	 */
	public static boolean isShellComponentFolder(IFolder folder) {
		if (!folder.getParent().getName().equals("components")){
			return false;
		}
		IResource descriptor = folder.findMember("shell-descriptor.xml");
		return descriptor != null;
	}


	/**
	 * True when the folder's application descriptor can be read and names a shell. A null
	 * descriptor throws on getShell and, like any read failure, gives false. The folder's location
	 * is not checked here.
	 */
	public static boolean isInnerApplicationFolder(IFolder folder) {
		try {
			AppDescriptor appDescriptor = PluginUtils.getApplicationDescriptor(folder);
			return appDescriptor.getShell() != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Requires the apps parent and an application-descriptor.xml member, and excludes native apps
	 * even when that file is present. Example: apps/foo holding application-descriptor.xml and no
	 * native descriptor is an application folder. The native test runs first, so each call may
	 * read up to three descriptors.
	 */
	public static boolean isApplicationFolder(IFolder folder) {
		if (!folder.getParent().getName().equals("apps")){
			return false;
		}
		IResource descriptor = folder.findMember("application-descriptor.xml");
		return !isNativeApplication(folder) && descriptor != null;
	}

	/**
	 * Example: if apps/bar is an inner application folder, apps/bar/X is an environment folder
	 * when X is a known Environment id other than the common id. A folder whose parent is the
	 * project gives false.
	 */
	public static boolean isInnerApplicationEnvironmentFolder(IFolder folder) {
		boolean isInnerApplicationEnvironmentFolder = false;
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			isInnerApplicationEnvironmentFolder = isInnerApplicationFolder((IFolder) parent);
		}
		if (isInnerApplicationEnvironmentFolder) {
			isInnerApplicationEnvironmentFolder = (Environment.get(folder.getName()) != null && !Environment.COMMON.getId().equals(folder.getName()));
		}

		return isInnerApplicationEnvironmentFolder;
	}

	/**
	 * Same rule with an application folder as parent. isApplicationFolder does not exclude inner
	 * apps, so a child of an inner app also passes.
	 */
	public static boolean isApplicationEnvironmentFolder(IFolder folder) {
		boolean isApplicationEnvironmentFolder = false;
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			isApplicationEnvironmentFolder = isApplicationFolder((IFolder) parent);
		}
		if (isApplicationEnvironmentFolder) {
			isApplicationEnvironmentFolder = (Environment.get(folder.getName()) != null && !Environment.COMMON.getId().equals(folder.getName()));
		}

		return isApplicationEnvironmentFolder;
	}

	/**
	 * Same rule with a shell component folder as parent.
	 */
	public static boolean isShellComponentEnvironmentFolder(IFolder folder) {
		boolean isShellComponentEnvironmentFolder = false;
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			isShellComponentEnvironmentFolder = isShellComponentFolder((IFolder) parent);
		}
		if (isShellComponentEnvironmentFolder) {
			isShellComponentEnvironmentFolder = (Environment.get(folder.getName()) != null && !Environment.COMMON.getId().equals(folder.getName()));
		}

		return isShellComponentEnvironmentFolder;
	}
	
	/**
	 * Counterpart that accepts only the folder named by the common environment id directly inside
	 * an application folder; a project-level parent gives false.
	 */
	public static boolean isApplicationCommonFolder(IFolder folder) {
		boolean isApplicationCommonFolder = false;
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			isApplicationCommonFolder = isApplicationFolder((IFolder) parent);
		}
		
		if (isApplicationCommonFolder) {
			isApplicationCommonFolder = Environment.get(folder.getName())==Environment.COMMON;
		}
		return isApplicationCommonFolder;
	}
	

	/**
	 * No descriptor is checked: any folder directly under a folder named adapters qualifies unless
	 * its name starts with a dot, such as .settings.
	 */
	public static boolean isAdapterFolder(IFolder folder) {
				
		if (folder.getName().startsWith(".")){
			return false;
		}

		return folder.getParent().getName().equals("adapters");
	}

	/**
	 * Only names are compared, so the folder need not lie under adapters. Example:
	 * adapters/rss/rss.xml matches, adapters/rss/feed.xml does not.
	 */
	private boolean isAdapterXMLFile(IFile file) {
		String adapterName = getAdapterName(file);
		return file.getName().equals(adapterName + ".xml");

	}
	
	/**
	 * Example: adapters/rss/rss-impl.js matches because its folder is named rss.
	 */
	private boolean isAdapterJSImplFile(IFile file) {
		String adapterName = getAdapterName(file);
		return file.getName().equals(adapterName + "-impl.js");

	}

	/**
	 * The name of the file's folder; a file directly under the project has none.
	 */
	private String getAdapterName(IFile file) {
		return file.getParent() instanceof IFolder ? file.getParent().getName() : "";
	}

	
	@Override
	public Class<?>[] getAdapterList() {
		return adapterList;
	}

	/**
	 * Accepts only the folder named by the common environment id directly inside a shell component
	 * folder.
	 */
	public static boolean isShellComponentCommonFolder(IFolder folder) {
		boolean isShellComponentCommonFolder = false;
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			isShellComponentCommonFolder = isShellComponentFolder((IFolder) parent);
		}
		
		if (isShellComponentCommonFolder) {
			isShellComponentCommonFolder = Environment.get(folder.getName())==Environment.COMMON;
		}
		return isShellComponentCommonFolder;
	}
}
