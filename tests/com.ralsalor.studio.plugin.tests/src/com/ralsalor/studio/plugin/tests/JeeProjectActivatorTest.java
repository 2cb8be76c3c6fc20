/*
 * Builds a project's customization jar and loads it through a URLClassLoader whose parent
 * delegates to three OSGi bundles. The jar's JeeProjectActivator is then registered as a listener
 * on an embedded Jetty context. After the server starts, the test checks the context attribute,
 * that the RalsalorBundles instance is the activator, and how resources and classes are found
 * across platform and project. Once the server stops, the instance must be gone.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.ralsalor.server.bundle.api.RalsalorBundles;

/**
 * The project bundle's JeeProjectActivator as the ServletContextListener of a web application on Jetty. The web application's
 * loader holds the project's customization jar (as WEB-INF/lib would) over the server platform, Spring and the
 * plug-in's common classes.
 */
public class JeeProjectActivatorTest {

	@Test
	public void projectBundleInServletContainer() throws Exception {
		IProject project = TestProjects.ralsalorProject("jeeWebapp");
		TestProjects.write(project, "server/conf/ralsalor.properties", "db.queryTimeout=7\n");
		TestProjects.joinJobs();
		Bundle platform = FrameworkUtil.getBundle(RalsalorBundles.class);
		Bundle[] shared = { platform, Platform.getBundle("com.ralsalor.studio.plugin"), Platform.getBundle("wrapped.org.springframework.spring-context") };
		// A null parent skips the system class loader. Classes are tried in the platform, studio
		// plug-in, Spring context order and the first hit wins, while resources come only from the
		// platform bundle.
		ClassLoader parent = new ClassLoader(null) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				for (Bundle bundle : shared) {
					try {
						return bundle.loadClass(name);
					} catch (ClassNotFoundException e) {
						// A miss in one bundle moves on to the next; ClassNotFoundException is
						// thrown only after all three miss.
						continue;
					}
				}
				throw new ClassNotFoundException(name);
			}

			@Override
			protected URL findResource(String name) {
				return platform.getResource(name);
			}
		};
		URL jar = project.getLocation().append("bin/jeeWebapp-customization.jar").toFile().toURI().toURL();
		try (URLClassLoader webapp = new URLClassLoader(new URL[] { jar }, parent)) {
			// Port 0 lets the system pick a free port; the test sends no requests to it.
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			ServletContextHandler context = new ServletContextHandler(server, "/jeeWebapp");
			context.setClassLoader(webapp);
			// The activator is created through the web application loader, so its class comes from
			// the jar rather than from a bundle.
			Object activator = webapp.loadClass("com.ralsalor.server.bundle.project.JeeProjectActivator").getDeclaredConstructor().newInstance();
			context.addEventListener((ServletContextListener) activator);
			server.start();
			try {
				assertEquals(Boolean.TRUE, context.getServletContext().getAttribute("com.ralsalor.server.bundle.project.initialized"));
				RalsalorBundles bundles = RalsalorBundles.getInstance();
				assertSame(activator, bundles);
				assertTrue(bundles.isServerStarted());
				// platform resources first, then the project's
				List<String> found = new ArrayList<>();
				// Two names give two streams, platform first and then project; each stream is
				// closed once read.
				for (InputStream in : bundles.lookupInBundles("conf/spring-server-core.xml", "conf/ralsalor.properties")) {
					found.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					in.close();
				}
				assertEquals(2, found.size());
				assertTrue(found.get(0).contains("dataAccessService"));
				assertEquals("db.queryTimeout=7\n", found.get(1));
				// ProjectActivator must come from the web application loader, that is from the
				// jar, while SMSConfiguration must resolve to the platform bundle.
				assertSame(webapp, bundles.lookupClassInBundles("com.ralsalor.server.bundle.project.ProjectActivator").getClassLoader());
				assertSame(platform, FrameworkUtil.getBundle(bundles.lookupClassInBundles("com.ralsalor.server.bundle.api.SMSConfiguration")));
				assertNotNull(bundles.getDataAccessService());
			} finally {
				server.stop();
			}
			// Checked after server.stop, so stopping the context must clear the instance that
			// starting it set.
			assertNull(RalsalorBundles.getInstance());
		}
	}
}
