/*
 * Runs the bundle-side server for at most one active workspace project at a time. At plugin start
 * it sets up java.util.logging and starts the ralsalor bundles. Activation makes sure the embedded
 * Jetty server is running, points ralsalor.home and the log folder at the project's folder under
 * RalsalorServerHome, installs the project's customization jar as a bundle, and waits for the
 * server to report that it started. Deactivation stops Jetty, uninstalls that bundle and returns
 * logging to the workspace-level folder. The calls share activeProject, projectBundle, isDirty and
 * jettyStarted, and buildProjectCustomization sets isDirty so that re-activating the same project
 * reinstalls it.
 */
package com.ralsalor.studio.plugin;

import com.ralsalor.ant.builders.CustomizationBuildUtils;
import com.ralsalor.common.constants.Constants;
import com.ralsalor.common.i18n.MessageFormatter;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.core.logging.windows.WindowsEventViewerHandler;
import com.ralsalor.server.bundle.api.RalsalorBundles;
import com.ralsalor.studio.plugin.decorators.ActiveProjectDecorator;
import com.ralsalor.studio.plugin.log.RalsalorConsoleHandler;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * Manages the loading, starting and stops of equinox bundles
 */
public class EquinoxBundleManager {

	private static final RalsalorConsoleLogger logger 	= new RalsalorConsoleLogger(EquinoxBundleManager.class, RalsalorLogger.MessagesBundles.PLUGIN);

	private static final String RALSALOR_HOME = "RalsalorServerHome";
	
	private final BundleContext context;
	
	/**
	 * Null means that no project is active.
	 */
	private IProject activeProject;
	/**
	 * The installed customization bundle of the last activation; it is uninstalled before a new
	 * one is installed.
	 */
	private Bundle projectBundle;
	private boolean isDirty;
	/**
	 * Lets start and stop be skipped when Jetty is already in that state.
	 */
	private boolean jettyStarted;
	/**
	 * Holds the text of the last failed Jetty start.
	 */
	private String  errorMessage = null;
	private final static Logger rootLogger = Logger.getLogger("");
	
	
	/**
	 * The same id must be passed to both JettyConfigurator.startServer and stopServer.
	 */
	private final static String RALSALOR_SERVER_ID = "ralsalor";

	private final static String JETTY_BUNDLE_NAME = "org.eclipse.equinox.http.jetty";
	
	/**
	 * Resolved inside the project with project.getFile.
	 */
	private final static String PROJECT_LOGGING_PROPERTIES = "/server/conf/development.logging.properties";
	/**
	 * A classpath resource read through this class.
	 */
	private final static String DEFAULT_LOGGING_PROPERTIES = "/conf/logging.properties";
	
	
	
	
	public EquinoxBundleManager(BundleContext context) {
    	this.context = context;
    	activeProject = null;
    	// Starting dirty means the first activation always runs the full install, even for the
    	// same project.
    	isDirty = true;
	}
    
	
	/**
	 * Jetty is not started here; activateRalsalorProject starts it on first use.
	 */
	public  void startBundles() {
	    	 // 0. Load logging related jar (RalsalorLogger and related utils)
    		 addLoggingClassToClassLoader();
			 // 1. Start logging bundles. Must be started first to allow logging of errors
	    	 startLogging(null);
	    	 // 2. Start main bundles
	    	 startRalsalorBundles();
	    	 // 3. Look up the Jetty web server bundle
	    	 checkBundleStatus(JETTY_BUNDLE_NAME, context);
	}
	
	private void stopHttpService(){
		// Skips stopping a server that startHttpService never started or that was already stopped.
		if (!jettyStarted) {
			logger.info("Ralsalor Server is already stopped on localhost:" + PluginUtils.getRalsalorServerPort());
			return;
		}
		try {
			JettyConfigurator.stopServer(RALSALOR_SERVER_ID);
			String msg = "Ralsalor Server stopped successfully on localhost:" + PluginUtils.getRalsalorServerPort();
			jettyStarted = false;
			logger.info(msg);
		} catch (Exception e) {
			// On failure jettyStarted stays true, so a later call tries to stop the server again.
			logger.info("Failed stopping the internal Jetty server on which the Ralsalor server runs");
		}
	}
	
