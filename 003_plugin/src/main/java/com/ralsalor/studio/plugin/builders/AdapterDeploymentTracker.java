/*
 * Tracks which adapters have been deployed and not changed since, in one static set shared by all
 * callers, to tell whether an adapter needs deploying.
 */
package com.ralsalor.studio.plugin.builders;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to track which adapters are in sync vs server
 *
 */
public class AdapterDeploymentTracker {
	/**
	 * Names start absent, so every adapter needs a deploy until adapterDeployed is called; the
	 * synchronized methods guard this plain HashSet.
	 */
	private static Set<String> unchangedDeployedAdapters = new HashSet<String>();
	
	public static synchronized void adapterChanged(String adapterName) {
		unchangedDeployedAdapters.remove(adapterName);
	}
	
	public static synchronized void adapterDeployed(String adapterName) {
		unchangedDeployedAdapters.add(adapterName);
	}
	
	public static synchronized boolean deployNeeded(String adapterName) {
		return ! unchangedDeployedAdapters.contains(adapterName);
	}
}
