/*
 * Finds build files contributed through an extension point and keeps those that exist in a given
 * application folder. The private lookup collects each contribution's buildFile attribute in
 * registry order. The public method then filters that list by checking each path against the
 * folder.
 */
package com.ralsalor.studio.plugin.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class SkinBuildUtils {
	private static final String SKIN_BUILD_EXTENSIONS_EXT_PT = "com.ralsalor.studio.plugin.skinBuildExtensions";
	private static final String BUILD_FILE_ATTRIBUTE = "buildFile";
	
	public static List<String> getEnabledSkinBuildExtensions(IFolder applicationFolder) {
		List<String> buildFiles = getSkinBuildExtensions();
		List<String> enabledExtensions = new ArrayList<String>(buildFiles.size());
		
		for (String buildFile : buildFiles) {
			// The path is resolved relative to the folder. For example, with contributions a.xml
			// and b.xml where only b.xml exists, the result is [b.xml]. Duplicate contributions
			// stay duplicated.
			if (applicationFolder.exists(new Path(buildFile))) {
				enabledExtensions.add(buildFile);
			}
		}
		return enabledExtensions;
	}

	private static List<String> getSkinBuildExtensions() {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint buildersExtPt = extensionRegistry.getExtensionPoint(SKIN_BUILD_EXTENSIONS_EXT_PT);
		IConfigurationElement[] cfgElements = buildersExtPt.getConfigurationElements();
		List<String> buildFiles = new ArrayList<String>();
		for (IConfigurationElement cfgElement : cfgElements) {
			buildFiles.add(cfgElement.getAttribute(BUILD_FILE_ATTRIBUTE));
		}
		return buildFiles;
	}
}
