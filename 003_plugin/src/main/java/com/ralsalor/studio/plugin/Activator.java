/*
 * Starts and stops the studio plugin's runtime services, and exposes the running instance through
 * a static singleton. On start it records the instance, creates the bundle manager and starts the
 * extended HTTP web service. It then has the manager start logging and the ralsalor bundles,
 * schedules an upgrader over the workspace's projects with the bundle's version, and registers a
 * workspace resource change listener. Stop undoes this in reverse: it removes the listener, stops
 * the web service, lets the manager deactivate any active project, and clears the singleton.
 */
package com.ralsalor.studio.plugin;

import com.ralsalor.common.lang.Version;
import com.ralsalor.studio.plugin.osgi.EquinoxExtendedHttpService;
import com.ralsalor.studio.plugin.upgrader.WLUpgrader;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Ralsalor Studio plugin activator
 */
public class Activator extends AbstractUIPlugin {
	
	//PLUGIN CONSTANTS
	public static final String PLUGIN_ID = "com.ralsalor.studio.plugin";
	public static final String PLUGIN_VERSION_PERSISTENT_PROPERTY = "version";

	// The plugin instance
	private static Activator plugin;
	
	private EquinoxExtendedHttpService webappService; 

	private EquinoxBundleManager equinoxBundleManager;

	private IResourceChangeListener listener;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set early because getVersion, called below, reads getDefault(), and so does the bundle
		// manager when it later registers the console resource.
		plugin = this;
		
		// Prepare and start Equinox bundles
		equinoxBundleManager = new EquinoxBundleManager(context);
		
		// Started before any project activation, because EquinoxBundleManager.startHttpService
		// later registers its console resource through getWebappService.
		webappService = new EquinoxExtendedHttpService(context);
		webappService.start();
		getEquinoxBundleManager().startBundles();
		
		//Upgrade to current version
		WLUpgrader upgrader;
		// Copies the projects that exist at this moment, so projects created later are not part of
		// this upgrade run.
		Collection<IProject> projects = new ArrayList<IProject>();
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		for (IProject project : workspace.getRoot().getProjects()) {
			projects.add(project);
		}
		upgrader = new WLUpgrader(projects, getVersion());
		upgrader.schedule();
		
		listener = new ProjectResourceChangedListener();
	    ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
	}

    public EquinoxBundleManager getEquinoxBundleManager() {
        return equinoxBundleManager;
    }

    @Override
	public void stop(BundleContext context) throws Exception {
    	// The null checks let stop run even when start failed before the listener or web service
    	// was created.
    	if (listener != null) {
    		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
    		listener = null;
    	}
    	if (webappService != null) {
    		webappService.stop();
    		webappService = null;
    	}
    	// Deactivates the active project, if there is one, which stops Jetty and uninstalls that
    	// project's bundle.
    	equinoxBundleManager.stop();
    	
		// From here on getDefault returns null, so getVersion would fail.
		plugin = null;
		super.stop(context);

	}

	/**
	 * Returns the Plugin instance.
	 * 
	 * @return plugin instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor imageDescriptorFromPlugin(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);

	}

	public static com.ralsalor.common.lang.Version getVersion() {
		// The qualifier is dropped; for example, bundle version 2.1.0.v123 becomes the string
		// "2.1.0".
		org.osgi.framework.Version version = getDefault().getBundle().getVersion();
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(version.getMajor()));
		sb.append(".");
		sb.append(String.valueOf(version.getMinor()));
		sb.append(".");
		sb.append(String.valueOf(version.getMicro()));
		return new com.ralsalor.common.lang.Version(sb.toString());
	}

	/**
	 * For example, getQName("version") gives a name with qualifier com.ralsalor.studio.plugin and
	 * local name version.
	 */
	public static QualifiedName getQName(String propertyName) {
		return new QualifiedName(PLUGIN_ID, propertyName);
	}

	public EquinoxExtendedHttpService getWebappService() {
		return webappService;
	}

}
