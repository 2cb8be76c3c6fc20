/*
 * Builds one project holding a hybrid app, an inner app that names a shell, native Android and iOS
 * apps, a folder with no descriptor, a shell component and an adapter. It then asks resources for
 * handler types through getAdapter. Each folder must answer the handler its descriptor selects,
 * and not the other application handlers that are checked. Environment folders and files below a
 * folder answer handlers that lead back to that folder. A folder type asked of a file, or a file
 * type asked of a folder or the project, gives null. PluginUtils must list hybrid and native
 * application names apart.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterJSImplFileHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterXMLFileHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationAndroidEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.InnerApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.InnerApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.inner.envs.InnerApplicationEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationAndroidFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.nativeapps.NativeApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentDerivedResourceHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

/** The adapter factories of plugin.xml classify the folders of a project by their descriptors, as callers ask them. */
public class ResourceHandlersTest {

	/**
	 * Descriptor template for a hybrid app: %1$s fills both the id and the main file name, and
	 * %2$s adds elements just before the closing tag; format(APP, "web", "") gives id web and
	 * mainFile web.html.
	 */
	static final String APP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application>\n\t<id>%1$s</id>\n\t<platformVersion>6.0.0</platformVersion>\n\t<mainFile>%1$s.html</mainFile>\n%2$s</application>\n";

	@Test
	public void foldersAdaptToTheirHandlers() throws Exception {
		IProject p = TestProjects.ralsalorProject("handlers");
		// Writing a file creates its missing folders, so no folder is made by hand; the
		// descriptors written next decide what kind each folder is.
		IFile webJs = TestProjects.write(p, "apps/web/common/js/web.js", "");
		TestProjects.write(p, "apps/web/application-descriptor.xml", String.format(APP, "web", ""));
		TestProjects.write(p, "apps/web/android/js/a.js", "");
		IFile innerCss = TestProjects.write(p, "apps/inner/iphone/css/i.css", "");
		// The shell element pointing at components/frame is what the assertions below treat as
		// marking an inner app rather than a plain hybrid one.
		TestProjects.write(p, "apps/inner/application-descriptor.xml", String.format(APP, "inner", "\t<shell>\n\t\t<folder>../../components/frame</folder>\n\t</shell>\n"));
		// Native descriptors carry no XML declaration and differ only by their root element,
		// nativeAndroidApp or nativeIOSApp.
		IFile natDescriptor = TestProjects.write(p, "apps/nat/application-descriptor.xml", "<nativeAndroidApp>\n\t<id>nat</id>\n</nativeAndroidApp>\n");
		TestProjects.write(p, "apps/natios/application-descriptor.xml", "<nativeIOSApp>\n\t<id>natios</id>\n</nativeIOSApp>\n");
		// apps/plain has content but no descriptor, so it must not be taken for an application.
		TestProjects.write(p, "apps/plain/common/x.js", "");
		IFile shellJs = TestProjects.write(p, "components/frame/ipad/js/s.js", "");
		TestProjects.write(p, "components/frame/shell-descriptor.xml", "<shell>\n\t<id>frame</id>\n</shell>\n");
		IFile adapterXml = TestProjects.write(p, "adapters/ad/ad.xml", "<adapter>\n\t<name>ad</name>\n</adapter>\n");
		IFile adapterJs = TestProjects.write(p, "adapters/ad/ad-impl.js", "");
		IFolder web = p.getFolder("apps/web"), inner = p.getFolder("apps/inner"), nat = p.getFolder("apps/nat"), natios = p.getFolder("apps/natios");
		IFolder frame = p.getFolder("components/frame"), ad = p.getFolder("adapters/ad");

		// hybrid application, its environment folder and a file below it
		assertNotNull(web.getAdapter(ApplicationFolderHandler.class));
		assertNull(web.getAdapter(InnerApplicationFolderHandler.class));
		assertNull(web.getAdapter(NativeApplicationFolderHandler.class));
		assertNotNull(web.getFolder("android").getAdapter(ApplicationAndroidEnvironmentFolderHandler.class));
		// common sits beside android but is not an environment folder, so it gets no environment
		// handler.
		assertNull(web.getFolder("common").getAdapter(ApplicationEnvironmentFolderHandler.class));
		// A file two levels below the app resolves to the app folder itself, not to its js or
		// common folder.
		assertEquals(web, webJs.getAdapter(ApplicationDerivedResourceHandler.class).getApplicationFolder());
		assertNull(p.getFolder("apps/plain").getAdapter(ApplicationFolderHandler.class));
		// inner application (a shell in its descriptor)
		assertNotNull(inner.getAdapter(InnerApplicationFolderHandler.class));
		assertNull(inner.getAdapter(ApplicationFolderHandler.class));
		assertNotNull(inner.getFolder("iphone").getAdapter(InnerApplicationEnvironmentFolderHandler.class));
		assertEquals(inner, innerCss.getAdapter(InnerApplicationDerivedResourceHandler.class).getApplicationFolder());
		// Files under an inner app get only the inner derived handler; the hybrid one gives null.
		assertNull(innerCss.getAdapter(ApplicationDerivedResourceHandler.class));
		// native APIs, told apart by the root of their descriptors
		assertNotNull(nat.getAdapter(NativeApplicationAndroidFolderHandler.class));
		assertNull(nat.getAdapter(ApplicationFolderHandler.class));
		// The iOS app answers the general native handler, while it gives null for the
		// Android-specific one that nat answers.
		assertNotNull(natios.getAdapter(NativeApplicationFolderHandler.class));
		assertNull(natios.getAdapter(NativeApplicationAndroidFolderHandler.class));
		// Even the descriptor file itself leads back to its application folder.
		assertEquals(nat, natDescriptor.getAdapter(NativeApplicationDerivedResourceHandler.class).getApplicationFolder());
		// Names go through a TreeSet so the check ignores order and repeats; plain is absent for
		// lack of a descriptor, and nat and natios appear only in the native list.
		assertEquals(List.of("inner", "web"), List.copyOf(new TreeSet<>(PluginUtils.getApplicationNames(p))));
		assertEquals(List.of("nat", "natios"), List.copyOf(new TreeSet<>(PluginUtils.getNativeApplicationNames(p))));
		// shell component
		assertNotNull(frame.getAdapter(ShellComponentFolderHandler.class));
		assertNotNull(frame.getFolder("ipad").getAdapter(ShellComponentEnvironmentFolderHandler.class));
		// The shell's derived handler answers getShellComponentFolder rather than
		// getApplicationFolder.
		assertEquals(frame, shellJs.getAdapter(ShellComponentDerivedResourceHandler.class).getShellComponentFolder());
		// adapter; folder types asked of files (and file types of folders, or of the project) give nothing
		assertNotNull(ad.getAdapter(AdapterFolderHandler.class));
		assertNotNull(adapterXml.getAdapter(AdapterXMLFileHandler.class));
		assertNotNull(adapterJs.getAdapter(AdapterJSImplFileHandler.class));
		// The XML file handler is not offered for the implementation script, only for the
		// adapter's XML file.
		assertNull(adapterJs.getAdapter(AdapterXMLFileHandler.class));
		assertEquals(ad, adapterJs.getAdapter(AdapterDerivedResourceHandler.class).getAdapterFolder());
		assertNull(adapterXml.getAdapter(AdapterFolderHandler.class));
		assertNull(ad.getAdapter(AdapterXMLFileHandler.class));
		// A file outside any adapter folder gets no adapter XML handler.
		assertNull(p.getFile(".project").getAdapter(AdapterXMLFileHandler.class));
		assertNull(p.getAdapter(ApplicationFolderHandler.class));
	}
}
