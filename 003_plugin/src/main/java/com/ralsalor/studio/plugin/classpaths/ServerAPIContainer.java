/*
 * Supplies a JDT classpath container that puts the extension API jar from the plugin's install
 * "lib" folder on a project's build path. The folder is resolved on the first getClasspathEntries
 * call and kept in pluginDir for later calls.
 */
package com.ralsalor.studio.plugin.classpaths;

import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class ServerAPIContainer implements IClasspathContainer {

	public static final Path ID = new Path(
			"com.ralsalor.studio.plugin.classpath.SERVER_CONTAINER");

	private static String desc = "WL Server Library";

	private IPath path = null;
	private File pluginDir = null;

	public ServerAPIContainer(IPath path, IJavaProject project) {
		this.path = path;
	}

	/**
	 * Returns one library entry with the sources jar attached at root "/". When the API jar is
	 * absent it returns an empty array, so the container then adds nothing.
	 */
	public IClasspathEntry[] getClasspathEntries() {
		if (pluginDir == null) {
			this.initPluginDir();
		}

		File apiJar = new File(pluginDir, "ralsalor-extension-api.jar");
		File sourcesJar = new File(pluginDir,
				"ralsalor-extension-api-sources.jar");

		if (!apiJar.exists()) {
			return new IClasspathEntry[0];
		}

		IClasspathEntry entry = JavaCore
				.newLibraryEntry(new Path(apiJar.getAbsolutePath()), new Path(
						sourcesJar.getAbsolutePath()), new Path("/"));
		return new IClasspathEntry[] { entry };
	}

	synchronized private void initPluginDir() {
		// Check that there was no change meanwhile
		if (pluginDir != null) {
			return;
		}
		File rootPlugin = new File(PluginUtils.getPluginInstallDir());
		pluginDir = new File(rootPlugin, "lib");

	}

	public String getDescription() {
		return desc;
	}

	public int getKind() {
		return IClasspathContainer.K_APPLICATION;
	}

	public IPath getPath() {
		return path;
	}
}
