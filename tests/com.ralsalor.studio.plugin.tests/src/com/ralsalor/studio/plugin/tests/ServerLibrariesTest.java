/*
 * Checks the two libraries a Ralsalor project is given. The Java classpath container for server
 * code must point at an existing ralsalor-extension-api.jar, and a class using DataAccessService
 * and java.sql must build into bin/classes with no errors. The JavaScript global-scope library
 * must list exactly wlclient.js and wlserver.js.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.classpaths.ServerAPIContainer;
import com.ralsalor.studio.plugin.wizards.newproject.RalsaLorCommonLibraryInitializer;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;

/** The "WL Server Library" container of server/java and the JavaScript "Ralsalor API Library". */
public class ServerLibrariesTest {

	@Test
	public void serverJavaCompilesAgainstTheServerLibrary() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("j6project");
		assertTrue(RalsalorProjectHelper.createRalsalorProject(project, null, null).isOK());
		IClasspathContainer container = JavaCore.getClasspathContainer(ServerAPIContainer.ID, JavaCore.create(project));
		assertEquals("WL Server Library", container.getDescription());
		// Only the container's first entry is checked; it must be a real file, and its path is the
		// failure message.
		IPath jar = container.getClasspathEntries()[0].getPath();
		assertTrue(jar.lastSegment().equals("ralsalor-extension-api.jar") && jar.toFile().isFile(), jar.toString());

		// The class uses DataAccessService and java.sql types, so it compiles only if both the
		// container jar and the JDK are on the build path.
		TestProjects.write(project, "server/java/sample/Query.java", "package sample;\n"
				+ "import com.ralsalor.server.integration.api.DataAccessService;\n"
				+ "public class Query {\n"
				+ "	public Object now(DataAccessService service, java.sql.Connection connection) throws java.sql.SQLException {\n"
				+ "		return service.execute(connection, \"SELECT CURRENT_TIMESTAMP\");\n"
				+ "	}\n"
				+ "}\n");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		// Only error-severity problem markers count; a marker without a severity reads as 0, which
		// is not an error. Messages are joined with newlines so a failure shows every error, and
		// an empty string means none.
		String errors = Arrays.stream(project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE))
				.filter(m -> m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
				.map(m -> m.getAttribute(IMarker.MESSAGE, "")).collect(Collectors.joining("\n"));
		assertEquals("", errors);
		// The class file's place shows that server/java output goes to bin/classes.
		assertTrue(project.getFile("bin/classes/sample/Query.class").exists());
	}

	@Test
	public void apiLibraryListsTheApiFiles() throws Exception {
		// The initializer is found by container id; its library gives file names as char arrays,
		// turned into Strings for the set comparison.
		char[][] files = JavaScriptCore.getJsGlobalScopeContainerInitializer(RalsaLorCommonLibraryInitializer.API_LIBRARY_CONTAINER_ID)
				.getLibraryLocation().getLibraryFileNames();
		assertEquals(Set.of("wlclient.js", "wlserver.js"), Arrays.stream(files).map(String::new).collect(Collectors.toSet()));
	}
}
