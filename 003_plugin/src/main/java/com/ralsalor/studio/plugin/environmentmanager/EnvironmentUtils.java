package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnvironmentUtils {
	/**
	 * Every cache in this class is built on first use inside a synchronized method. The same
	 * instance is then returned to all callers, so changes made through a returned collection are
	 * seen everywhere.
	 */
	private volatile static Map<String, Environment> environmentsDisplayMap = null;
	
	private volatile static List<Environment> mobileEnvs = null;
	private volatile static List<String> mobileEnvsDisplayNames = null;
	private volatile static List<String> desktopEnvsDisplayNames = null;
	private volatile static List<String> webEnvsDisplayNames = null;
	


	/**
	 * Returns a <code>Map</code> that key is the {@link Environment}'s 'display names' and their value the <code>Environment</code>. Example: 
	 * <ul>
	 * <li>Key: "iPhone", Value: "Environment.IPHONE" </li> 
	 * <li>Key: "Mac OS X Dashboard", Value: "Environment.DASHBOARD" </li>
	 * </ul>
	 * 
	 * @return Display name <-> {@link Environment} <code>Map</code>
	 */
	synchronized private static Map<String, Environment> getEnvironmentsDisplayMap() {
		if (environmentsDisplayMap == null) {
			// LinkedHashMap keeps the entries in enum declaration order.
			environmentsDisplayMap = new LinkedHashMap<String, Environment>();
			for (Environment env : Environment.values()) {
				// COMMON is skipped because getDisplayName throws for it.
				if (env != Environment.COMMON) {
					// If two environments shared a display name, only the later one would remain
					// in the map.
					environmentsDisplayMap.put(EnvironmentManager.getDisplayName(env), env);
				}
			}
		}
		return environmentsDisplayMap;
	}

	
	public synchronized static Collection<String> getMobileEnvironmentsDisplayNames(){
		if(mobileEnvsDisplayNames == null){
			mobileEnvsDisplayNames = new ArrayList<String>();
			// Make sure the mobile environments list is initialized
			getMobileEnvironments();
			for (Environment env : mobileEnvs) {
				mobileEnvsDisplayNames.add(EnvironmentManager.getDisplayName(env));
			}	
		}
		return mobileEnvsDisplayNames;
	}
	
	public synchronized static Collection<Environment> getMobileEnvironments(){
		if(mobileEnvs == null){
			mobileEnvs = new ArrayList<Environment>();
			for (Environment env : Environment.values()) {
				// Category membership is decided only by Environment.getEnvironmentCategory.
				if(Environment.EnvironmentCategory.MOBILE.equals(env.getEnvironmentCategory())){
					mobileEnvs.add(env);
				}
			}	
		}
		return mobileEnvs;
	}
	
	public synchronized static Collection<String> getDesktopEnvironmentsDisplayNames(){
		if(desktopEnvsDisplayNames == null){
			desktopEnvsDisplayNames = new ArrayList<String>();
			for (Environment env : Environment.values()) {
				if(Environment.EnvironmentCategory.DESKTOP.equals(env.getEnvironmentCategory())){
					desktopEnvsDisplayNames.add(EnvironmentManager.getDisplayName(env));
				}
			}
		}
		return desktopEnvsDisplayNames;
	}


	public synchronized static Collection<String> getWebEnvironmentsDisplayNames(){
		if(webEnvsDisplayNames == null){
			webEnvsDisplayNames = new ArrayList<String>();
			for (Environment env : Environment.values()) {
				// COMMON is excluded because getDisplayName throws for it.
				if(Environment.EnvironmentCategory.WEB.equals(env.getEnvironmentCategory()) && env != Environment.COMMON){
					webEnvsDisplayNames.add(EnvironmentManager.getDisplayName(env));
				}
			}
		}
		return webEnvsDisplayNames;
	}
	
	/**
	 * Retrieves a <code>Environment</code> by its 'display name'.
	 * 
	 * @param displayName The 'display name' of a <code>Environment</code> (e.g. "iPhone", "Mac OS X Dashboard")
	 * @return The <code>Environment</code> with the 'display name' specified by <code>displayName</code> parameter.
	 */
	public static Environment getEnvironmentByDisplayName(String displayName) {
		// Returns null for an unknown display name; COMMON can never be found this way.
		return getEnvironmentsDisplayMap().get(displayName);
	}

	/** @return the folder names for all environments. */
	public static Collection<String> getEnvironmentsFolderNames() {
		return Environment.getEnvNames();
	}
}
