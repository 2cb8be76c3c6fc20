/*
 * Checks that the project builder packages server/ contents, the platform's project bundle classes
 * and bin/classes into bin/<project>-customization.jar. It also checks that the jar is rebuilt
 * when these inputs change. The test writes files, waits for jobs and reads the jar's entries back
 * as UTF-8 text.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/** The project builder rebuilds bin/<project>-customization.jar when server/ or bin/classes change. */
public class CustomizationBuildTest {

	/** An entry of the project's customization jar as text, null when absent. */
	static String entry(IProject project, String name) throws Exception {
		// The jar is opened afresh for each lookup and closed by try-with-resources, so each read
		// sees the jar as last rebuilt.
		try (JarFile jar = new JarFile(project.getLocation().append("bin/" + project.getName() + "-customization.jar").toFile())) {
			return jar.getEntry(name) == null ? null : new String(jar.getInputStream(jar.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void builderRebuildsTheCustomizationJar() throws Exception {
		IProject project = TestProjects.ralsalorProject("customizationJar");
		TestProjects.write(project, "server/conf/ralsalor.properties", "db.queryTimeout=5\n");
		TestProjects.joinJobs();
		assertTrue(entry(project, "META-INF/MANIFEST.MF").contains("Bundle-Activator: com.ralsalor.server.bundle.project.ProjectActivator"));
		assertEquals("db.queryTimeout=5\n", entry(project, "conf/ralsalor.properties"));
		assertNotNull(entry(project, "com/ralsalor/server/bundle/project/ProjectBundleManager.class"));

		TestProjects.write(project, "server/conf/ralsalor.properties", "db.queryTimeout=9\n");
		// A file under bin/classes is expected in the jar at its path relative to bin/classes,
		// here acme/Hook.class. Its content need not be a real class file.
		TestProjects.write(project, "bin/classes/acme/Hook.class", "compiled");
		TestProjects.joinJobs();
		assertEquals("db.queryTimeout=9\n", entry(project, "conf/ralsalor.properties"));
		assertEquals("compiled", entry(project, "acme/Hook.class"));
	}
}
