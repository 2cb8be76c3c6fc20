package com.ralsalor.server.bundle.project;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.server.bundle.api.SMSConfiguration;
import com.ralsalor.server.bundle.api.RalsalorBundles;
import com.ralsalor.server.bundle.api.RalsalorConfiguration;
import com.ralsalor.server.integration.api.DataAccessService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Servlet-container counterpart of the OSGi activator: one instance per web application,
 * registered as the shared RalsalorBundles instance while the context is alive.
 */
public class JeeProjectActivator extends RalsalorBundles implements ServletContextListener {

	private static final String LOGGER_PROPERTIES_READ_FAILED = "logger.propertiesReadFailed";
	private static final String LOGGER_RESOURCE_READ_FAILED = "logger.resourceReadFailed";
	private static final String LOGGER_PROJECT_STOPPED = "logger.projectStopped";
	private static final String LOGGER_PROJECT_START_FAILED = "logger.projectStartFailed";
	private static final String LOGGER_PROJECT_STARTED = "logger.projectStarted";
	private static final String LOGGER_RALSALOR_HOME_FOLDER = "logger.homeFolder";
	
	private static final RalsalorServerLogger logger =
		new RalsalorServerLogger(JeeProjectActivator.class, RalsalorLogger.MessagesBundles.BUILD_TOOLS_SERVER_BUNDLE);

	private ClassLoader projectClassLoader = this.getClass().getClassLoader();
	private ClassLoader platformClassLoader = RalsalorConfiguration.class.getClassLoader();

	private ServletContext servletContext;
	protected AbstractXmlApplicationContext serverCoreSpringContext;
	protected AbstractXmlApplicationContext serverDevSpringContext;
	protected AbstractXmlApplicationContext serverReportsSpringContext;
	
	private boolean started;

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		try {
			// Set before anything else so code running during Spring startup can already reach
			// this instance.
			instance = this;
			
			this.servletContext = servletContextEvent.getServletContext();
			
			// set the ralsalor.home system property if neither the property nor the environment variable is defined
			String ralsalorHome = System.getProperty("ralsalor.home");
			if (ralsalorHome == null) {
				ralsalorHome = System.getenv("RALSALOR_HOME");
				if (ralsalorHome == null) {
					// Falls back to a folder under the working directory named after the context
					// path, so each web application gets its own home.
					File file = new File(System.getProperty("user.dir") + "/ralsalor.home/" + servletContext.getContextPath());
					file.mkdirs();
					System.setProperty("ralsalor.home", file.getAbsolutePath());
				}
			}
			logger.info("contextInitialized", LOGGER_RALSALOR_HOME_FOLDER, System.getProperty("ralsalor.home"));
			
			// initialize project with configuration (needed for spring initialization)
			ProjectConfigurationFactory.createInstance(getMergedProperties("conf/db.default.properties", "conf/ralsalor.properties"));
			// load sms configuration
			SMSConfiguration.getInstance(getSMSConfiguration("conf/SMSConfig.xml")); 

			// load all spring configurations (for server-core, server-dev, and server-reports)
			serverCoreSpringContext		= loadSpringConfiguration("conf/spring-server-core.xml", true);
			// Dev and reports configurations are optional; their fields stay null when the files
			// are absent.
			serverDevSpringContext		= loadSpringConfiguration("conf/spring-server-dev.xml", false);
			serverReportsSpringContext	= loadSpringConfiguration("conf/spring-server-reports.xml", false);
			
			servletContext.setAttribute("com.ralsalor.server.bundle.project.initialized", new Boolean(true));
			started = true;
			logger.info("contextInitialized", LOGGER_PROJECT_STARTED, servletContext.getContextPath());
			
		} catch (Throwable t){
			// Any failure, including Errors, marks the context as not initialized and is rethrown
			// so the container sees the deployment fail.
			logger.error(t, "contextInitialized", LOGGER_PROJECT_START_FAILED, servletContext.getContextPath());
			servletContext.setAttribute("com.ralsalor.server.bundle.project.initialized", new Boolean(false));
			throw new RuntimeException(t);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		// Cleared first so isServerStarted reports false while the contexts are closing.
		started = false;

		// close all spring contexts, reports first and core last
		if (serverReportsSpringContext != null) {
			serverReportsSpringContext.close();
			serverReportsSpringContext = null;
		}
		if (serverDevSpringContext != null) {
			serverDevSpringContext.close();
			serverDevSpringContext = null;
		}
		if (serverCoreSpringContext != null) {
			serverCoreSpringContext.close();
			serverCoreSpringContext = null;
		}
		instance = null;
		logger.info("contextDestroyed", LOGGER_PROJECT_STOPPED, servletContext.getContextPath());
	}

