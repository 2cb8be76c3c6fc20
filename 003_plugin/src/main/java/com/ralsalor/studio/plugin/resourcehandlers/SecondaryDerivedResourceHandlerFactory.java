/*
 * Turns a workspace resource into a handler object for the environment, common, shell component or
 * native application folder that governs it, acting as an Eclipse adapter factory. getAdapter
 * first rejects anything that is not a resource or lies outside a Ralsalor project. It then picks
 * the one branch whose handler class equals the requested type, asks a finder for the folder, and
 * wraps the resource and that folder in a new handler. Most finders walk up the parent chain until
 * a folder passes a ResourceHandlerFactory test or the project is reached, and the narrower
 * finders then filter that folder by comparing its name with an Environment id. The native finders
 * look only at the resource and its direct parent. No state is kept between calls apart from the
 * constant adapter list.
 */
package com.ralsalor.studio.plugin.resourcehandlers;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationAndroidEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationCommonEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationIosEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationWindows8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationWindowsPhone8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationAndroidEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationCommonEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationIosEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationWindows8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationWindowsPhone8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeAndroidApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeIOSApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeJ2MEApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentCommonEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentIosEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentWindows8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentWindowsPhone8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts workspace resources in Ralsalor projects to derived resource handlers, one handler class
 * for each kind of environment or native application folder.
 */
public class SecondaryDerivedResourceHandlerFactory implements IAdapterFactory {

	/**
	 * Every type here has exactly one matching branch in getAdapter, and getAdapterList gives this
	 * array to the platform. A new handler type must be added both here and in getAdapter, or the
	 * platform will never ask for it or never get it. The order of entries does not matter, since
	 * getAdapter compares the requested class with equals.
	 */
	@SuppressWarnings("rawtypes")
	private static final Class<?>[] adapterList = new Class<?>[]{
		ApplicationEnvironmentDerivedResourceHandler.class,
		ApplicationIosEnvironmentDerivedResourceHandler.class,
		ApplicationAndroidEnvironmentDerivedResourceHandler.class,
		ApplicationCommonEnvironmentDerivedResourceHandler.class,
		InnerApplicationEnvironmentDerivedResourceHandler.class,
		InnerApplicationIosEnvironmentDerivedResourceHandler.class,
		InnerApplicationAndroidEnvironmentDerivedResourceHandler.class,
		InnerApplicationCommonEnvironmentDerivedResourceHandler.class,
		ShellComponentEnvironmentDerivedResourceHandler.class,
		ShellComponentIosEnvironmentDerivedResourceHandler.class,
		ShellComponentWindowsPhone8EnvironmentDerivedResourceHandler.class,
		ShellComponentWindows8EnvironmentDerivedResourceHandler.class,
		ShellComponentCommonEnvironmentDerivedResourceHandler.class,
		NativeAndroidApplicationDerivedResourceHandler.class,
		NativeIOSApplicationDerivedResourceHandler.class,
		NativeJ2MEApplicationDerivedResourceHandler.class,
		ApplicationWindowsPhone8EnvironmentDerivedResourceHandler.class,
		InnerApplicationWindowsPhone8EnvironmentDerivedResourceHandler.class,
		ApplicationWindows8EnvironmentDerivedResourceHandler.class,
		InnerApplicationWindows8EnvironmentDerivedResourceHandler.class
	};

	/**
	 * Returns a new handler bound to the resource and its matching folder, or null when the
	 * resource is not an IResource, not in a Ralsalor project, or has no folder of the requested
	 * kind.
	 */
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// A null object also fails this instanceof test, so null input yields null.
		if (!(adaptableObject instanceof IResource))
			return null;
		IResource resource = (IResource) adaptableObject;
		// Resources outside Ralsalor projects are never adapted, whatever the requested type.
		if (!PluginUtils.isRalsalorProject(resource.getProject()))
			return null;
		
