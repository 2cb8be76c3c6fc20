/*
 * Reproduces the Run As menu's choice of launch shortcuts for a resource without opening the menu.
 * runAs checks that the resource adapts to ILaunchable, then evaluates each registered shortcut's
 * contextual enablement expression against a one-element selection and collects the labels of
 * those that pass. The test builds a project with an iPhone application and compares the offered
 * labels for the project, the application and two of its folders.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.junit.jupiter.api.Test;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManager;
import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;

/** The real start of the launches: Run As on a resource lists the shortcuts that plugin.xml enables for it. */
public class RunAsMenuTest {

	static Set<String> runAs(IResource resource) throws Exception {
		// The debug UI offers contextual launches only for resources that adapt to ILaunchable, so
		// this adapter must be registered.
		assertTrue(Platform.getAdapterManager().hasAdapter(resource, "org.eclipse.debug.ui.actions.ILaunchable"));
		List<IResource> selection = Arrays.asList(resource);
		// The list is both the default variable and the "selection" variable, since enablement
		// expressions may refer to either.
		EvaluationContext context = new EvaluationContext(null, selection);
		context.addVariable("selection", selection);
		// A TreeSet keeps the labels sorted and drops duplicates; Set equality in the assertions
		// ignores order.
		Set<String> shortcuts = new TreeSet<>();
		for (LaunchShortcutExtension shortcut : DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchShortcuts()) {
			if (shortcut.evalEnablementExpression(context, shortcut.getContextualLaunchEnablementExpression())) {
				shortcuts.add(shortcut.getLabel());
			}
		}
		return shortcuts;
	}

	@Test
	public void runAsOffersTheLaunchesOfEachResource() throws Exception {
		IProject project = EnvTestSupport.project("runAs");
		assertTrue(ApplicationHelper.createApplication(project, "menuapp", null).isOK());
		IFolder app = project.getFolder("apps/menuapp");
		assertTrue(EnvironmentHelper.createEnvironment(app, EnvironmentManager.getDisplayName(Environment.IPHONE)).isOK());
		EnvTestSupport.waitForJobs();

		assertEquals(Set.of("Deploy project to IPAS"), runAs(project));
		assertEquals(Set.of("Build All and Deploy"), runAs(app));
		// inside the application its build stays offered
		assertEquals(Set.of("Build All and Deploy", "Build Environment and Deploy", "Preview", "Preview (Run Configuration)", "Xcode project"), runAs(app.getFolder("iphone")));
		assertEquals(Set.of("Build All and Deploy", "Build Environment and Deploy", "Preview", "Preview (Run Configuration)"), runAs(app.getFolder("common")));
	}
}
