/*
 * Exercises starting and stopping the development server from the project popup actions, and the
 * overlay that marks the active project. project creates a workspace project and writes a property
 * file of its own. popup runs an action as the menu would and waits for its job by name. console
 * and customizationBundle then observe the outcome through the server's HTTP console and the OSGi
 * bundle installed from the project's customization jar. Each test activates projects through the
 * shared EquinoxBundleManager, so the order of stop and activate calls decides what is active.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.ralsalor.server.bundle.api.RalsalorBundles;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.EquinoxBundleManager;
import com.ralsalor.studio.plugin.decorators.ActiveProjectDecorator;
import com.ralsalor.studio.plugin.popup.actions.AbstractProjectAction;
import com.ralsalor.studio.plugin.popup.actions.ActivateProjectAction;
import com.ralsalor.studio.plugin.popup.actions.DeactivateProjectAction;
import com.ralsalor.studio.plugin.utils.PluginUtils;

/** Start / Stop Ralsalor Server and the active-project overlay, in the running workbench (activation refreshes the decorator). */
public class ServerActivationTest {

	/** A project as the New Ralsalor Project wizard makes it, with a setting of its own. */
	static IProject project(String name) throws Exception {
		IProject project = EnvTestSupport.project(name);
		// Overwrites the properties file, forcing the write and keeping no local history, so each
		// project carries its own setting.
		project.getFile("server/conf/ralsalor.properties").setContents(new ByteArrayInputStream("db.queryTimeout=5\n".getBytes()), true, false, null);
		return project;
	}

	/** Runs the popup on the project as the menu does and waits for its job. */
	static void popup(AbstractProjectAction action, String jobName, IProject project) {
		// The action gets the project as its selection before run, as the menu does; both calls
		// pass a null action.
		action.selectionChanged(null, new StructuredSelection(project));
		action.run(null);
		// Waits until no job of that name remains, within StartTest.waitFor's 30-second limit.
		StartTest.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals(jobName)));
	}

	/** The development server's /console page, null when no server listens. */
	static String console() throws Exception {
		// The port comes from the ralsalor.port system property; only a refused connection turns
		// into null, while other I/O errors propagate.
		try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("ralsalor.port") + "/console").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (ConnectException e) {
			return null;
		}
	}

	static Bundle customizationBundle(IProject project) throws Exception {
		// The customization jar lies in the project's bin folder as <project
		// name>-customization.jar.
		File jar = project.getLocation().append("bin/" + project.getName() + "-customization.jar").toFile();
		// Looks the bundle up by its install location, the jar's file URL; the result is null when
		// no bundle was installed from there.
		return Activator.getDefault().getBundle().getBundleContext().getBundle(jar.toURI().toURL().toExternalForm());
	}

	@Test
	public void startAndStopServer() throws Exception {
		IProject project = project("serverStarted");
		EquinoxBundleManager manager = Activator.getDefault().getEquinoxBundleManager();
		manager.stop(); // no project left active by an earlier test
		// An error-severity problem marker on the properties file makes the project count as
		// having errors.
		IMarker error = project.getFile("server/conf/ralsalor.properties").createMarker(PluginUtils.XML_PROBLEM_MARKER_TYPE);
		error.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);

		// refused while the project has errors: the server runs without a project
		popup(new ActivateProjectAction(), "Start Ralsalor Server", project);
		assertFalse(manager.isActive(project));
		assertTrue(console().contains("No Ralsalor project is started"));

		error.delete();
		popup(new ActivateProjectAction(), "Start Ralsalor Server", project);
		assertTrue(manager.isActive(project));
		Bundle bundle = customizationBundle(project);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		// The RalsalorBundles instance must be loaded from the project's customization bundle, and
		// the server must already report itself started.
		assertSame(bundle, FrameworkUtil.getBundle(RalsalorBundles.getInstance().getClass()));
		assertTrue(RalsalorBundles.getInstance().awaitServerStart(0));
		assertTrue(console().contains("Ralsalor Console: project serverStarted"));

		popup(new DeactivateProjectAction(), "Stop Ralsalor Server", project);
		assertFalse(manager.isActive(project));
		// Deactivating uninstalls the customization bundle, clears the instance and stops the HTTP
		// console.
		assertEquals(Bundle.UNINSTALLED, bundle.getState());
		assertNull(RalsalorBundles.getInstance());
		assertNull(console());
	}

	@Test
	public void activeProjectIsDecorated() throws Exception {
		IProject active = project("serverDecorated");
		IProject other = project("serverNotDecorated");
		popup(new ActivateProjectAction(), "Start Ralsalor Server", active);

		ActiveProjectDecorator decorator = ActiveProjectDecorator.getActiveProjectDecorator();
		assertNotNull(decorator);
		List<Object[]> overlays = new ArrayList<>();
		IDecoration decoration = (IDecoration) Proxy.newProxyInstance(IDecoration.class.getClassLoader(), new Class<?>[] { IDecoration.class },
				(proxy, method, args) -> method.getName().equals("addOverlay") && overlays.add(args) ? null : null);
		decorator.decorate(other, decoration);
		assertTrue(overlays.isEmpty());
		decorator.decorate(active, decoration);
		URL gif = FileLocator.find(Activator.getDefault().getBundle(), new Path("images/activeProject.gif"), null);
		assertEquals(1, overlays.size());
		// ImageDescriptor.createFromURL descriptors compare by URL, so equality shows that the
		// bundled activeProject.gif is used.
		assertEquals(ImageDescriptor.createFromURL(gif), overlays.get(0)[0]);
		assertEquals(IDecoration.TOP_RIGHT, overlays.get(0)[1]);

		// the plug-in's stop deactivates the project, so its customization bundle does not outlive the session
		Bundle bundle = customizationBundle(active);
		EquinoxBundleManager manager = Activator.getDefault().getEquinoxBundleManager();
		manager.stop();
		assertFalse(manager.isActive(active));
		assertEquals(Bundle.UNINSTALLED, bundle.getState());

		// a switch whose new customization bundle does not install leaves no project active
		popup(new ActivateProjectAction(), "Start Ralsalor Server", active);
		File broken = other.getLocation().append("bin/serverNotDecorated-customization.jar").toFile();
		broken.getParentFile().mkdirs();
		// A one-byte file in place of the jar makes the bundle install fail.
		Files.write(broken.toPath(), new byte[] { 1 });
		assertFalse(manager.activateRalsalorProject(other));
		// The failed switch returns false and leaves the previously active project inactive too.
		assertFalse(manager.isActive(active));
	}
}
