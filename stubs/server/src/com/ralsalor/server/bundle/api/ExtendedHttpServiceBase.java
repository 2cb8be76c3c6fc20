// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.bundle.api;

import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks the http service of the "ralsalor" Jetty and keeps on it the default resource and the
 * started project's servlets, registering them again whenever the service comes back.
 */
public abstract class ExtendedHttpServiceBase<T extends HttpService> {

	// the project's servlets by alias; they replace the default resource at the same alias
	private static final Map<String, Servlet> servlets = new LinkedHashMap<>();
	private static ExtendedHttpServiceBase<?> current;

	private final ServiceTracker<T, T> tracker;
	private final Set<String> registered = new HashSet<>();
	private T service;
	private String defaultAlias;
	private String defaultRoot;
	private String defaultFile;

	public ExtendedHttpServiceBase(Class<T> type, BundleContext context) {
		// JettyConfigurator.startServer("ralsalor", {http.port}) sets no other.info, so the port
		// (PluginUtils.getRalsalorServerPort) picks that Jetty out.
		String filter = "(&(objectClass=" + type.getName() + ")(|(other.info=ralsalor)(http.port="
				+ System.getProperty("ralsalor.port", "8080") + ")))";
		try {
			tracker = new ServiceTracker<T, T>(context, context.createFilter(filter), null) {
				@Override
				public T addingService(ServiceReference<T> reference) {
					T added = super.addingService(reference);
					attach(added);
					return added;
				}

				@Override
				public void removedService(ServiceReference<T> reference, T removed) {
					detach(removed);
					super.removedService(reference, removed);
				}
			};
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void start() {
		synchronized (servlets) {
			current = this;
		}
		tracker.open();
	}

	public void stop() {
		tracker.close();
		synchronized (servlets) {
			if (current == this) {
				current = null;
			}
		}
	}

	/**
	 * Serves the resources under root (in this bundle) at alias, the alias itself showing file,
	 * whenever no project servlet holds that alias.
	 */
	public void setAndRegisterDefaultResource(String alias, String root, String file) {
		synchronized (servlets) {
			defaultAlias = alias;
			defaultRoot = root;
			defaultFile = file;
			refresh(alias);
		}
	}

	protected abstract void registerFilterWithDelegate(Filter filter, String pattern, Properties filterParams, T delegate, HttpContext httpContext);

	protected abstract void unregisterFilterWithDelegate(Filter filter, T delegate);

	/**
	 * Puts servlet at alias, or with null gives the alias back to the default resource.
	 */
	static void setServlet(String alias, Servlet servlet) {
		synchronized (servlets) {
			if (servlet == null) {
				servlets.remove(alias);
			} else {
				servlets.put(alias, servlet);
			}
			if (current != null) {
				current.refresh(alias);
			}
		}
	}

	private void attach(T added) {
		synchronized (servlets) {
			service = added;
			registered.clear();
			Set<String> aliases = new LinkedHashSet<>(servlets.keySet());
			if (defaultAlias != null) {
				aliases.add(defaultAlias);
			}
			for (String alias : aliases) {
				refresh(alias);
			}
		}
	}

	// the registrations go with the service (ungetting it drops them)
	private void detach(T removed) {
		synchronized (servlets) {
			if (removed == service) {
				service = null;
				registered.clear();
			}
		}
	}

	// registers what belongs at alias now; the caller holds the lock
	private void refresh(String alias) {
		if (service == null) {
			return;
		}
		if (registered.remove(alias)) {
			service.unregister(alias);
		}
		try {
			Servlet servlet = servlets.get(alias);
			if (servlet != null) {
				service.registerServlet(alias, servlet, null, null);
			} else if (alias.equals(defaultAlias)) {
				service.registerResources(alias, defaultRoot, new ResourceContext(defaultRoot, defaultFile));
			} else {
				return;
			}
		} catch (ServletException | NamespaceException e) {
			throw new IllegalStateException("Registration at " + alias + " failed", e);
		}
		registered.add(alias);
	}

	/**
	 * Finds resources in this bundle; the root folder itself gives its file.
	 */
	private static class ResourceContext implements HttpContext {

		private final String root;
		private final String file;

		ResourceContext(String root, String file) {
			this.root = root;
			this.file = file;
		}

		@Override
		public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) {
			return true;
		}

		@Override
		public URL getResource(String name) {
			if (name.equals(root) || name.equals(root + "/")) {
				name = root + "/" + file;
			}
			return ExtendedHttpServiceBase.class.getResource(name);
		}

		@Override
		public String getMimeType(String name) {
			return null;
		}
	}
}
