/*
 * On bundle start, creates a ProjectBundleManager for this bundle and class loader, initializes
 * it, then registers it as a bundle listener; stop unregisters it before destroying it.
 */
package com.ralsalor.server.bundle.project;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ProjectActivator implements BundleActivator {

	private ProjectBundleManager bundleManager;

	@Override
	public void start(BundleContext context) throws Exception {
		bundleManager = new ProjectBundleManager(context.getBundle(), this.getClass().getClassLoader());
		bundleManager.init();

		context.addBundleListener(bundleManager);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Removing the listener first means no bundle event reaches the manager after destroy.
		context.removeBundleListener(bundleManager);
		bundleManager.destroy();
		bundleManager = null;
	}
}
