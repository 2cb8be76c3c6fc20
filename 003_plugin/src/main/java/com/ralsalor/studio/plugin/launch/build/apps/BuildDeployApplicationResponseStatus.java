package com.ralsalor.studio.plugin.launch.build.apps;

import com.ralsalor.builder.BuildResults;
import com.ralsalor.studio.plugin.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The outcome of a build and deploy job: the build results (null when the build failed) and
 * whether the deploy succeeded. The severity is OK or INFO, never ERROR, so that the job shows no
 * error dialog; failures are reported on the console.
 */
public class BuildDeployApplicationResponseStatus extends Status {

	private final BuildResults buildResults;
	private boolean deploySuccess;

	private BuildDeployApplicationResponseStatus(BuildResults buildResults) {
		super(buildResults != null ? IStatus.OK : IStatus.INFO, Activator.PLUGIN_ID,
				buildResults != null ? "Application built" : "Application build failed");
		this.buildResults = buildResults;
	}

	public static BuildDeployApplicationResponseStatus get(BuildResults buildResults) {
		return new BuildDeployApplicationResponseStatus(buildResults);
	}

	public BuildResults getBuildResults() {
		return buildResults;
	}

	public void setDeploySuccess(boolean deploySuccess) {
		this.deploySuccess = deploySuccess;
	}

	public boolean isDeploySuccess() {
		return deploySuccess;
	}
}
