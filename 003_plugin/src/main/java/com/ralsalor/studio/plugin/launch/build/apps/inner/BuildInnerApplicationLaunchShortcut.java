/*
 * Launch shortcut that builds an inner application from the current selection. It ignores empty or
 * non-structured selections and resolves the selected application folder through PluginUtils. Only
 * when that folder has no problem markers does it hand the folder, with the inner-application
 * configuration type, to the inherited launchBuildApplication. A folder with problem markers is
 * reported as containing errors, and nothing is launched.
 */
package com.ralsalor.studio.plugin.launch.build.apps.inner;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.build.apps.BuildApplicationLaunchShortcut;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Build inner application shortcut
 */
@SuppressWarnings("restriction")
public class BuildInnerApplicationLaunchShortcut extends
		BuildApplicationLaunchShortcut {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			BuildInnerApplicationLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void launch(ISelection selection, String mode) {

		logger.info("Building Ralsalor inner application");
		try {
			// Empty or non-structured selections return silently, before the launch manager is
			// even fetched.
			if (selection.isEmpty()
					|| !(selection instanceof StructuredSelection)) {
				return;
			}

			final ILaunchManager launchManager = DebugPlugin.getDefault()
					.getLaunchManager();

			// A null handler means the selection does not resolve to an application folder, so the
			// shortcut does nothing.
			ApplicationFolderHandler applicationFolderHandler = PluginUtils
					.getSelectedApplicationFolder(selection);
			if (applicationFolderHandler == null) {
				return;
			} else {
				// Builds start only for folders without problem markers, so an application with
				// errors is never handed to the builder.
				if (PluginUtils
						.isCleanOfProblemMarkers(applicationFolderHandler
								.getFolder())) {
					// This type id picks the launch configuration type that the reused or new
					// configuration belongs to.
					ILaunchConfigurationType launchConfigurationType = launchManager
							.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.build.app.inner.configurationType");
					launchBuildApplication(mode, launchManager,
							applicationFolderHandler, launchConfigurationType);
				} else {
					// The message names the folder so the user can find which application blocked
					// the build.
					logger.error("Inner Application '"
							+ applicationFolderHandler.getName()
							+ "' contains errors");
				}
			}
		} catch (CoreException e) {
			// A CoreException from the platform calls or from the launch is logged rather than
			// rethrown.
			logger.error(e);
		}
	}

}