		// IOS inner Environment
		if (adapterType.equals(InnerApplicationIosEnvironmentDerivedResourceHandler.class)) {
			// Each branch below runs only when adapterType equals its handler class exactly, so at
			// most one branch builds a handler. When that branch's finder returns null, the later
			// tests all fail and control reaches the final return null. Example: asking for this
			// type for a file inside an inner application environment folder named with the IPAD
			// id returns a handler bound to that file and that folder.
			IFolder derivedInnerApplicationEnvironmentFolder = getDerivedInnerIosEnvironment(resource);
			if (derivedInnerApplicationEnvironmentFolder != null) {
				return new InnerApplicationIosEnvironmentDerivedResourceHandler(resource, derivedInnerApplicationEnvironmentFolder);
			}
		}
		
		// ANDROID inner Environment
		if (adapterType.equals(InnerApplicationAndroidEnvironmentDerivedResourceHandler.class)) {
			IFolder derivedInnerApplicationAndroidEnvironmentFolder = getDerivedInnerAndroidEnvironment(resource);
			if (derivedInnerApplicationAndroidEnvironmentFolder != null) {
				return new InnerApplicationAndroidEnvironmentDerivedResourceHandler(resource, derivedInnerApplicationAndroidEnvironmentFolder);
			}
		}
		
		// Inner Windows Phone 8 Environment
		if (adapterType.equals(InnerApplicationWindowsPhone8EnvironmentDerivedResourceHandler.class)) {
			// The Windows Phone 8 and Windows 8 inner branches share one finder and differ only in
			// the Environment passed, which decides the folder name that is accepted.
			IFolder derivedInnerApplicationEnvironmentFolder = getDerivedInnerWindows8Environment(resource, Environment.WINDOWSPHONE8);
			if (derivedInnerApplicationEnvironmentFolder != null) {
				return new InnerApplicationWindowsPhone8EnvironmentDerivedResourceHandler(resource, derivedInnerApplicationEnvironmentFolder);
			}
		}

		// Inner Windows8 Environment
		if (adapterType.equals(InnerApplicationWindows8EnvironmentDerivedResourceHandler.class)) {
			IFolder derivedInnerApplicationEnvironmentFolder = getDerivedInnerWindows8Environment(resource, Environment.WINDOWS8);
			if (derivedInnerApplicationEnvironmentFolder != null) {
				return new InnerApplicationWindows8EnvironmentDerivedResourceHandler(resource, derivedInnerApplicationEnvironmentFolder);
			}
		}
		
		// inner Application Common Environment
		if (adapterType.equals(InnerApplicationCommonEnvironmentDerivedResourceHandler.class)) {
			// Here the handler is bound to the common folder of an inner application, found by its
			// own walk rather than through getDerivedInnerEnvironment.
			IFolder derivedInnerApplicationEnvironmentFolder = getDerivedInnerCommonEnvironment(resource);
			if (derivedInnerApplicationEnvironmentFolder != null) {
				return new InnerApplicationCommonEnvironmentDerivedResourceHandler(resource, derivedInnerApplicationEnvironmentFolder);
			}
		}

		// Inner Application Environment
		if (adapterType.equals(InnerApplicationEnvironmentDerivedResourceHandler.class)) {
			// This branch takes the nearest inner environment folder without testing its name, so
			// it also accepts folders that the iOS, Android and Windows branches above would
			// accept.
			IFolder derivedInnerApplicationEnvironmentFolder = getDerivedInnerEnvironment(resource);
			if (derivedInnerApplicationEnvironmentFolder != null) {
				return new InnerApplicationEnvironmentDerivedResourceHandler(resource, derivedInnerApplicationEnvironmentFolder);
			}
		}
		
		// IOS Application Environment
		if (adapterType.equals(ApplicationIosEnvironmentDerivedResourceHandler.class)) {
			IFolder derivedApplicationEnvironmentFolder = getDerivedIosEnvironment(resource);
			if (derivedApplicationEnvironmentFolder != null) {
				return new ApplicationIosEnvironmentDerivedResourceHandler(resource, derivedApplicationEnvironmentFolder);
			}
		}
		
