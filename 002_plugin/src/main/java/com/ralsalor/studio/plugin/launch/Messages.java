/*
 * Holds the localized labels for the launch tabs and the IPAS preference fields. The static
 * initializer uses NLS to fill each public String field from the conf.messages bundle, whose keys
 * must match the field names.
 */
package com.ralsalor.studio.plugin.launch;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "conf.messages"; //$NON-NLS-1$
	public static String launchIPASTabName;
	public static String launchRalsalorProjectTabName;
	public static String preferenceUserName;
	public static String preferencePassword;
	public static String preferenceEnvProfiles;
	public static String preferenceDeployIP;
	public static String preferenceElbHost;
	public static String preferenceSSHKeys;
	public static String preferencePriority;
	public static String preferenceProfileID;
	public static String preferenceCloudGroupID;
	public static String preferenceIPGroupID;
	
	 static {
	 	    // This runs once when the class loads, so every field is set before any caller reads
	 	    // it.
	 	    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	 	}
	
	 private Messages() {}
}
