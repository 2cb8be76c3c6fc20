/*
 * Previews an application environment in a browser. doLaunch reads the application name,
 * environment and skin on the calling thread, then schedules a WorkspaceJob. The job builds and
 * deploys the app and, on success, composes a /console/preview URL with width, height and src
 * query parameters. Each enabled PreviewContributor may then edit the path and query before the
 * result is opened. The job holds the workspace root rule. It logs failures, terminates the launch
 * and returns OK in every case.
 */
package com.ralsalor.studio.plugin.launch.preview;

import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.composites.PredefinedDimension;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.launch.build.apps.BuildDeployApplicationResponseStatus;
import com.ralsalor.studio.plugin.launch.build.apps.WorkspaceApplicationBuilder;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class PreviewApplicationEnvironmentLaunchConfigurationDelegate extends RalsalorServerLaunchConfigurationDelegate {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(PreviewApplicationEnvironmentLaunchConfigurationDelegate.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	@Override
	public void doLaunch(final ILaunchConfiguration configuration, String mode, final ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Read before scheduling so the job name can include them; they are final so the anonymous
		// job can capture them.
		final String applicationName = getApplicationName(configuration);
		final Environment environment = getEnvironment(configuration);
		final String skin = getSkin(configuration);
		
		WorkspaceJob previewJob = new WorkspaceJob("Preview " + applicationName + " (" + environment + ")") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				// The monitor is passed to the builder; this job advances no units itself, only
				// finishing with done.
				monitor.beginTask("Previewing environment", 4);
				try {
					IProject project = getProject(configuration);
					String serverHost = getServerHost(configuration);
					int serverPort = getServerPort(configuration);
					
					// Build and deploy the application
					BuildDeployApplicationResponseStatus buildResultStatus = WorkspaceApplicationBuilder.buildAndDeployApplicationSynchronously(project, applicationName, environment, monitor, serverHost, serverPort);
					
					// Null build results mean the build failed. Non-null results with a failed
					// deploy mean the deploy failed. The error message below relies on the same split.
					if (buildResultStatus.getBuildResults() != null && buildResultStatus.isDeploySuccess()) {
						// Reached only when build results exist and the deploy succeeded, so the
						// descriptor chain has results to read.
						AppDescriptor appDescriptor = buildResultStatus.getBuildResults().getBuildConfiguration().getAppDescriptor();
						String version = BuilderUtils.getEnvironmentVersion(environment, appDescriptor);
						
						//compose preview url
						StringBuilder htmlPath = new StringBuilder();
						htmlPath.append("http://").append(serverHost).append(":").append(serverPort).append("/console/preview");
						
						// Falls back to the environment's PredefinedDimension when the
						// configuration lacks a value. Width and height stay strings and are
						// appended without encoding.
						String height = configuration.getAttribute("previewHeightName", String.valueOf(PredefinedDimension.getDefault(environment).getHeight()));
						String width = configuration.getAttribute("previewWidthName", String.valueOf(PredefinedDimension.getDefault(environment).getWidth()));
						StringBuilder queryString = new StringBuilder();
						queryString.append("?");
						queryString.append("width").append("=").append(width);
						queryString.append("&");
						queryString.append("height").append("=").append(height);
						// The trailing separator lets src follow as the last parameter.
						queryString.append("&");
						
						// Example: app Shop, environment id android, version 1.0, skin default and
						// main file index.html give
						// /apps/services/preview/Shop/android/1.0/default/index.html, which is
						// appended unencoded.
						String src = MessageFormat.format("/apps/services/preview/{0}/{1}/{2}/{3}",
								applicationName, environment.getId(), version, skin + "/" + appDescriptor.getMainFile());
						queryString.append("src").append("=").append(src);
						
						// Allow the preview contributors to update the url before we launch the browser.
						updateURL(environment, htmlPath, src, queryString, serverHost, serverPort);
						
						htmlPath.append(queryString);
						
						URL url = new URL(htmlPath.toString());
						logger.info("Opening preview of '" + applicationName + "', environment '" + environment.getId() + "'");
						// The browser id pairs application and environment id, for example
						// "Shop-android".
						launchUrlInBrowser(applicationName + "-" + environment.getId(), url);
					} else {
						// Null results mean the build failed; otherwise the deploy did.
						String operation = buildResultStatus.getBuildResults() == null ? "Build" : "Deploy";
						logger.error(operation + " failed. Aborting preview...");
					}
				} catch (Exception e) {
					// Any failure, such as a malformed URL or a CoreException, is only logged; the
					// job still reports OK.
					logger.error(e);	
				} finally {
					// Closes the console writer quietly in every outcome.
					IOUtils.closeQuietly(RalsalorConsoleLogger.getRalsalorConsoleWriter());
				}
				terminateLaunch(launch);
				monitor.done();
				return Status.OK_STATUS;
			}

			// Calls each enabled contributor in registry order. An exception from one is logged
			// and the remaining contributors still run.
			private void updateURL(final Environment environment,
					final StringBuilder htmlPath, final String src,
					final StringBuilder queryString, final String serverHost,
					final int serverPort) {
				
				List<PreviewContributor> previewContributors = PreviewContributorRegistry.getEnabledPreviewContributors();
				for (PreviewContributor contributor : previewContributors) {
					try {
						contributor.updateURL(environment, htmlPath, src, queryString, serverHost, serverPort);
					} catch (Exception e) {
						logger.error("A preview contributor threw an exception while updating the URL", e);
					}
				}
			}
		};
		// The workspace root rule keeps this job from running at the same time as other jobs
		// holding conflicting workspace rules.
		previewJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// Scheduling returns at once, so doLaunch finishes before the build starts.
		previewJob.schedule();
	}

}
