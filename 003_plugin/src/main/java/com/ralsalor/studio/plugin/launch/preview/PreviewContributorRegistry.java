/*
 * Loads PreviewContributor instances from the plugin's previewContributor extension point on the
 * first request and caches them in a static list. Every method that reads or writes that state is
 * static synchronized, so loading happens once even with concurrent callers. Each matching element
 * yields one instance. An element without an id, or whose class cannot be created, is logged and
 * skipped. Callers get a fresh list each time, but the contributor instances inside it are shared.
 */
package com.ralsalor.studio.plugin.launch.preview;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Registry that holds all available {@link PreviewContributor}s.
 *
 */
public final class PreviewContributorRegistry{

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(PreviewContributorRegistry.class, RalsalorLogger.MessagesBundles.PLUGIN);

	private static final String EXTENSION_POINT = "previewContributor";
	private static final String ELEM_PREVIEW_CONTRIBUTOR = "previewContributor";
	private static final String ATTR_ID = "id";
	private static final String ATTR_CLASS = "class";

	/**
	 * Set only after load returns. Elements that failed are not retried on later calls.
	 */
	private static boolean isLoaded = false;
	private static List<PreviewContributorDescriptor> previewContributorDescriptors;

	public static synchronized List<PreviewContributor> getEnabledPreviewContributors() {
		ensureLoaded();

		List<PreviewContributor> previewContributors = new ArrayList<PreviewContributor>();
		// Every loaded descriptor is returned; no per-contributor flag is checked here.
		for(PreviewContributorDescriptor descriptor : previewContributorDescriptors){
			previewContributors.add(descriptor.fPreviewContributor);
		}
		return previewContributors ;
	}

	private static synchronized void ensureLoaded() {
		if (!isLoaded){
			load();
			isLoaded = true;
		}
	}

	private static synchronized void load() {
		// A new list replaces any previous one each time load runs.
		previewContributorDescriptors = new ArrayList<PreviewContributorDescriptor>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Looks up the extension point "previewContributor" declared by
		// "com.ralsalor.studio.plugin". List order follows registry order.
		List<IConfigurationElement> extensionElements = new ArrayList<IConfigurationElement>(Arrays.asList(registry.getConfigurationElementsFor("com.ralsalor.studio.plugin", EXTENSION_POINT)));
		for (IConfigurationElement element : extensionElements) {
			// Elements with other names under the extension point are ignored.
			if (element.getName().equals(ELEM_PREVIEW_CONTRIBUTOR)) {
				try {
					// The id is read before instantiation, so a missing id skips creating the
					// class entirely.
					String id = getAttribute(element, ATTR_ID);
					PreviewContributor contributor = (PreviewContributor) element.createExecutableExtension(ATTR_CLASS);

					previewContributorDescriptors.add(new PreviewContributorDescriptor(id, contributor));
				} catch (CoreException e) {
					logger.error("Error loading Ralsalor Preview Contributor extension point." , e);
				}
			}
		}
	}

	private static String getAttribute(IConfigurationElement element, String attributeName) throws InvalidRegistryObjectException, CoreException {
		String value = element.getAttribute(attributeName);
		if (value == null) {
			String message = "The extension \"" + element.getDeclaringExtension().getUniqueIdentifier() + "\" from plug-in ";
			message += "\"" + element.getContributor().getName() + "\" did not specify a value for the required \"" + attributeName + "\" attribute for the element \"" + element.getName() + "\". Disabling the extension.";
			// Thrown as a WARNING status so the catch in load logs it and skips just this
			// extension.
			throw new CoreException(new Status(IStatus.WARNING, "com.ralsalor.studio.plugin", IStatus.OK, message, null));
		}
		return value;
	}

	private static class PreviewContributorDescriptor {
		private final String fID;
		private final PreviewContributor fPreviewContributor; 

		private PreviewContributorDescriptor(String id, PreviewContributor contributor) {
			fID = id;
			fPreviewContributor = contributor;
		}
	}

}
