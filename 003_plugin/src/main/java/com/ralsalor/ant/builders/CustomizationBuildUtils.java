/*
 * Assembles a project's OSGi customization jar. The manifest is written first; its activator and
 * imports name the server-side packages the bundled classes use. Next come the class files of the
 * installed project bundle, the project's compiled classes at the jar root, and server/conf under
 * conf/, where ProjectBundleManager.init reads conf/ralsalor.properties and the Spring XML. A
 * missing project bundle or any write error becomes a CoreException.
 */
package com.ralsalor.ant.builders;

import com.ralsalor.builder.util.BuilderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Builds a project's customization bundle, &lt;out&gt;/&lt;project&gt;-customization.jar: the project bundle classes of
 * com.ralsalor.server.bundle.project (its activator starts the project on the server), the project's compiled
 * server/java classes, and server/conf/* as conf/*.
 */
public class CustomizationBuildUtils {

	private static final String PROJECT_BUNDLE = "com.ralsalor.server.bundle.project";

	public static void buildProjectCustomization(File projectDir, File classes, File out) throws CoreException {
		String name = projectDir.getName();
		// The project bundle's classes are copied from the running platform, so building fails if
		// that bundle is not installed.
		Bundle projectBundle = Platform.getBundle(PROJECT_BUNDLE);
		if (projectBundle == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Bundle " + PROJECT_BUNDLE + " is not installed"));
		}
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("Bundle-ManifestVersion", "2");
		// Characters other than letters, digits, _, . and - become _. For example, project "My
		// App" gives com.ralsalor.project.customization.My_App.
		attributes.putValue("Bundle-SymbolicName", "com.ralsalor.project.customization." + name.replaceAll("[^A-Za-z0-9_.-]", "_"));
		attributes.putValue("Bundle-Version", "1.0.0");
		// Names a class in the project bundle package whose classes are copied below.
		attributes.putValue("Bundle-Activator", "com.ralsalor.server.bundle.project.ProjectActivator");
		attributes.putValue("Import-Package", "org.osgi.framework,com.ralsalor.server.bundle.api,com.ralsalor.server.integration.api,com.ralsalor.common.log,"
				+ "org.springframework.beans,org.springframework.beans.factory,org.springframework.beans.factory.config,org.springframework.context,"
				+ "org.springframework.context.support,org.springframework.core.io,org.springframework.core.io.support,javax.servlet;resolution:=optional");
		// Besides the fixed import list, lets the bundle resolve any package at run time, such as
		// those the project's own classes use.
		attributes.putValue("DynamicImport-Package", "*");
		out.mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(out, name + "-customization.jar")), manifest)) {
			// Recursive search for class files under the package folder; findEntries returns null
			// when none match, which the loop guard handles.
			Enumeration<URL> entries = projectBundle.findEntries(PROJECT_BUNDLE.replace('.', '/'), "*.class", true);
			while (entries != null && entries.hasMoreElements()) {
				URL entry = entries.nextElement();
				// Each entry path is cut to begin at the package folder, dropping any leading
				// folder: /bin/com/ralsalor/server/bundle/project/X.class becomes
				// com/ralsalor/server/bundle/project/X.class.
				jar.putNextEntry(new JarEntry(entry.getPath().substring(entry.getPath().indexOf(PROJECT_BUNDLE.replace('.', '/')))));
				try (InputStream in = entry.openStream()) {
					IOUtils.copy(in, jar);
				}
			}
			if (classes.isDirectory()) {
				// A project without a compiled classes folder just adds no classes.
				BuilderUtils.zipFolder(classes, "", jar, null);
			}
			File conf = new File(projectDir, "server/conf");
			if (conf.isDirectory()) {
				// Files land as conf/<name>, the same paths that ProjectBundleManager.init asks
				// for.
				BuilderUtils.zipFolder(conf, "conf/", jar, null);
			}
		} catch (IOException e) {
			// Only I/O failures while writing the jar reach this handler.
			throw new CoreException(new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", "Building the customization of project '" + name + "' failed", e));
		}
	}
}
