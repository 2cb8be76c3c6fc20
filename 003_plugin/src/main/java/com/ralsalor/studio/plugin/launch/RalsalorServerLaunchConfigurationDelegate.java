/*
 * Base delegate for the plugin's launches. launch resolves the project on the calling thread, then
 * schedules a workspace job that asks the Activator's bundle manager to activate that project and
 * calls the subclass's doLaunch only if activation succeeds. Otherwise the launch is marked
 * terminated. getLaunch makes every launch a RalsalorServerLaunch, which terminateLaunch depends
 * on when it casts. The getters read configuration attributes or PluginUtils settings and throw
 * RuntimeException on missing or invalid values. launchUrlInBrowser moves browser opening onto the
 * SWT UI thread.
 */
package com.ralsalor.studio.plugin.launch;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * An abstract class for all Ralsalor Launch Configuration Delegates
 *
 */
public abstract class RalsalorServerLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	/**
	 * One logger shared by every instance, used here only to report browser failures.
	 */
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RalsalorServerLaunchConfigurationDelegate.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	@Override
	public void launch(final ILaunchConfiguration configuration, final String mode, final ILaunch launch, final IProgressMonitor monitor) throws CoreException {
		// Runs before any job exists, so a missing or unknown project throws straight to the
		// caller, and the launch is not marked terminated on that path.
		final IProject project = getProject(configuration);
		Job activation = new WorkspaceJob("Activate Ralsalor project") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor pMonitor) throws CoreException {
				// When activation reports false or throws, doLaunch is skipped and the launch is
				// terminated.
				boolean activated = false;
				try {
					// The finally block terminates the launch both when this returns false and
					// when it throws; in the throw case the exception still leaves the job.
					activated = Activator.getDefault().getEquinoxBundleManager().activateRalsalorProject(project);
				} finally {
					if (!activated) {
						terminateLaunch(launch);
					}
				}
				if (activated) {
					doLaunch(configuration, mode, launch, pMonitor);
				}
				// Reports OK even when activation failed; the failure shows only in the terminated
				// launch.
				return Status.OK_STATUS;
			}
		};
		// The workspace root rule conflicts with every resource rule, so this job waits for, and
		// then blocks, any job that holds a conflicting rule, such as a workspace build.
		activation.setRule(project.getWorkspace().getRoot());
		// Scheduling returns at once, so launch finishes before doLaunch runs on the job thread
		// with the job's monitor.
		activation.schedule();
	}
	
	/**
	 * Called from the activation job. The base class does not terminate the launch after doLaunch
	 * returns, so an implementation has to call terminateLaunch itself, as the build delegate
	 * does.
	 */
	public abstract void doLaunch(final ILaunchConfiguration configuration, final String mode,final ILaunch launch, final IProgressMonitor monitor) throws CoreException;
	
	
	/**
	 * Returns the Ralsalor launch instance for the configuration.
	 */
	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Passes no source locator; every launch of these delegates is a RalsalorServerLaunch,
		// which terminateLaunch relies on when it casts.
		return new RalsalorServerLaunch(configuration, mode, null);
	}
	
	/**
	 * Marks the launch as terminated
	 */
	protected void terminateLaunch(ILaunch launch){
		((RalsalorServerLaunch)launch).setTerminated();
	}
	
	/**
	 * The workspace root hands out a project handle for any name, so the exists check is what
	 * rejects a name with no real project.
	 */
	protected IProject getProject(ILaunchConfiguration configuration) throws CoreException{
		String projectName = configuration.getAttribute(LaunchConstants.ATTRIBUTE_PROJECT_NAME, "");
		
		if(projectName.isEmpty())
			throw new RuntimeException("No Project Specified");
		
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (!project.exists())
			throw new RuntimeException("Specified project '"+projectName+"' does not exist");
		return project;
	}
	/**
	 * The host comes from the plugin's default host setting, not from the configuration passed in;
	 * an empty setting throws.
	 */
	protected String getServerHost(ILaunchConfiguration configuration) throws CoreException {
		String serverHost = PluginUtils.getDefaultHost();
		if (serverHost.isEmpty()){
			throw new RuntimeException("No Server host specified");
		}
		return serverHost;
	}
	/**
	 * Accepts 1 through 65535; for example 0 or 70000 throws with the bad number in the message.
	 */
	protected int getServerPort(ILaunchConfiguration configuration) throws CoreException {
		int port = PluginUtils.getRalsalorServerPort();
		if (port<=0||port>65535)
			throw new RuntimeException("Specified port is not valid "+port);
		return port;
	}
	protected String getApplicationName(ILaunchConfiguration configuration) throws CoreException {
		String appName = configuration.getAttribute(LaunchConstants.ATTRIBUTE_APPLICATION_NAME, "");
		// StringUtils.isEmpty treats null the same as "", so either value throws.
		if (StringUtils.isEmpty(appName)) {
			throw new RuntimeException("Application name is empty or cannot be extracted from launch configuration");
		}
		return appName;
	}
	protected String getShellComponentName(ILaunchConfiguration configuration) throws CoreException {
		String shellComponentName = configuration.getAttribute(LaunchConstants.ATTRIBUTE_SHELL_COMPONENT_NAME, "");
		if (StringUtils.isEmpty(shellComponentName)) {
			throw new RuntimeException("Shell component name is empty or cannot be extracted from launch configuration");
		}
		return shellComponentName;
	}
	protected Environment getEnvironment(ILaunchConfiguration configuration) throws CoreException {
		final String envName = configuration.getAttribute(LaunchConstants.ATTRIBUTE_ENVIRONMENT_NAME, "");
		if (StringUtils.isEmpty(envName)) {
			throw new RuntimeException("Environment name is empty or cannot be extracted from launch configuration");
		}
		// Environment.get yields null for a name it does not know, which is turned into an
		// exception naming that environment.
		Environment environment = Environment.get(envName);
		if (environment == null)
			throw new RuntimeException("Specified environment '" + envName + "' does not exist");
		return environment;
	}
	protected String getSkin(ILaunchConfiguration configuration) throws CoreException {
		// Never throws for a missing skin; it falls back to "default".
		return configuration.getAttribute(LaunchConstants.ATTRIBUTE_SKIN_NAME, "default");
	}
	
	protected void launchUrlInBrowser(final String browserId, final URL url) {
		// SWT widgets may only be touched on the display thread. asyncExec queues the work and
		// returns without waiting, so when called from a job the browser opens later.
		if ( Display.getDefault( ).getThread( ) != Thread.currentThread( ) ) {
			Display.getDefault( ).asyncExec( new Runnable( ) {
				public void run( ) {
					doLaunchUrlInBrowser(browserId, url);
				}
			});
		} else {
			doLaunchUrlInBrowser(browserId, url);
		}		
	}

	protected void doLaunchUrlInBrowser(final String browserId, final URL url) {
		try {
			// A PartInitException from creating or opening the browser is logged and not rethrown,
			// so callers get no sign of the failure.
			IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(browserId);
			browser.openURL(url);
		} catch (PartInitException e) {
			 logger.error("Browser launched failed for URL: " + url, e);
		}
	}

}
