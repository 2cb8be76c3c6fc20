package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;

/** Fixtures of the environment, skin and decorator tests. */
class EnvTestSupport {

	/** A project as the New Ralsalor Project wizard makes it. */
	static IProject project(String name) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		assertTrue(RalsalorProjectHelper.createRalsalorProject(project, null, new NullProgressMonitor()).isOK());
		return project;
	}

	/** Opens the wizard registered under id on a selection of the given resource. */
	static WizardDialog open(String id, IResource selected) throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selected));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Presses Finish and waits for the jobs it schedules; the dialog closes when the wizard succeeds. */
	static void finish(WizardDialog dialog) throws Exception {
		Method finishPressed = WizardDialog.class.getDeclaredMethod("finishPressed");
		finishPressed.setAccessible(true);
		finishPressed.invoke(dialog);
		waitForJobs();
	}

	static <T extends Control> List<T> controls(Control control, Class<T> type) {
		List<T> all = new ArrayList<T>();
		if (type.isInstance(control)) {
			all.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				all.addAll(controls(child, type));
			}
		}
		return all;
	}

	static void select(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	/** Waits for the build that New Environment schedules, and for the auto-build. */
	static void waitForJobs() throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (Arrays.stream(Job.getJobManager().find(null)).anyMatch(
				job -> job.getName().equals("Environments Optimization Build") || job.belongsTo(ResourcesPlugin.FAMILY_AUTO_BUILD))
				&& System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	static String read(IFile file) throws Exception {
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return new String(file.getContents().readAllBytes(), "UTF-8");
	}

	/** The text of an XPath in an XML file. */
	static String xpath(IFile file, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(path,
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.getLocation().toFile()));
	}
}
