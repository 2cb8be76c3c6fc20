package com.ralsalor.server.bundle.project;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.server.bundle.api.RalsalorBundles;
import com.ralsalor.server.bundle.api.RalsalorConfiguration;
import com.ralsalor.server.bundle.api.SMSConfiguration;
import com.ralsalor.server.integration.api.DataAccessService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.FrameworkUtil;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * OSGi counterpart of JeeProjectActivator: the project's customization bundle as the shared
 * RalsalorBundles instance, from init until destroy.
 */
public class ProjectBundleManager extends RalsalorBundles implements BundleListener {

	private static final String LOGGER_PROPERTIES_READ_FAILED = "logger.propertiesReadFailed";
	private static final String LOGGER_RESOURCE_READ_FAILED = "logger.resourceReadFailed";
	private static final String LOGGER_PROJECT_STOPPED = "logger.projectStopped";
	private static final String LOGGER_PROJECT_START_FAILED = "logger.projectStartFailed";
	private static final String LOGGER_PROJECT_STARTED = "logger.projectStarted";
	private static final String LOGGER_RALSALOR_HOME_FOLDER = "logger.homeFolder";

	private static final RalsalorServerLogger logger =
		new RalsalorServerLogger(ProjectBundleManager.class, RalsalorLogger.MessagesBundles.BUILD_TOOLS_SERVER_BUNDLE);

	private final Bundle bundle;
	private final ClassLoader projectClassLoader;
	private final ClassLoader platformClassLoader = RalsalorConfiguration.class.getClassLoader();

	private AbstractXmlApplicationContext serverCoreSpringContext;
	private AbstractXmlApplicationContext serverDevSpringContext;
	private AbstractXmlApplicationContext serverReportsSpringContext;

	// released when init ends, started or not
	private final CountDownLatch startDone = new CountDownLatch(1);
	private volatile boolean started;

	public ProjectBundleManager(Bundle bundle, ClassLoader projectLoader) {
		this.bundle = bundle;
		this.projectClassLoader = projectLoader;
	}

	/**
	 * A failure is logged and rethrown, so the bundle does not start.
	 */
	public void init() {
		try {
			instance = this;
			logger.info("init", LOGGER_RALSALOR_HOME_FOLDER, System.getProperty("ralsalor.home"));

			ProjectConfigurationFactory.createInstance(getMergedProperties("conf/db.default.properties", "conf/ralsalor.properties"));
			SMSConfiguration.getInstance(getSMSConfiguration("conf/SMSConfig.xml"));

			serverCoreSpringContext		= loadSpringConfiguration("conf/spring-server-core.xml", true);
			serverDevSpringContext		= loadSpringConfiguration("conf/spring-server-dev.xml", false);
			serverReportsSpringContext	= loadSpringConfiguration("conf/spring-server-reports.xml", false);

			registerProjectServices();
			started = true;
			logger.info("init", LOGGER_PROJECT_STARTED, bundle.getSymbolicName());
		} catch (Throwable t) {
			logger.error(t, "init", LOGGER_PROJECT_START_FAILED, bundle.getSymbolicName());
			throw new RuntimeException(t);
		} finally {
			startDone.countDown();
		}
	}

	/**
	 * Undoes init; a second call does nothing.
	 */
	public void destroy() {
		if (!started) {
			return;
		}
		started = false;
		unregisterProjectServices();
		// reports first and core last
		for (AbstractXmlApplicationContext context : new AbstractXmlApplicationContext[] {serverReportsSpringContext, serverDevSpringContext, serverCoreSpringContext}) {
			if (context != null) {
				context.close();
			}
		}
		serverReportsSpringContext = serverDevSpringContext = serverCoreSpringContext = null;
		if (instance == this) {
			instance = null;
		}
		logger.info("destroy", LOGGER_PROJECT_STOPPED, bundle.getSymbolicName());
	}

	/**
	 * The project stops with the server platform's bundle.
	 */
	@Override
	public void bundleChanged(BundleEvent event) {
		if (event.getType() == BundleEvent.STOPPING && event.getBundle() == FrameworkUtil.getBundle(RalsalorConfiguration.class)) {
			destroy();
		}
	}

	@Override
	public boolean awaitServerStart(long timeoutMillis) {
		try {
			return startDone.await(timeoutMillis, TimeUnit.MILLISECONDS) && started;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	@Override
	public boolean isServerStarted() {
		return started;
	}

	/**
	 * Platform resources first; a resource seen through both loaders is opened once. The caller
	 * closes the streams.
	 */
	@Override
	public Collection<InputStream> lookupInBundles(String... resourceNames) {
		Map<String, InputStream> res = new LinkedHashMap<>();
		for (String resourceName : resourceNames) {
			for (ClassLoader loader : new ClassLoader[] {platformClassLoader, projectClassLoader}) {
				URL resourceUrl = loader.getResource(resourceName);
				if (resourceUrl != null && !res.containsKey(resourceUrl.toString())) {
					try {
						res.put(resourceUrl.toString(), resourceUrl.openStream());
					} catch (IOException e) {
						logger.warn(e, "lookupInBundles", LOGGER_RESOURCE_READ_FAILED, resourceName, loader);
					}
				}
			}
		}
		return res.values();
	}

	/**
	 * Project classes first, so they shadow platform classes of the same name.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class lookupClassInBundles(String className) throws ClassNotFoundException {
		for (ClassLoader loader : new ClassLoader[] {projectClassLoader, platformClassLoader}) {
			try {
				return loader.loadClass(className);
			} catch (ClassNotFoundException e) {
				continue;
			}
		}
		throw new ClassNotFoundException("Class " + className + " not found in Ralsalor platform or project " + bundle.getSymbolicName());
	}

	@Override
	public DataAccessService getDataAccessService() {
		return (DataAccessService) serverCoreSpringContext.getBeanFactory().getBean("dataAccessService");
	}

	@Override
	public ClassLoader getProjectClassLoader() {
		return projectClassLoader;
	}

	/**
	 * The file is found and its bean classes loaded through the platform class loader only.
	 */
	private AbstractXmlApplicationContext loadSpringConfiguration(String configurationPath, boolean isMandatory) {
		URL url = platformClassLoader.getResource(configurationPath);
		if (url == null) {
			if (isMandatory) {
				throw new RuntimeException("Spring configuration file " + configurationPath + " not found.");
			}
			return null;
		}
		FileSystemXmlApplicationContext applicationContext = new FileSystemXmlApplicationContext();
		applicationContext.setClassLoader(platformClassLoader);
		applicationContext.setConfigLocation(url.toString());
		applicationContext.addBeanFactoryPostProcessor(ProjectConfigurationFactory.getInstance());
		applicationContext.refresh();
		return applicationContext;
	}

	private InputStream getSMSConfiguration(String file) {
		for (InputStream input : lookupInBundles(file)) {
			return input;
		}
		return null;
	}

	/**
	 * Later files override earlier ones; null when no file is found.
	 */
	private Properties getMergedProperties(String... files) {
		Properties res = null;
		for (InputStream stream : lookupInBundles(files)) {
			Properties tmp = new Properties(res);
			try (InputStream in = stream) {
				tmp.load(in);
				res = tmp;
			} catch (IOException e) {
				logger.warn("getMergedProperties", LOGGER_PROPERTIES_READ_FAILED);
			}
		}
		return res;
	}
}