	@Override
	public boolean awaitServerStart(long timeoutMillis) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isServerStarted() {
		return this.started;
	}

	@Override
	public Collection<InputStream> lookupInBundles(String... resourceNames) {
		
		// Platform resources come first, so when both loaders hold a name the platform stream
		// precedes the project one in the result.
		ClassLoader[] lookupPath = new ClassLoader[]{platformClassLoader, projectClassLoader};
		
		// Keyed by URL string so the same resource seen through both loaders is opened only once;
		// insertion order keeps the lookup order.
		Map<String, InputStream> res = new LinkedHashMap<>();

		for (String resourceName : resourceNames){
			for (ClassLoader  loader : lookupPath){
				URL resourceUrl = loader.getResource(resourceName);
				String urlStr = resourceUrl == null? null : resourceUrl.toString();
				if (urlStr != null && !res.containsKey(urlStr)){
					try {
						// Returned streams are open and belong to the caller, who must close them.
						res.put(urlStr, resourceUrl.openStream());
					} catch (IOException e) {
						logger.warn(e, "lookupInBundles", LOGGER_RESOURCE_READ_FAILED, resourceName, loader);
					}
				}
			}
		}
		
		return res.values();
	}

	@Override
	public Class lookupClassInBundles(String className) throws ClassNotFoundException {

		// project -first class loading strategy
		ClassLoader[] lookupPath = new ClassLoader[]{projectClassLoader, platformClassLoader};
		
		// The project loader is tried first, so a project class shadows a platform class of the
		// same name.
		for (ClassLoader loader : lookupPath){
			try {
				return loader.loadClass(className);
			} catch (ClassNotFoundException e){
				continue;
			}
		}

		throw new ClassNotFoundException("Class "+className+" not found in Ralsalor platform or project "+this.servletContext.getContextPath());
	}

	@Override
	public DataAccessService getDataAccessService() {
		// Throws NullPointerException if called before startup finished or after shutdown, since
		// the core context is then null.
		return (DataAccessService)serverCoreSpringContext.getBeanFactory().getBean("dataAccessService");
	}
	
	@Override
	public ClassLoader getProjectClassLoader() {
		return projectClassLoader;
	}

	/**
	 * Only the platform class loader is searched, so a project cannot supply its own Spring files.
	 */
	protected AbstractXmlApplicationContext loadSpringConfiguration(String configurationPath, boolean isMandatory){
		// find the configuration from the ralsalor platform class-loader
		URL url = platformClassLoader.getResource(configurationPath);

		// if no url, throw an exception for mandatory files, or return null for non mandatory
		if (url == null){
			if (isMandatory){
				throw new RuntimeException("Spring configuration file " + configurationPath + " not found.");
			}
			else {
				return null;
			}
		}

		// create the Spring context
		FileSystemXmlApplicationContext applicationContext = new FileSystemXmlApplicationContext();

		// set the Spring configuration location
		applicationContext.setConfigLocation(url.toString());

		// add the bean factory post processor that will configure all the factory beans created from spring config
		applicationContext.addBeanFactoryPostProcessor(ProjectConfigurationFactory.getInstance());

		// finally, refresh the spring context
		applicationContext.refresh();

		return applicationContext;
		
	}
	
	/**
	 * Returns the first available input stream of the SMS configuration file, or null if none is found.
	 * The other streams found are closed.
	 */
	protected InputStream getSMSConfiguration(String file) {
		Collection<InputStream> configs = lookupInBundles(file);
		InputStream first = null;
		for (InputStream input : configs) {
			if (input != null) {
				if (first == null) {
					first = input;
				} else {
					try {
						input.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		return first;
	}
		

	/**
	 * Each later file overrides earlier ones, because every new Properties uses the previous
	 * result as its defaults. Example: db.default.properties sets a=1, ralsalor.properties sets
	 * a=2, so a resolves to 2. Returns null if no file is found; a file that fails to load is
	 * skipped.
	 */
	protected Properties getMergedProperties(String... files){
		Properties res = null;
		for (InputStream stream : lookupInBundles(files)){
			Properties tmp = new Properties(res);
			try {
				tmp.load(stream);
				res = tmp;
			} catch (IOException e) {
				logger.warn("getMergedProperties", LOGGER_PROPERTIES_READ_FAILED);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		
		return res;
	}
}