	//starts the jetty server on which the console runs on
	private  void startHttpService() {
		int ralsalorServerPort = PluginUtils.getRalsalorServerPort();
    	Dictionary<String, Object> httpServiceConf = new Hashtable<String, Object>();
    	// The server is configured with nothing but the port from PluginUtils.
    	httpServiceConf.put("http.port", ralsalorServerPort);
    	try {
			JettyConfigurator.startServer(RALSALOR_SERVER_ID, httpServiceConf);
			String msg = "Ralsalor Server started successfully on localhost:" + ralsalorServerPort;
			jettyStarted = true;
			logger.info(msg);
			// Only after a successful start is /console mapped to the webapp resource folder, with
			// projectNotStarted.html as the default page.
			Activator.getDefault().getWebappService().setAndRegisterDefaultResource("/console", "/com/ralsalor/console/webapp", "projectNotStarted.html");
		} catch (Exception e) {
			StringBuilder message = new StringBuilder("Failed starting Ralsalor Server. ");
			// A busy port is recognized only by the exception's message text; any other failure
			// reports the raw message.
			if(e.getMessage() != null && e.getMessage().contains("Address already in use")){
				message.append(" Port "+ralsalorServerPort+" is already in use.\nAction: Either close the process using this port or change the Ralsalor Server's port (see IBM Ralsalor Information Center for details).");
			} else {
				message.append(". Technical error message: " + e.getMessage());
			}
			// Leaving this false makes activateRalsalorProject return false.
			jettyStarted = false;
			errorMessage = message.toString();
			logger.error(errorMessage,e);
		}
	}
	
	private  void startRalsalorBundles() {
		for (final Bundle bundle : context.getBundles()) {
			// Starts every bundle whose symbolic name contains "ralsalor" but not "plugin", which
			// keeps this plugin's own bundle out; one failure does not stop the rest.
			if (bundle.getSymbolicName().contains("ralsalor") && !bundle.getSymbolicName().contains("plugin")) {
				try {
					// don't start a bundle that is already in active state.
					if (bundle.getState() != Bundle.ACTIVE)
					{
						bundle.start();
					}
				} catch (BundleException e) {
					logger.error(e);
				}
			}
		}
	}
	
	// looks up a bundle by its symbolic name
	private void checkBundleStatus (String name, BundleContext context)
	{
		Bundle found = null;
        for (Bundle bundle : context.getBundles())
        {
            if (bundle.getSymbolicName().equals(name))
            {
                found = bundle;
                break;
            }
        }
	}

	/**
	 * Changes nothing and returns false unless the given project is the active one; for example,
	 * asking to deactivate B while A is active only logs a message.
	 */
	public boolean deactivateRalsalorProject(IProject project) {
		if (activeProject == null) {
			logger.info("Deactivation aborted: No active project found");
			return false;
		}
		if (!activeProject.equals(project)) {
			logger.info("Deactivation aborted: Project " + project.getName() + " is not active.");
			return false;
		}
		logger.info("Deactivating Ralsalor project: " + project.getName() + "...");
		// Jetty is stopped before the project bundle is uninstalled.
		stopHttpService();

		if (projectBundle != null) {
			try {
				// An uninstall failure is only logged; projectBundle is cleared anyway, so the
				// uninstall is not retried.
				projectBundle.uninstall();
			} catch (BundleException e) {
				logger.error("Uninstall of project customization bundle failed. Error ignored:" + e);
			}
			projectBundle = null;
		}
		// ralsalor.home is set to an empty string, not cleared, and logging then goes back to the
		// shared workspace-level folder.
		System.setProperty("ralsalor.home", "");
		clearActiveProject(project);
		logger.info("Deactivation done.");
		// Logging is reconfigured for the workspace-level log folder, since no project is active
		// now.
		startLogging(null);
		return true;
	}
	
