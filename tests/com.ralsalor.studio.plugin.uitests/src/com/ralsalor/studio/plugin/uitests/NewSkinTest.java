/*
 * Drives the New Skin wizard on a new application with an Android environment.
 * openOnAndroidApplication builds the workspace state and opens the wizard with that environment
 * chosen, and skinName returns the name field that both tests type into. One test finishes with a
 * valid name and checks what was written. The other feeds names the page must refuse and then
 * makes creation itself fail.
 */
package com.ralsalor.studio.plugin.uitests;

import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.controls;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.finish;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.open;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.project;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.select;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.waitForJobs;
import static com.ralsalor.studio.plugin.uitests.EnvTestSupport.xpath;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.wizards.newapp.helper.ApplicationHelper;
import com.ralsalor.studio.plugin.wizards.newenvironment.helper.EnvironmentHelper;

/** File > New > Other... > Ralsalor Skin on an application with an Android environment. */
public class NewSkinTest {

	/** The New Skin wizard open on an application with an Android environment, with that environment chosen. */
	static WizardDialog openOnAndroidApplication(IFolder app) throws Exception {
		assertTrue(ApplicationHelper.createApplication(app.getProject(), app.getName(), null).isOK());
		assertTrue(EnvironmentHelper.createEnvironment(app, "Android phones and tablets").isOK());
		// Lets the jobs started by creating the application and environment finish before the
		// wizard opens on the application folder.
		waitForJobs();
		WizardDialog dialog = open("com.ralsalor.studio.plugin.wizards.newskin.NewSkinWizard", app);
		// The environment chooser is taken as the third Combo on the first page, so a change in
		// the page's control order moves this index.
		Combo environments = controls(dialog.getCurrentPage().getControl(), Combo.class).get(2);
		// SWT's Combo.select changes the choice without sending a selection event to the page's
		// listeners.
		environments.select(environments.indexOf("Android phones and tablets"));
		select(environments);
		return dialog;
	}

	static Text skinName(WizardDialog dialog) {
		// The skin name field is the first Text control on the current page.
		return controls(dialog.getCurrentPage().getControl(), Text.class).get(0);
	}

	@Test
	public void finishCreatesTheSkinFoldersItsDescriptorEntriesAndTheSkinLoader() throws Exception {
		IFolder app = project("j14skin").getFolder("apps/SkinApp");
		WizardDialog dialog = openOnAndroidApplication(app);
		// The page pre-fills the chosen environment name and a dot, leaving only the suffix to
		// type.
		assertEquals("android.", skinName(dialog).getText());
		skinName(dialog).setText("android.blue");
		finish(dialog);
		// A null shell shows the dialog closed, so finish went through instead of leaving the
		// wizard open with an error.
		assertNull(dialog.getShell());

		for (String folder : List.of("css", "js", "images")) {
			assertTrue(app.getFolder("android.blue/" + folder).exists(), folder);
		}
		IFile descriptor = app.getFile("application-descriptor.xml");
		// Two Android skins are expected: default with the common and android folders, and the new
		// skin with those two and then its own folder, in that order.
		assertEquals("2", xpath(descriptor, "count(/application/android/skins/skin)"));
		assertEquals("default common android", xpath(descriptor, "concat(//skin[1]/name, ' ', //skin[1]/folder[1]/name, ' ', //skin[1]/folder[2]/name)"));
		assertEquals("android.blue common android android.blue",
				xpath(descriptor, "concat(//skin[2]/name, ' ', //skin[2]/folder[1]/name, ' ', //skin[2]/folder[2]/name, ' ', //skin[2]/folder[3]/name)"));
		// The skinLoader.js written into the environment's js folder must equal the bundled test
		// resource byte for byte.
		assertArrayEquals(getClass().getResourceAsStream("/skins/skinLoader.js").readAllBytes(),
				app.getFile("android/js/skinLoader.js").getContents().readAllBytes());
	}

	@Test
	public void pageRefusesSkinNamesWithoutThePrefixOrSuffixWithOtherCharactersOrTaken() throws Exception {
		IFolder app = project("j14names").getFolder("apps/SkinApp");
		WizardDialog dialog = openOnAndroidApplication(app);
		// Created after the wizard opens, so the "taken" case meets an existing folder of that
		// name.
		app.getFolder("android.taken").create(true, true, null);
		// Each pair is a typed name and the error it must raise; null means accepted, as for
		// android.Ok_1.2, which has only letters, digits, an underscore and dots after the prefix.
		String[][] cases = { { "blue", "A skin name must begin with the selected environment name followed by a dot." },
				{ "android.", "Please add a skin name suffix." },
				{ "android.a,b", "A skin name may only contain the following: English letters, numbers and the underscore ('_') and dot ('.') characters." },
				{ "android.taken", "The skin name already exists." }, { "android.Ok_1.2", null } };
		for (String[] c : cases) {
			skinName(dialog).setText(c[0]);
			assertEquals(c[1], dialog.getCurrentPage().getErrorMessage(), c[0]);
			// The page is complete exactly when it shows no error.
			assertEquals(c[1] == null, dialog.getCurrentPage().isPageComplete());
		}
		// a skin that cannot be made keeps the wizard open and says why
		app.delete(true, null);
		finish(dialog);
		assertEquals("Fatal error while creating skin.", dialog.getCurrentPage().getErrorMessage());
		// Closed here because the failed finish left the dialog open.
		dialog.close();
	}
}
