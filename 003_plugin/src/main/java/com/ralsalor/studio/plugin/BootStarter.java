/*
 * At workbench early startup, turns off the WST XML core preference honourAllSchemaLocations at
 * instance scope, then flushes it so it persists. A store failure is only logged.
 */
package com.ralsalor.studio.plugin;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

	public class BootStarter implements IStartup {
		private static final RalsalorConsoleLogger logger 	= new RalsalorConsoleLogger(BootStarter.class, RalsalorLogger.MessagesBundles.PLUGIN);


		public void earlyStartup() {
			 //Stop XML validation of schema location
			 Preferences node = Platform.getPreferencesService().getRootNode().node("instance").node("org.eclipse.wst.xml.core");
			 node.putBoolean("honourAllSchemaLocations", false);
			 try {
				 node.flush();
			 } catch (BackingStoreException e) {
				 logger.error(e);
			 }
			
		}
	}
