// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.bundle.api;

import com.ralsalor.server.console.ConsoleServlet;
import com.ralsalor.server.console.PreviewServlet;
import com.ralsalor.server.integration.api.DataAccessService;
import com.ralsalor.server.invoke.InvokeServlet;

import java.io.InputStream;
import java.util.Collection;

/**
 * The started project as the server platform sees it; the project's customization bundle sets
 * the single instance.
 */
@SuppressWarnings("rawtypes")
public abstract class RalsalorBundles {

	protected static RalsalorBundles instance;

	// set once the Studio runs the server; read by the development services
	protected static volatile boolean eclipseIsRunning;

	public static RalsalorBundles getInstance() {
		return instance;
	}

	public abstract boolean awaitServerStart(long timeoutMillis);

	public abstract boolean isServerStarted();

	public abstract Collection<InputStream> lookupInBundles(String... resourceNames);

	public abstract Class lookupClassInBundles(String className) throws ClassNotFoundException;

	public abstract DataAccessService getDataAccessService();

	public abstract ClassLoader getProjectClassLoader();

	public void markEclipseIsRunning() {
		eclipseIsRunning = true;
	}

	/**
	 * Serves the project on the "ralsalor" http service: the console and its deploy services at
	 * /console.
	 */
	protected void registerProjectServices() {
		ExtendedHttpServiceBase.setServlet("/console", new ConsoleServlet());
		ExtendedHttpServiceBase.setServlet("/dev/invoke", new InvokeServlet(false));
		ExtendedHttpServiceBase.setServlet("/invoke", new InvokeServlet(true));
		ExtendedHttpServiceBase.setServlet("/console/preview", new PreviewServlet(true));
		ExtendedHttpServiceBase.setServlet("/apps/services/preview", new PreviewServlet(false));
	}

	/**
	 * Gives /console back to the default page.
	 */
	protected void unregisterProjectServices() {
		ExtendedHttpServiceBase.setServlet("/console", null);
		ExtendedHttpServiceBase.setServlet("/dev/invoke", null);
		ExtendedHttpServiceBase.setServlet("/invoke", null);
		ExtendedHttpServiceBase.setServlet("/console/preview", null);
		ExtendedHttpServiceBase.setServlet("/apps/services/preview", null);
	}
}
