package com.ralsalor.studio.plugin.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Queries the Eclipse runtime about the Android tooling: whether a nature extension is registered,
 * where the SDK is configured, and which minimum API level to use. getAndroidApiLevel lists the
 * SDK's platforms subfolders, parses a level from each folder name, sorts them, and picks the
 * lowest one at or above 8, falling back to 8.
 */
public class EclipseUtils {

	public static boolean isPluginWithNatureExists(String natureUid) {
		// Every extension is checked with no early exit; the result is true if any unique
		// identifier matches.
		boolean isExists = false;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
	    IExtensionPoint point = registry.getExtensionPoint("org.eclipse.core.resources.natures");
	    if (point == null) {
	        return false;
	    }
	    IExtension[] extensions = point.getExtensions();
	    for (IExtension ext : extensions) {
	        String uid = ext.getUniqueIdentifier();
	        if (uid.equals(natureUid)) {
	        	isExists = true;
	        }
	    }
		return isExists;
	}
	public static boolean isAndroidPluginExists(){
		return EclipseUtils.isPluginWithNatureExists("com.android.ide.eclipse.adt.AndroidNature");
	}
	
	public static String getAndroidSDKLocation(){
		if(!EclipseUtils.isAndroidPluginExists()){
			// Callers must check isAndroidPluginExists first; getAPILevelsInstalled does.
			throw new RuntimeException("Android plugin is not installed. Run EclipseUtils.isAndroidPluginExists() before calling this method");
		}
		ScopedPreferenceStore preferenceStore = new ScopedPreferenceStore(new InstanceScope() , "com.android.ide.eclipse.adt");
		return preferenceStore.getString("com.android.ide.eclipse.adt.sdk");
	}
	
	public static int getAndroidApiLevel() {
		List<Integer> apiLevelsInstalled = getAPILevelsInstalled();

		if (apiLevelsInstalled.isEmpty()) {
			return 8;
		} else {
			int minimumValidApiLevelInstalled = 0;
			// Assumes the API versions in the list are sorted in ascending order.
			int index = 0;
			// Stops at the first level of at least 8 in the sorted list. For [7, 10, 17] the loop
			// reads 7, then 10, and returns 10, while [3, 4] ends at 4 and falls back to 8.
			while (index < apiLevelsInstalled.size() && minimumValidApiLevelInstalled < 8) {
				minimumValidApiLevelInstalled = apiLevelsInstalled.get(index);
				index++;
			}
			// Fall back to API level 8 if no installed level is at least 8
			if (minimumValidApiLevelInstalled >= 8) {
				return minimumValidApiLevelInstalled;
			} else {
				return 8;
			}
		}
	}
	
	private static List<Integer> getAPILevelsInstalled() {
		List<Integer> apiLevelsInstalled = new ArrayList<Integer>();
		       
		// Check for existence of the platforms sub-directory
		if (isAndroidPluginExists()) {
			File platformsPath = new File(EclipseUtils.getAndroidSDKLocation(), "platforms");
		
			// A missing or non-directory platforms folder yields an empty list, which
			// getAndroidApiLevel maps to 8.
			if (platformsPath.exists() && platformsPath.isDirectory()) {
				File[] children = platformsPath.listFiles();
				if (children != null) {
					for (File element : children) {
						if (element.isDirectory()) {
							// Add the api version to the collection
							apiLevelsInstalled.add(getAPIVersionFromFolderName(element));
						}
					}
				}
			}
		}
       
		// Sort
		Collections.sort(apiLevelsInstalled);
       
		return apiLevelsInstalled;
	}
	private static int getAPIVersionFromFolderName(File folder) {
		String folderName = folder.getName();
		String folderNameParts[] = folderName.split("-");
		int apiVersion = 0;
		try {
			// Takes the text after the last hyphen, so a folder named android-17 gives 17; a
			// non-numeric tail becomes Integer.MAX_VALUE and sorts last.
			apiVersion = Integer.parseInt(folderNameParts[folderNameParts.length - 1]);
		} catch (NumberFormatException e) {
			apiVersion = Integer.MAX_VALUE;
		}
		return apiVersion;
	}
}