	public boolean activateRalsalorProject(IProject project) throws CoreException {

		// Jetty must run before anything else; if it cannot start, activation ends with no project
		// state changed.
		if (!jettyStarted) {
			startHttpService();
			if (!jettyStarted) {
				return false;
			}
		}

		// Short-circuits when the same project is already active and has not been rebuilt since.
		if (activeProject != null && !isDirty && (activeProject.equals(project))) {
			logger.info("Activation done.");
			return true;
		}
		
		logger.info("Activating Ralsalor project: " + project.getName() + "...");
		if(!PluginUtils.isCleanOfProblemMarkers(project)){
			// This leaves no project active, even if a different one was active before, and
			// refreshes both decorations.
			clearActiveProject(project);
			logger.error("Activation failed. Project '" + project.getName() + "' contains errors. Fix errors and try again.");
			return false;
		}
		
		// Jetty is stopped while the previous bundle is uninstalled, then started again.
		if (projectBundle != null) {
			stopHttpService();
			try {
				projectBundle.uninstall();
			} catch (BundleException e) {
				logger.error("Uninstall of project customization bundle failed. Error ignored:" + e);
			}
			projectBundle = null;
			startHttpService();
			// The previous project's bundle is gone, so it is no longer active either way.
			if (!jettyStarted) {
				clearActiveProject(project);
				return false;
			}
		}
		// Set before startLogging and before the bundle starts, so both see the project folder,
		// for example <workspace>/RalsalorServerHome/MyProj.
		System.setProperty("ralsalor.home", getRalsalorHome(project).getAbsolutePath());
		File customizationFile = null;
		try {
			
			// Reset logging system and set the new ralsalor.home folder
			startLogging(project);
			
			// Builds the jar first if it does not exist yet.
			customizationFile = getCustomizationBundleFile(project);
			projectBundle = context.installBundle(customizationFile.toURI().toURL().toExternalForm());
			projectBundle.start();

			// The previous project is captured before it is overwritten, so the decorations of
			// both projects can be refreshed.
			IProject prev = activeProject;
			// Waits with a limit of 5000 for the server to report it started. On timeout no
			// project is active, but the bundle stays in projectBundle and the next activation
			// uninstalls it.
			if(RalsalorBundles.getInstance().awaitServerStart(5000) == true){
				setActiveProject(project);
				refreshDecoration(project, prev);
				logger.info("Activation done.");
				setEclipseActive();
				return true;
			}
			
			setActiveProject(null);
			refreshDecoration(project, prev);
			logger.error("Activation failed. Bundle didn't start:"+customizationFile.getAbsolutePath());
			return false;
			
		} catch (Exception e) {
			// Any failure, including a failed build or install, leaves no project active.
			clearActiveProject(project);
			logger.error("Failed to install and start project customization from file "+
					(customizationFile == null ? "null" : customizationFile.getAbsolutePath()), e);
			return false;
		}
	}


