/*
 * Tracks which application names are being deployed, in a static set shared by all callers. A
 * caller claims a name with tryMarkingApplicationAsBeingDeployed and releases it with
 * applicationDeploymentFinished.
 */
package com.ralsalor.studio.plugin.launch.deploy.apps;

import java.util.HashSet;
import java.util.Set;

public class ApplicationDeploymentTracker {

	private static Set<String> applicationsBeingDeployed = new HashSet<String>();
	
	/**
	 * The check and the add both run under the class lock, so two concurrent callers with the same
	 * name cannot both get true.
	 */
	public static synchronized boolean tryMarkingApplicationAsBeingDeployed(String applicationName){
		boolean applicationShouldBeMarked = !applicationsBeingDeployed.contains(applicationName);
		if (applicationShouldBeMarked){
			applicationsBeingDeployed.add(applicationName);
		}
		return applicationShouldBeMarked;
	}
	
	public static synchronized void applicationDeploymentFinished(String applicationName){
		applicationsBeingDeployed.remove(applicationName);
	}
	
	
}
