/*
 * Workspace helpers for the non-UI tests: making a fresh project with the Ralsalor nature, writing
 * and reading UTF-8 files through the resource API, and waiting for background jobs. Writing
 * through IFile rather than the file system lets builders see each change in their resource delta.
 */
package com.ralsalor.studio.plugin.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;

import com.ralsalor.studio.plugin.natures.RalsalorNature;

/** Workspace fixtures of the tests. */
public class TestProjects {

	/** A new open project with the Ralsalor nature (and so its builders). */
	public static IProject ralsalorProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// A project of the same name is deleted with its content first, so each call starts empty.
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { RalsalorNature.NATURE_ID });
		project.setDescription(description, null);
		return project;
	}

	/** Writes a file, creating its folders. */
	public static IFile write(IContainer container, String path, String content) throws CoreException {
		// The path may hold several segments, such as apps/web/common/js/web.js, relative to the
		// container.
		IFile file = container.getFile(new org.eclipse.core.runtime.Path(path));
		mkdirs(file.getParent());
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		// An existing file is overwritten rather than failing on create; force is true in both
		// calls, so a file out of sync with disk does not stop them.
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	/**
	 * Makes missing folders from the top down: the parent comes first by recursion, which stops at
	 * the project or root since neither is an IFolder.
	 */
	static void mkdirs(IContainer container) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	public static String read(IFile file) throws Exception {
		// Refreshing first picks up changes made on disk, so getContents does not fail on an
		// out-of-sync file.
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Waits for the jobs the actions and the builders schedule. */
	public static void joinJobs() throws InterruptedException {
		// Auto-build jobs are joined first, then the whole job manager is polled every 50 ms until
		// idle, which also covers jobs outside that family.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		while (!Job.getJobManager().isIdle()) {
			Thread.sleep(50);
		}
	}
}
