/*
 * Starts and stops a project inside an OSGi framework. init builds the project configuration from
 * conf files, loads three Spring contexts with the platform class loader as context loader, and
 * registers the project services; destroy undoes those steps in reverse. A latch and a volatile
 * flag let other threads wait for init to end and learn whether it succeeded. As a bundle
 * listener, the manager tears itself down when the bundle that defines RalsalorConfiguration is
 * stopping. Class lookups try the project's loader before the platform's.
 */
package com.ralsalor.server.bundle.project;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.server.bundle.api.RalsalorConfiguration;
import com.ralsalor.server.bundle.api.SMSConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.FrameworkUtil;
import org.springframework.context.support.AbstractXmlApplicationContext;

/**
 * OSGi counterpart of JeeProjectActivator: the project's customization bundle as the shared
 * RalsalorBundles instance, from init until destroy. Lookups, configuration and Spring loading
 * are the servlet container's.
 */
public class ProjectBundleManager extends JeeProjectActivator implements BundleListener {

	private static final String LOGGER_PROJECT_STOPPED = "logger.projectStopped";
	private static final String LOGGER_PROJECT_START_FAILED = "logger.projectStartFailed";
	private static final String LOGGER_PROJECT_STARTED = "logger.projectStarted";
	private static final String LOGGER_RALSALOR_HOME_FOLDER = "logger.homeFolder";

	private static final RalsalorServerLogger logger =
		new RalsalorServerLogger(ProjectBundleManager.class, RalsalorLogger.MessagesBundles.BUILD_TOOLS_SERVER_BUNDLE);

	private final Bundle bundle;
	private final ClassLoader projectClassLoader;
	/**
	 * The loader of the platform bundle's classes. It is the context loader while Spring loads,
	 * and the fallback in lookupClassInBundles.
	 */
	private final ClassLoader platformClassLoader = RalsalorConfiguration.class.getClassLoader();

	// released when init ends, started or not
	private final CountDownLatch startDone = new CountDownLatch(1);
	/**
	 * Written by init and destroy, and read from other threads by awaitServerStart and
	 * isServerStarted. It becomes true only as the last step of a successful init, so after a
	 * failed init it stays false.
	 */
	private volatile boolean started;

	public ProjectBundleManager(Bundle bundle, ClassLoader projectLoader) {
		this.bundle = bundle;
		this.projectClassLoader = projectLoader;
	}

	/**
	 * A failure is logged and rethrown, so the bundle does not start.
	 */
	public void init() {
		Thread thread = Thread.currentThread();
		ClassLoader contextClassLoader = thread.getContextClassLoader();
		try {
			// Published before any loading step runs; only destroy clears it.
			instance = this;
			logger.info("init", LOGGER_RALSALOR_HOME_FOLDER, System.getProperty("ralsalor.home"));

			// Built before the Spring contexts load, because the factory's configurer is what
			// fills their ${...} placeholders.
			ProjectConfigurationFactory.createInstance(getMergedProperties("conf/db.default.properties", "conf/ralsalor.properties"));
			SMSConfiguration.getInstance(getSMSConfiguration("conf/SMSConfig.xml"));

			// Spring loads the bean classes through the context class loader
			thread.setContextClassLoader(platformClassLoader);
			// Loaded in the order core, dev, reports; destroy closes them in the opposite order.
			serverCoreSpringContext		= loadSpringConfiguration("conf/spring-server-core.xml", true);
			serverDevSpringContext		= loadSpringConfiguration("conf/spring-server-dev.xml", false);
			serverReportsSpringContext	= loadSpringConfiguration("conf/spring-server-reports.xml", false);

			registerProjectServices();
			started = true;
			logger.info("init", LOGGER_PROJECT_STARTED, bundle.getSymbolicName());
		} catch (Throwable t) {
			logger.error(t, "init", LOGGER_PROJECT_START_FAILED, bundle.getSymbolicName());
			// Wrapping in a RuntimeException lets checked throwables and errors reach the caller
			// of init as well.
			throw new RuntimeException(t);
		} finally {
			// Restores the caller's context loader on success and on failure alike.
			thread.setContextClassLoader(contextClassLoader);
			// Opened whatever the outcome, so awaitServerStart never waits out its full timeout
			// because init threw; waiters then read started to tell the two outcomes apart.
			startDone.countDown();
		}
	}

	/**
	 * Undoes init; a second call does nothing.
	 */
	public void destroy() {
		// Makes a repeated call, or a call after a failed init, do nothing.
		if (!started) {
			return;
		}
		started = false;
		unregisterProjectServices();
		// reports first and core last
		for (AbstractXmlApplicationContext context : new AbstractXmlApplicationContext[] {serverReportsSpringContext, serverDevSpringContext, serverCoreSpringContext}) {
			// Skips any context that is not set.
			if (context != null) {
				context.close();
			}
		}
		serverReportsSpringContext = serverDevSpringContext = serverCoreSpringContext = null;
		// Clears the shared instance only if it still refers to this manager.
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
		// Compares the event's bundle by identity with the bundle that defines
		// RalsalorConfiguration.
		if (event.getType() == BundleEvent.STOPPING && event.getBundle() == FrameworkUtil.getBundle(RalsalorConfiguration.class)) {
			destroy();
		}
	}

	@Override
	public boolean awaitServerStart(long timeoutMillis) {
		try {
			// True only if init ended within the timeout and succeeded. For example, a timeout of
			// 0 while init is still running returns false at once.
			return startDone.await(timeoutMillis, TimeUnit.MILLISECONDS) && started;
		} catch (InterruptedException e) {
			// Restores the interrupt flag that await cleared.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	@Override
	public boolean isServerStarted() {
		return started;
	}

	/**
	 * Project classes first, so they shadow platform classes of the same name.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class lookupClassInBundles(String className) throws ClassNotFoundException {
		// The project loader is tried first, so a project class shadows a platform class with the
		// same name.
		for (ClassLoader loader : new ClassLoader[] {projectClassLoader, platformClassLoader}) {
			try {
				return loader.loadClass(className);
			} catch (ClassNotFoundException e) {
				continue;
			}
		}
		// Reached only after both loaders threw ClassNotFoundException.
		throw new ClassNotFoundException("Class " + className + " not found in Ralsalor platform or project " + bundle.getSymbolicName());
	}
}
