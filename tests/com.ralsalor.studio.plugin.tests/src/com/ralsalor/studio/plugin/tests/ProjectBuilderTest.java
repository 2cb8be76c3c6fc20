/*
 * Builds real workspace projects and checks what the Ralsalor nature and its builder leave in
 * them. A jar added under server/lib gets a .classpath entry, and the entry goes away when the jar
 * is deleted. Two resource filters hide bin and gen folders below native paths. Setting the nature
 * appends two builders after those already in the build spec. The first test waits with
 * TestProjects.joinJobs after each incremental build before reading .classpath.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.natures.RalsalorNature;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;

/** The Ralsalor builder keeps server/lib jars on the classpath and filters native bin/gen folders out. */
public class ProjectBuilderTest {

	@Test
	public void serverLibJarsJoinTheClasspathAndNativeOutputFoldersAreFiltered() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("j8project");
		assertTrue(RalsalorProjectHelper.createRalsalorProject(project, null, null).isOK());
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		// A jar holding only a manifest is enough here; it is created through IFile rather than on
		// disk so the incremental build below sees it in its resource delta.
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		new JarOutputStream(jar, new Manifest()).close();
		IFile library = project.getFile("server/lib/extra.jar");
		library.create(new ByteArrayInputStream(jar.toByteArray()), true, null);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		TestProjects.joinJobs();
		// The entry is matched by the jar's absolute file-system location, not by its workspace
		// path.
		assertTrue(TestProjects.read(project.getFile(".classpath")).contains("path=\"" + library.getLocation() + "\""));

		// Filters are compared as the string form of their matcher arguments, collected into a set
		// so their order does not matter.
		assertEquals(Set.of("1.0-location-matches-false-true-.*native.*.bin.*", "1.0-location-matches-false-true-.*native.*.gen.*"),
				Arrays.stream(project.getFilters()).map(f -> f.getFileInfoMatcherDescription().getArguments().toString()).collect(Collectors.toSet()));
		// The folder is made on disk and then refreshed in, so the filters alone decide what
		// appears: native must show while its bin child stays hidden.
		new File(project.getLocation().toFile(), "apps/app1/android/native/bin").mkdirs();
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		assertTrue(project.getFolder("apps/app1/android/native").exists());
		assertFalse(project.getFolder("apps/app1/android/native/bin").exists());

		library.delete(true, null);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		TestProjects.joinJobs();
		assertFalse(TestProjects.read(project.getFile(".classpath")).contains("extra.jar"));
	}

	@Test
	public void natureAddsItsBuildersAfterTheOthersInTheirOrder() throws Exception {
		// The project is made bare, without the helper, so before the nature is set its build spec
		// holds only the four names below.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("j8order");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The names are not in alphabetical order, so a build spec that was sorted would fail the
		// check below.
		List<String> names = List.of("z.first", "a.second", "m.third", "b.fourth");
		description.setBuildSpec(names.stream().map(name -> {
			ICommand command = description.newCommand();
			command.setBuilderName(name);
			return command;
		}).toArray(ICommand[]::new));
		// Saving a description that adds the nature runs the nature's configure step; afterwards
		// the four builders must still come first, in order, followed by the validation builder
		// and then the Ralsalor builder.
		description.setNatureIds(new String[] { RalsalorNature.NATURE_ID });
		project.setDescription(description, null);
		List<String> expected = new ArrayList<>(names);
		expected.addAll(List.of("org.eclipse.wst.validation.validationbuilder", "com.ralsalor.studio.plugin.RalsalorProjectBuilder"));
		assertEquals(expected, Arrays.stream(project.getDescription().getBuildSpec()).map(ICommand::getBuilderName).toList());
	}
}
