/*
 * Runs as an Eclipse workspace job that upgrades each given project to one target platform
 * version, advancing the progress monitor one unit per project in collection order. For each
 * project, upgradeExistingProject skips non-Ralsalor or closed projects and reads the last stored
 * version from the project's resources-scope preferences. It upgrades only when that version is
 * missing or older than the target. After a run it writes the target version back under the same
 * key, so a later job sees the project as current. Upgrade failures are logged, not thrown.
 */
package com.ralsalor.studio.plugin.upgrader;

import com.ralsalor.builder.sourcemanager.RalsalorProjectUpgrader;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.EclipseUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.util.Collection;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Ralsalor consistent Upgrader.
 * It receives a collection of projects @projects that should be upgraded to target platform @platformVersion 
 * This Job performs upgrade and represent upgrade progress
 * 
 * 
 */
public class WLUpgrader extends WorkspaceJob {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(WLUpgrader.class, RalsalorLogger.MessagesBundles.PLUGIN);
	/**
	 * Set only by the two-argument constructor; its size is the total work reported to the
	 * monitor.
	 */
	private Collection<IProject> projects = null; // list of projects should be upgraded
	private Version platformVersion; // platform version

	public WLUpgrader(Collection<IProject> projects, Version platformVersion) {
		this("Upgrade Ralsalor Projects");
		this.projects = projects;
		this.platformVersion = platformVersion;
	}

	public WLUpgrader(String name) {
		super(name);
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

		int steps = projects.size();
		monitor.beginTask("Upgrade Ralsalor projects to the latest platform version.", steps);
		for (IProject project : projects) {
			monitor.subTask("Upgrading Ralsalor project '" + project.getName() + "' to the latest platform version.");
			upgradeExistingProject(project, monitor);
			monitor.worked(1);

		}
		monitor.done();
		return Status.OK_STATUS;
	}

	public void upgradeExistingProject(IProject project, IProgressMonitor monitor) throws CoreException {
		boolean shouldBeUpgraded = true;

		if (!PluginUtils.isRalsalorProject(project)) {
			return;
		}
		if (!project.isOpen()) {
			logger.info("Ralsalor project '" + project.getName() + "' is not open.");
			return;
		}

		// Stays EMPTY_VERSION when no stored version is found, and is then passed to the upgrader
		// as both the current and the user version.
		Version currentVersion = Version.EMPTY_VERSION;

		// get preferences of the current project
		IEclipsePreferences prefs = new ProjectScope(project).getNode(ResourcesPlugin.PI_RESOURCES);

		if (prefs != null) {
			// check if we already create a new version for this project
			String versionPref = prefs.get("wl_version", null);
			// Polls up to 5 more times at 200 ms each, about one second at most, since the
			// preference may not be written yet; an interrupted sleep still counts as a retry.
			int retry = 0;
			while (versionPref == null && retry < 5) {
				// wait for 200 msec for preference to update
				try {
					Thread.sleep(200);
					versionPref = prefs.get("wl_version", null);
				} catch (InterruptedException e) {
				}
				retry++;
				if (versionPref != null) {
					break;
				}
			}

			if (versionPref != null) {
				currentVersion = new Version(versionPref);
				// An equal or newer stored version skips the upgrade; with no stored version,
				// shouldBeUpgraded stays true.
				shouldBeUpgraded = this.platformVersion.isBiggerThan(currentVersion);
			}
		}

		if (shouldBeUpgraded) {
			// Refreshes before the upgrader works on the files at the project's location, so the
			// workspace matches what is on disk.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			try {
				RalsalorProjectUpgrader projectUpgrader = new RalsalorProjectUpgrader(project.getLocation().toFile(),
						PluginUtils.getApplicationNames(project), PluginUtils.getShellComponentNames(project),
						PluginUtils.getAdapterNames(project), PluginUtils.getNativeApplicationNames(project),
						this.platformVersion, currentVersion, EclipseUtils.getAndroidApiLevel());

				projectUpgrader.setUserVersion(currentVersion);
				projectUpgrader.upgrade(this.platformVersion);

				// store the new platform version in the project preferences
				if (prefs != null) {
					// Recording the target version under wl_version is what makes a later run skip
					// this project.
					prefs.put("wl_version", this.platformVersion.toString());
				}

				try {
					prefs.flush();
				} catch (BackingStoreException e) {
					logger.error("Failed to write project preferences.");
				}

				project.refreshLocal(IResource.DEPTH_INFINITE, monitor);

				logger.info("Ralsalor project '" + project.getName() + "' upgraded to the latest platform version.");
			} catch (TransformerFactoryConfigurationError e) {
				// Each failure is logged with the message from GeneralUtil.getRealCause, and the
				// job moves on to the next project.
				logger.error("Failed to upgrade Ralsalor project '" + project.getName()
						+ "' to the latest platform version. [" + GeneralUtil.getRealCause(e).getMessage() + "]");
			} catch (TransformerException e) {
				logger.error("Failed to upgrade Ralsalor project '" + project.getName()
						+ "' to the latest platform version. [" + GeneralUtil.getRealCause(e).getMessage() + "]");
			} catch (UpgradeException e) {
				logger.error("Failed to upgrade Ralsalor project '" + project.getName()
						+ "' to the latest platform version. [" + GeneralUtil.getRealCause(e).getMessage() + "]");
			}

			// Runs after both success and a caught failure, so files written part way are visible
			// in the workspace.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		}

	}

}