		// Windows phone Application Environment
		if (adapterType.equals(ApplicationWindowsPhone8EnvironmentDerivedResourceHandler.class)) {
			IFolder derivedApplicationEnvironmentFolder = getDerivedWindows8Environment(resource, Environment.WINDOWSPHONE8);
			if (derivedApplicationEnvironmentFolder != null) {
				return new ApplicationWindowsPhone8EnvironmentDerivedResourceHandler(resource, derivedApplicationEnvironmentFolder);
			}
		}

		// Windows 8 Application Environment
		if (adapterType.equals(ApplicationWindows8EnvironmentDerivedResourceHandler.class)) {
			IFolder derivedApplicationEnvironmentFolder = getDerivedWindows8Environment(resource, Environment.WINDOWS8);
			if (derivedApplicationEnvironmentFolder != null) {
				return new ApplicationWindows8EnvironmentDerivedResourceHandler(resource, derivedApplicationEnvironmentFolder);
			}
		}
		
		// ANDROID Application Environment
		if (adapterType.equals(ApplicationAndroidEnvironmentDerivedResourceHandler.class)) {
			IFolder derivedApplicationAndroidEnvironmentFolder = getDerivedAndroidEnvironment(resource);
			if (derivedApplicationAndroidEnvironmentFolder != null) {
				return new ApplicationAndroidEnvironmentDerivedResourceHandler(resource, derivedApplicationAndroidEnvironmentFolder);
			}
		}
		
		// Application Common Environment
		if (adapterType.equals(ApplicationCommonEnvironmentDerivedResourceHandler.class)) {
			IFolder derivedApplicationEnvironmentFolder = getDerivedCommonEnvironment(resource);
			if (derivedApplicationEnvironmentFolder != null) {
				return new ApplicationCommonEnvironmentDerivedResourceHandler(resource, derivedApplicationEnvironmentFolder);
			}
		}
	
		// Application Environment
		if (adapterType.equals(ApplicationEnvironmentDerivedResourceHandler.class)) {
			// As in the inner case, the folder name is not checked, so any application environment
			// folder that is not inner qualifies.
			IFolder derivedApplicationEnvironmentFolder = getDerivedEnvironment(resource);
			if (derivedApplicationEnvironmentFolder != null) {
				return new ApplicationEnvironmentDerivedResourceHandler(resource, derivedApplicationEnvironmentFolder);
			}
		}
		
		// Shell Component iOS environment
		if (adapterType.equals(ShellComponentIosEnvironmentDerivedResourceHandler.class)) {
			// For shell components the handler is bound to the nativeEmptyApp folder under the
			// environment folder, not to the environment folder itself.
			IFolder derivedShellComponentEnvironmentFolder = getDerivedShellComponentIosEnvironment(resource);
			if (derivedShellComponentEnvironmentFolder != null) {
				return new ShellComponentIosEnvironmentDerivedResourceHandler(resource, derivedShellComponentEnvironmentFolder);
			}
		}

		// Shell Component Windows 8 environment
		if (adapterType.equals(ShellComponentWindows8EnvironmentDerivedResourceHandler.class)) {
			IFolder derivedShellComponentEnvironmentFolder = getDerivedShellComponentWindows8Environment(resource);
			if (derivedShellComponentEnvironmentFolder != null) {
				return new ShellComponentWindows8EnvironmentDerivedResourceHandler(resource, derivedShellComponentEnvironmentFolder);
			}
		}

		// Shell Component Windows Phone 8 environment
		if (adapterType.equals(ShellComponentWindowsPhone8EnvironmentDerivedResourceHandler.class)) {
			IFolder derivedShellComponentEnvironmentFolder = getDerivedShellComponentWindowsPhone8Environment(resource);
			if (derivedShellComponentEnvironmentFolder != null) {				
				return new ShellComponentWindowsPhone8EnvironmentDerivedResourceHandler(resource, derivedShellComponentEnvironmentFolder);
			}
		}
	
		// Shell Component Common environment
		if (adapterType.equals(ShellComponentCommonEnvironmentDerivedResourceHandler.class)) {
			// The common folder returned here is not compared with the COMMON id, unlike the two
			// application common branches.
			IFolder derivedShellComponentEnvironmentFolder = getDerivedShellComponentCommonEnvironment(resource);
			if (derivedShellComponentEnvironmentFolder != null) {
				return new ShellComponentCommonEnvironmentDerivedResourceHandler(resource, derivedShellComponentEnvironmentFolder);
			}
		}
		
