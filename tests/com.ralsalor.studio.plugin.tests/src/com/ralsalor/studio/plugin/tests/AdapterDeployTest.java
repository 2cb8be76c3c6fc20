package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.launch.LaunchConstants;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;

/** J24 Deploy Adapter: the launch builds bin/&lt;adapter&gt;.adapter and deploys it to the development server. */
public class AdapterDeployTest {

	static void deploy(String project, String adapter) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType(LaunchConstants.DEPLOY_ADAPTER_LAUNCH_CONFIGURATION_TYPE).newInstance(null, adapter);
		wc.setAttribute("projectName", project);
		wc.setAttribute("adapterName", adapter);
		assertTrue(wc.launch(ILaunchManager.RUN_MODE, null) != null);
		TestProjects.joinJobs();
	}

	static String console() throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("ralsalor.port") + "/console").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void deployAdapter() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("h8deploy");
		assertTrue(RalsalorProjectHelper.createRalsalorProject(project, null, null).isOK());
		TestProjects.write(project, "adapters/catalog/catalog.xml", AdapterValidationTest.xml("catalog", "getItems"));
		TestProjects.write(project, "adapters/catalog/catalog-impl.js", "function getItems(id) {\n\treturn { id : id };\n}\n");
		TestProjects.write(project, "adapters/faulty/faulty.xml", AdapterValidationTest.xml("faulty", "getItems"));
		TestProjects.joinJobs();

		deploy("h8deploy", "catalog");
		assertTrue(project.getFile("bin/catalog.adapter").getLocation().toFile().isFile());
		assertTrue(new File(System.getProperty("ralsalor.home"), "adapters/catalog.adapter").isFile());
		assertTrue(console().contains("catalog.adapter"));

		// an adapter with problem markers is not deployed
		deploy("h8deploy", "faulty");
		assertFalse(project.getFile("bin/faulty.adapter").getLocation().toFile().exists());
		assertFalse(console().contains("faulty.adapter"));
	}
}
