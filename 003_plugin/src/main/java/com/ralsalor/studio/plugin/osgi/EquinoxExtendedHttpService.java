/*
 * Adapts the shared extended HTTP service base to the Equinox ExtendedHttpService, forwarding
 * filter registration and removal to the delegate each call receives.
 */
package com.ralsalor.studio.plugin.osgi;

import com.ralsalor.server.bundle.api.ExtendedHttpServiceBase;

import java.util.Properties;

import javax.servlet.Filter;

import org.eclipse.equinox.http.servlet.ExtendedHttpService;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpContext;

/**
 * ExtendedHttpService implementation to be used with the Equinox server.
 */
public class EquinoxExtendedHttpService extends ExtendedHttpServiceBase<ExtendedHttpService> {
	
	public EquinoxExtendedHttpService(BundleContext context) {
		super(ExtendedHttpService.class, context);
	}

	@Override
	protected void registerFilterWithDelegate(Filter filter, String pattern, Properties filterParams, ExtendedHttpService delegate, HttpContext httpContext) {
		if(pattern == null){
			// No pattern given: default to the root
			pattern = "/";
		}

		try {
			// Properties extends Hashtable, which is a Dictionary, so this raw cast only widens
			// the type.
			delegate.registerFilter(pattern, filter, (java.util.Dictionary) filterParams, httpContext);
		} catch (Exception ex) {
			// Checked registration failures are rethrown unchecked, since the overridden method
			// declares no exceptions.
			throw new RuntimeException("Filter registration failed: " + ex, ex);
		}
	}

	@Override
	protected void unregisterFilterWithDelegate(Filter filter, ExtendedHttpService delegate) {
		// Removal matches by the filter instance, not by pattern.
		delegate.unregisterFilter(filter);
	}
}