		// Shell Component environment
		if (adapterType.equals(ShellComponentEnvironmentDerivedResourceHandler.class)) {
			// Gives the nativeEmptyApp handle for any shell component environment, whatever that
			// environment's name is.
			IFolder derivedShellComponentEnvironmentFolder = getDerivedShellComponentEnvironment(resource);
			if (derivedShellComponentEnvironmentFolder != null) {
				return new ShellComponentEnvironmentDerivedResourceHandler(resource, derivedShellComponentEnvironmentFolder);
			}
		}
		
		// Native Android Application
		if (adapterType.equals(NativeAndroidApplicationDerivedResourceHandler.class)) {
			// Native application finders look only at the resource and, for a file, its direct
			// parent, so a file nested deeper inside a native application folder gets no handler.
			IFolder derivedNativeAndroidApplicationFolder = getDerivedNativeAndroidApplicationEnvironment(resource);
			if (derivedNativeAndroidApplicationFolder != null) {				
				return new NativeAndroidApplicationDerivedResourceHandler(resource, derivedNativeAndroidApplicationFolder);
			}
		}
		
		// Native iOS Application
		if (adapterType.equals(NativeIOSApplicationDerivedResourceHandler.class)) {
			IFolder derivedNativeIOSApplicationFolder = getDerivedNativeIOSApplicationEnvironment(resource);
			if (derivedNativeIOSApplicationFolder != null) {
				return new NativeIOSApplicationDerivedResourceHandler(resource, derivedNativeIOSApplicationFolder);
			}
		}
		
		// Native J2ME Application
		if (adapterType.equals(NativeJ2MEApplicationDerivedResourceHandler.class)) {
			IFolder derivedNativeJ2MEApplicationFolder = getDerivedNativeJ2MEApplicationEnvironment(resource);
			if (derivedNativeJ2MEApplicationFolder != null) {				
				return new NativeJ2MEApplicationDerivedResourceHandler(resource, derivedNativeJ2MEApplicationFolder);
			}
		}
		