	/**
	 * With no project, logs go to <workspace>/RalsalorServerHome/logs; with a project, they go to
	 * <workspace>/RalsalorServerHome/<name>/logs.
	 */
	private void startLogging (IProject project) {
	    MessageFormatter.studioClassLoader = this.getClass().getClassLoader();
		
		File logFolder;
		if (project==null){
			logFolder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), RALSALOR_HOME +File.separator + "logs" );			
		}else{
			logFolder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), RALSALOR_HOME +File.separator + project.getName()+ File.separator + "logs");
		}
			
		if (!logFolder.exists()) {
			logFolder.mkdirs();
		}
		try {
		
			String loggingPropertiesStr;
			
			// No project or no file to merge:
			if(project==null || !project.getFile(PROJECT_LOGGING_PROPERTIES).exists()){
				loggingPropertiesStr = loadDefaultLoggingProperties();
			}else{
				loggingPropertiesStr = mergeProjectAndDefaultLoggingProperties(project);
			}
			
			// Replacing ${wlh} with the folder path:
			loggingPropertiesStr = loggingPropertiesStr.replace("${wlh}", logFolder.getAbsolutePath() + File.separator);
			
			// Replacing eventual backslash with double backslash:
			loggingPropertiesStr = loggingPropertiesStr.replace("\\", "\\\\");
			
		    // Set config file with the properties above
			LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(loggingPropertiesStr.getBytes()));
		} catch (Exception e) {
			// A failure is only printed; the handlers below are still added.
			e.printStackTrace();
		}

		// readConfiguration resets the LogManager, which removes the root logger's handlers, so
		// the console handler is added again after every reconfiguration.
		rootLogger.addHandler(new RalsalorConsoleHandler());
		
		// The Windows event viewer handler is only added when "EventLogCategories.dll" exists in Windows/System32
		File eventlogCategories = new File("C:\\Windows\\System32\\EventLogCategories.dll");
		if(eventlogCategories.exists()){
			rootLogger.addHandler(new WindowsEventViewerHandler());
		}
	}
	
	/**
	 * Reads the bundled default configuration as UTF-8 text, unchanged.
	 */
	private String loadDefaultLoggingProperties () throws Exception{
		InputStream defaultLoggingPropertiesIn = null;
		try{
			defaultLoggingPropertiesIn = this.getClass().getResourceAsStream(DEFAULT_LOGGING_PROPERTIES);
			return IOUtils.toString(defaultLoggingPropertiesIn, "UTF-8");
		}finally{
			try {
				if (defaultLoggingPropertiesIn != null) {
					defaultLoggingPropertiesIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The project file is loaded second, so its values override the defaults; for example, default
	 * .level=INFO and project .level=FINE give .level=FINE.
	 */
	private String mergeProjectAndDefaultLoggingProperties (IProject project) throws Exception{
		InputStream defaultLoggingPropertiesIn = null;
		InputStream projectLoggingPropertiesIn = null;
		try{
			defaultLoggingPropertiesIn = this.getClass().getResourceAsStream(DEFAULT_LOGGING_PROPERTIES);
			projectLoggingPropertiesIn = project.getFile(PROJECT_LOGGING_PROPERTIES).getContents();
			
			Properties prop = new Properties();
			prop.load(defaultLoggingPropertiesIn);
			prop.load(projectLoggingPropertiesIn);
			
			String result = "";
			// One key=value line is written per entry, in the Properties key order rather than
			// file order, and without escaping.
			for(Object key : prop.keySet()){
				result += key + "=" + prop.get(key) + "\n";
			}
			
			return result;
			
		}finally{
			try {
				if (defaultLoggingPropertiesIn != null) {
					defaultLoggingPropertiesIn.close();
				}
				
				if (projectLoggingPropertiesIn != null) {
					projectLoggingPropertiesIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//Adds the code source of RalsalorLogger to the system class loader,
	//so that classes referred to from the logging configuration can be loaded
	//from outside of this bundle
	private void addLoggingClassToClassLoader() {
		try {
			ClassLoader cl = ClassLoader.getSystemClassLoader();
			// When the system class loader is not a URLClassLoader, nothing is added.
			if (cl instanceof URLClassLoader) {
				URLClassLoader ul = (URLClassLoader)cl;
				Class [] paraTypes = new Class[1];
				paraTypes[0] = URL.class;
				@SuppressWarnings("unchecked")
				Method method = URLClassLoader.class.getDeclaredMethod("addURL", paraTypes);
				method.setAccessible(true);
				Object [] args = new Object[1];
		        // The code-source location of the jar or folder holding RalsalorLogger, with
		        // Constants.SOURCES_PREFIX appended.
		        String src = RalsalorLogger.class.getProtectionDomain().getCodeSource().getLocation().getFile();
		        if (src != null) {
			        args[0] = new File(src + Constants.SOURCES_PREFIX).toURI().toURL();
			        method.invoke(ul, args);
		        }
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * No project stays active; the decorations of the given project and of the one that was active are refreshed.
	 */
	private void clearActiveProject(IProject project) {
		IProject prev = activeProject;
		setActiveProject(null);
		refreshDecoration(project, prev);
	}

	private void refreshDecoration(IProject project, IProject prev) {
		ActiveProjectDecorator activeProjectDecorator = ActiveProjectDecorator.getActiveProjectDecorator();
		// The decorator may not exist yet, and then nothing is refreshed.
		if (activeProjectDecorator != null) {
			activeProjectDecorator.refresh(project, prev);
		}

	}
	
	private File getCustomizationBundleFile(final IProject project) throws CoreException {
		final File projectFolder = project.getLocation().toFile();
		// Expected at <project>/bin/<folder name>-customization.jar, which uses the folder name,
		// not the project name.
		File customizationBundle = new File(projectFolder, "bin" + File.separator + projectFolder.getName() + "-customization.jar");
		if (!customizationBundle.exists()) {
			logger.warn("Customization not found for project " + project.getName() + ". Building explicitly.");
			buildProjectCustomization(project);
		}
		return customizationBundle;
	}
	
	/**
	 * isDirty is cleared even when null is passed, so clearing the active project also clears the
	 * dirty flag.
	 */
	private synchronized void setActiveProject(IProject activeProject) {
		this.activeProject = activeProject;
		//if an active project has been set, this means it was not dirty anymore
		isDirty = false;
	}
	
	public void buildProjectCustomization(final IProject project) throws CoreException {
		final File projectFolder = project.getLocation().toFile();
		final File binFolder = new File(projectFolder, "bin");
		// Builds from bin/classes into bin, then marks the state dirty so that activating the same
		// project again reinstalls it.
		CustomizationBuildUtils.buildProjectCustomization(projectFolder, new File(binFolder, "classes"), binFolder);
		isDirty = true; 
	}
	
	private File getRalsalorHome (final IProject project) {
		// The same folder that activation stores in ralsalor.home.
		return new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), RALSALOR_HOME +File.separator+ project.getName());
	}
	
	public void stop() {
		if (activeProject != null) {
			// Deactivation stops Jetty only when a project is active.
			deactivateRalsalorProject(activeProject);
		}
	}
	
	public boolean isActive(IProject project) {
		// The project must not be null; comparing against a null activeProject gives false.
		return (project.equals(activeProject));
	}
	
	// marks Eclipse as running once the Jetty bundle is active
	private void setEclipseActive()
	{
		Bundle b = Platform.getBundle(JETTY_BUNDLE_NAME);
		
		// If the Jetty bundle is missing or not active, nothing is marked.
		if ((b!=null)&&(b.getState()==Bundle.ACTIVE))
		{
			RalsalorBundles.getInstance().markEclipseIsRunning();
		}
	}
}
