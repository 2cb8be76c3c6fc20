/*
 * Lays out an ordinary application, an inner application with a shell, and a shell component, then
 * asks files and folders for handler adapters through getAdapter. A non-null adapter means the
 * resource is classed under that handler's environment; null means it is not, so most checks pair
 * a positive with a negative. Some handlers are also asked for the environment folder and the
 * owning name they derived from the resource's path.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationWindows8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationWindowsPhone8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationCommonEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationWindows8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationWindowsPhone8EnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentCommonEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentIosEnvironmentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentWindows8EnvironmentDerivedResourceHandler;

/** The environment handlers the Xcode and Visual Studio shortcuts and the common folders adapt to. */
public class EnvironmentDerivedHandlersTest {

	/**
	 * %1$s is the application id and %2$s is extra XML placed before the closing tag; it is empty
	 * for an application without a shell.
	 */
	static final String APP = "<application>\n\t<id>%1$s</id>\n\t<platformVersion>6.0.0</platformVersion>\n%2$s</application>\n";

	@Test
	public void eachEnvironmentFolderGetsItsOwnHandler() throws Exception {
		IProject p = TestProjects.ralsalorProject("h9handlers");
		TestProjects.write(p, "apps/win/application-descriptor.xml", String.format(APP, "win", ""));
		IFile w8 = TestProjects.write(p, "apps/win/windows8/js/a.js", "");
		IFile wp8 = TestProjects.write(p, "apps/win/windowsphone8/js/b.js", "");
		IFile common = TestProjects.write(p, "apps/win/common/js/c.js", "");
		// The shell folder is given relative to the inner application's folder, so
		// ../../components/frame leads to the shell component written below.
		TestProjects.write(p, "apps/inner/application-descriptor.xml", String.format(APP, "inner", "\t<shell>\n\t\t<folder>../../components/frame</folder>\n\t</shell>\n"));
		IFile innerW8 = TestProjects.write(p, "apps/inner/windows8/d.js", "");
		IFile innerCommon = TestProjects.write(p, "apps/inner/common/js/e.js", "");
		TestProjects.write(p, "components/frame/shell-descriptor.xml", "<shell>\n\t<id>frame</id>\n</shell>\n");
		// The ipad folder is expected to count as an iOS environment of the shell.
		IFile shellJs = TestProjects.write(p, "components/frame/ipad/js/s.js", "");
		IFile shellCommon = TestProjects.write(p, "components/frame/common/js/t.js", "");

		// Windows 8 and Windows Phone 8 folders are told apart
		assertNotNull(w8.getAdapter(ApplicationWindows8EnvironmentDerivedResourceHandler.class));
		assertNull(w8.getAdapter(ApplicationWindowsPhone8EnvironmentDerivedResourceHandler.class));
		assertNotNull(wp8.getAdapter(ApplicationWindowsPhone8EnvironmentDerivedResourceHandler.class));
		assertNull(wp8.getAdapter(ApplicationWindows8EnvironmentDerivedResourceHandler.class));
		assertNotNull(innerW8.getAdapter(InnerApplicationWindows8EnvironmentDerivedResourceHandler.class));
		assertNull(innerW8.getAdapter(InnerApplicationWindowsPhone8EnvironmentDerivedResourceHandler.class));
		// a file below a shell environment folder, and the folder itself, name the environment and the shell
		for (IResource resource : List.of(shellJs, p.getFolder("components/frame/ipad"))) {
			ShellComponentEnvironmentDerivedResourceHandler handler = resource.getAdapter(ShellComponentEnvironmentDerivedResourceHandler.class);
			assertEquals("ipad", handler.getEnvironmentFolderName());
			// Here frame is both the component's folder name and its descriptor id.
			assertEquals("frame", handler.getApplicationName());
			assertNotNull(resource.getAdapter(ShellComponentIosEnvironmentDerivedResourceHandler.class));
			assertNull(resource.getAdapter(ShellComponentWindows8EnvironmentDerivedResourceHandler.class));
		}
		// common folders of an inner application and of a shell component, from files deeper in them
		assertEquals(p.getFolder("apps/inner/common"), innerCommon.getAdapter(InnerApplicationCommonEnvironmentDerivedResourceHandler.class).getEnvironmentFolder());
		// A common folder of an application without a shell in its descriptor gets no inner
		// application handler.
		assertNull(common.getAdapter(InnerApplicationCommonEnvironmentDerivedResourceHandler.class));
		// A shell component's common handler reports its folder through
		// getApplicationEnvironmentFolder rather than getEnvironmentFolder.
		assertEquals(p.getFolder("components/frame/common"), shellCommon.getAdapter(ShellComponentCommonEnvironmentDerivedResourceHandler.class).getApplicationEnvironmentFolder());
	}
}