		// Reached for any type not in adapterList, and for any branch whose finder found no
		// folder.
		return null;
	}
	
	/**
	 * Returns the "nativeEmptyApp" folder of the shell component environment folder that is the
	 * resource or one of its ancestors (the handler names the environment and the shell component
	 * after its parents); the walk stops at the project without a match.
	 */
	private IFolder getDerivedShellComponentEnvironment (IResource resource) {
		// The project ends the walk. getAdapter only passes resources of a Ralsalor project, so
		// the walk stops there and does not climb past it.
		if (resource instanceof IProject){
			return null;
		}
		if (resource instanceof IFolder && ResourceHandlerFactory.isShellComponentEnvironmentFolder((IFolder) resource)) {
			// getFolder returns a handle whether or not the folder exists, so the result is not
			// null even when nativeEmptyApp is absent from disk.
			return ((IFolder) resource).getFolder("nativeEmptyApp");
		}
		IContainer parent = resource.getParent();
		// A file can never match, so for a file the first real test happens on its parent folder.
		return getDerivedShellComponentEnvironment(parent);
	}

	private IFolder getDerivedShellComponentCommonEnvironment(
			IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if (resource instanceof IFolder && ResourceHandlerFactory.isShellComponentCommonFolder((IFolder) resource)) {
			return (IFolder) resource;
		}
		IContainer parent = resource.getParent();
		// Only the first level is tested in this method. From the parent onward,
		// getCommonShellComponentDerivedFolder applies the same test, so the result is the nearest
		// shell component common folder.
		return getCommonShellComponentDerivedFolder(parent);
	}

	private IFolder getDerivedShellComponentIosEnvironment(
			IResource resource) {
		// The three shell component filters reuse the plain finder and keep its nativeEmptyApp
		// folder only when the environment folder above it carries the wanted id.
		IFolder derivedEnvironment = getDerivedShellComponentEnvironment(resource);
		// Example: a file under a shell component environment folder named with the IPHONE id
		// gives that folder's nativeEmptyApp handle. The same file under a folder named with the
		// ANDROID id gives null.
		if (!isShellComponentIosEnvironment(derivedEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}
	
	private IFolder getDerivedShellComponentWindowsPhone8Environment(
			IResource resource) {
		IFolder derivedEnvironment = getDerivedShellComponentEnvironment(resource);
		// Only the WINDOWSPHONE8 id is accepted for the environment folder here, and only the
		// WINDOWS8 id in the next filter.
		if (!isShellComponentWindowsPhone8Environment(derivedEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}
	
	private IFolder getDerivedShellComponentWindows8Environment(
			IResource resource) {
		IFolder derivedEnvironment = getDerivedShellComponentEnvironment(resource);
		if (!isShellComponentWindows8Environment(derivedEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}
	
	/**
	 * Returns the resource itself, or its nearest ancestor, that is an application environment
	 * folder of an inner application; it returns null once the project or the workspace root is
	 * reached. Being public and static, it can be called without a factory instance.
	 */
	public static IFolder getDerivedInnerEnvironment (IResource resource) {
		if (resource instanceof IProject || resource instanceof IWorkspaceRoot){
			return null;
		}
		// Both tests must hold. getDerivedEnvironment uses the same first test with the second one
		// negated, so any given environment folder is accepted by exactly one of the two walks.
		if (resource instanceof IFolder
				&& ResourceHandlerFactory.isApplicationEnvironmentFolder((IFolder) resource) 
				&& ResourceHandlerFactory.isInnerApplicationEnvironmentFolder((IFolder) resource)) {
			return (IFolder) resource;
		}
		IContainer parent = resource.getParent();
		return getDerivedInnerEnvironment(parent);
	}
	
	/**
	 * Works like getDerivedInnerEnvironment, but for environment folders that are not inner. An
	 * inner one met on the way is passed over and the walk goes on above it, so a resource inside
	 * an inner environment can still reach an outer environment folder.
	 */
	public static IFolder getDerivedEnvironment (IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if (resource instanceof IFolder
				&& ResourceHandlerFactory.isApplicationEnvironmentFolder((IFolder) resource)
				&& !ResourceHandlerFactory.isInnerApplicationEnvironmentFolder((IFolder) resource)) {
			return (IFolder) resource;
		}
		IContainer parent = resource.getParent();
		return getDerivedEnvironment(parent);
	}
	
	/**
	 * Walks up to the nearest shell component common folder, or null at the project.
	 */
	private static IFolder getCommonShellComponentDerivedFolder(
			IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if (resource instanceof IFolder && ResourceHandlerFactory.isShellComponentCommonFolder((IFolder) resource)) {
			return (IFolder) resource;
		}
		IContainer parent = resource.getParent();
		return getCommonShellComponentDerivedFolder(parent);
	}
	
	/**
	 * Walks up to the nearest common folder of an inner application, or null at the project.
	 */
	private static IFolder getCommonInnerDerivedFolder (IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		// Besides being an application common folder, the folder's parent must be an inner
		// application folder; this separates inner common folders from the others.
		if (resource instanceof IFolder && ResourceHandlerFactory.isApplicationCommonFolder((IFolder) resource) 
				&& ResourceHandlerFactory.isInnerApplicationFolder((IFolder) resource.getParent())) {
			return (IFolder) resource;
		}
		IContainer parent = resource.getParent();
		return getCommonInnerDerivedFolder(parent);
	}
	
	/**
	 * Walks up to the nearest application common folder, or returns null at the project. The test
	 * does not look at the parent, so a common folder of an inner application is accepted here as
	 * well.
	 */
	private static IFolder getCommonDerivedFolder (IResource resource) {
		if (resource instanceof IProject){
			return null;
		}
		if (resource instanceof IFolder && ResourceHandlerFactory.isApplicationCommonFolder((IFolder) resource)) {
			return (IFolder) resource;
		}
		IContainer parent = resource.getParent();
		return getCommonDerivedFolder(parent);
	}
	
	private IFolder getDerivedInnerIosEnvironment(IResource resource) {
		// Narrows the inner environment walk to folders named with the IPHONE or IPAD id. Any
		// other name yields null; the filter does not resume the walk upward.
		IFolder derivedEnvironment = getDerivedInnerEnvironment(resource);
		if (!isIosEnvironment(derivedEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}
	
	/**
	 * Serves the Windows 8 and the Windows Phone 8 inner handlers, each with its own id.
	 */
	private IFolder getDerivedInnerWindows8Environment(IResource resource, Environment windowsEnvironment) {
		IFolder derivedEnvironment = getDerivedInnerEnvironment(resource);
		if (!isWindows8Environment(derivedEnvironment, windowsEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}
	
	private IFolder getDerivedInnerAndroidEnvironment(IResource resource) {
		IFolder derivedEnvironment = getDerivedInnerEnvironment(resource);
		if (!isAndroidEnvironment(derivedEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}
	
	private IFolder getDerivedIosEnvironment(IResource resource) {
		// The same filter applied to the walk that is not inner. The nearest environment folder
		// decides, so if its name is not an iOS id the result is null even when an iOS folder lies
		// higher up.
		IFolder derivedEnvironment = getDerivedEnvironment(resource);
		if (!isIosEnvironment(derivedEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}

	/**
	 * Serves the Windows 8 and the Windows Phone 8 application handlers, each with its own id.
	 */
	private IFolder getDerivedWindows8Environment(IResource resource, Environment windowsEnvironment) {
		IFolder derivedEnvironment = getDerivedEnvironment(resource);
		if (!isWindows8Environment(derivedEnvironment, windowsEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}
	
	private IFolder getDerivedAndroidEnvironment(IResource resource) {
		IFolder derivedEnvironment = getDerivedEnvironment(resource);
		if (!isAndroidEnvironment(derivedEnvironment)) {
			derivedEnvironment = null;
		}
		return derivedEnvironment;
	}
	
	private IFolder getDerivedInnerCommonEnvironment(IResource resource) {
		// The nearest inner common folder is kept only when its name equals the COMMON id.
		IFolder derivedFolder = getCommonInnerDerivedFolder(resource);
		if (!isCommonFolder(derivedFolder)){
			derivedFolder = null;
		}
		return derivedFolder;
	}
	
	private IFolder getDerivedCommonEnvironment(IResource resource) {
		IFolder derivedFolder = getCommonDerivedFolder(resource);
		if (!isCommonFolder(derivedFolder)){
			derivedFolder = null;
		}
		return derivedFolder;
	}
	
	private boolean isIosEnvironment(IFolder folder){
		// A null from a failed walk becomes false, so the calling filter returns null.
		if (folder == null)
			return false;
		// Both the IPHONE and the IPAD id are accepted, so iPhone and iPad environment folders map
		// to the same handler types.
		return folder.getName().equals(Environment.IPHONE.getId()) || folder.getName().equals(Environment.IPAD.getId());
	}
	
	/**
	 * The folder is named with the id of the given Windows environment.
	 */
	private boolean isWindows8Environment(IFolder folder, Environment windowsEnvironment){
		if (folder == null)
			return false;
		return folder.getName().equals(windowsEnvironment.getId());
	}
	
	private boolean isAndroidEnvironment(IFolder folder){
		if (folder == null)
			return false;
		return folder.getName().equals(Environment.ANDROID.getId());
	}
	
	private boolean isShellComponentIosEnvironment(IFolder folder){
		if (folder == null)
			return false;
		// For folders produced by getDerivedShellComponentEnvironment this name test always
		// passes, since that method always returns a nativeEmptyApp handle.
		boolean isNativeEmptyShellFolder = folder.getName().equals("nativeEmptyApp");
		if(isNativeEmptyShellFolder){
			// The parent is checked again as a shell component environment folder, and its name
			// must be one of the two iOS ids.
			boolean isComponentFolder = ResourceHandlerFactory.isShellComponentEnvironmentFolder((IFolder)folder.getParent());
			boolean isIphoneChild = folder.getParent().getName().equals(Environment.IPHONE.getId());
			boolean isIpadChild = folder.getParent().getName().equals(Environment.IPAD.getId());
			return isComponentFolder && (isIpadChild || isIphoneChild);
		}
		return false;
	}
	
	private boolean isShellComponentWindowsPhone8Environment(IFolder folder){
		if (folder == null)
			return false;
		boolean isNativeEmptyShellFolder = folder.getName().equals("nativeEmptyApp");
		if(isNativeEmptyShellFolder){			
			// Same shape as the iOS check, with WINDOWSPHONE8 as the only accepted id for the
			// parent.
			boolean isComponentFolder = ResourceHandlerFactory.isShellComponentEnvironmentFolder((IFolder)folder.getParent());
			boolean isWindowsPhone8Child = folder.getParent().getName().equals(Environment.WINDOWSPHONE8.getId());
			return isComponentFolder && isWindowsPhone8Child;
		}
		return false;
	}
	
	private boolean isShellComponentWindows8Environment(IFolder folder) {
		if (folder == null)
			return false;
		boolean isNativeEmptyShellFolder = folder.getName().equals("nativeEmptyApp");
		if(isNativeEmptyShellFolder){			
			boolean isComponentFolder = ResourceHandlerFactory.isShellComponentEnvironmentFolder((IFolder)folder.getParent());
			boolean isWindows8Child = folder.getParent().getName().equals(Environment.WINDOWS8.getId());
			return isComponentFolder && isWindows8Child;
		}
		return false;
	}

	private boolean isCommonFolder(IFolder folder) {
		if (folder == null)
			return false;
		// The name must equal the COMMON id exactly; String.equals is case sensitive.
		return folder.getName().equals(Environment.COMMON.getId());
	}
	
	private IFolder getDerivedNativeIOSApplicationEnvironment(IResource resource){
		if (resource instanceof IProject){
			return null;
		}
		// A folder is returned when it is itself a native iOS application folder.
		if(resource instanceof IFolder){
			if (ResourceHandlerFactory.isNativeIOSApplication((IFolder)resource)){
				return (IFolder)resource;
			}
		}
		// A file is checked against its direct parent only. The instanceof test skips a file whose
		// parent is the project, because a project is not an IFolder.
		if (resource instanceof IFile && resource.getParent() instanceof IFolder){
			IFolder folder = (IFolder)resource.getParent();
			if (ResourceHandlerFactory.isNativeIOSApplication(folder)){
				return folder;
			}
		}
		// There is no walk further up, so anything else, including a folder nested inside a native
		// application folder, gives null.
		return null;
	}
	
	private IFolder getDerivedNativeJ2MEApplicationEnvironment(IResource resource){
		if (resource instanceof IProject){
			return null;
		}
		if(resource instanceof IFolder){
			// Same two-step check as the iOS finder, using the J2ME test instead.
			if (ResourceHandlerFactory.isNativeJ2MEApplication((IFolder)resource)){
				return (IFolder)resource;
			}
		}
		if (resource instanceof IFile && resource.getParent() instanceof IFolder){
			IFolder folder = (IFolder)resource.getParent();
			if (ResourceHandlerFactory.isNativeJ2MEApplication(folder)){
				return folder;
			}
		}
		return null;
	}
	
	private IFolder getDerivedNativeAndroidApplicationEnvironment(IResource resource){
		if (resource instanceof IProject){
			return null;
		}
		if(resource instanceof IFolder){
			// Same two-step check as the iOS finder, using the Android test instead.
			if (ResourceHandlerFactory.isNativeAndroidApplication((IFolder)resource)){
				return (IFolder)resource;
			}
		}
		if (resource instanceof IFile && resource.getParent() instanceof IFolder){
			IFolder folder = (IFolder)resource.getParent();
			if (ResourceHandlerFactory.isNativeAndroidApplication(folder)){
				return folder;
			}
		}
		return null;
	}

	/**
	 * Returns the shared static array itself rather than a copy. The platform reads it to learn
	 * which types this factory can produce.
	 */
	public Class<?>[] getAdapterList() {
		return adapterList;
	}
	
}
