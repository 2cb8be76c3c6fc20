/*
 * Two-page wizard that writes a public signing key into the application descriptor. The
 * constructor loads a synced descriptor model and turns any failure into IllegalAccessException.
 * ExtractKeyPage stores the key in the dialog settings under PUBLIC_KEY_KEY. canFinish requires
 * both that key and an Android element. performFinish then copies the key into the Android
 * security element, creating that element if absent, and writes the updated XML back.
 */
package com.ralsalor.studio.plugin.wizards.androidsigningkey;

import com.ralsalor.common.xml.jaxb.SyncedJAXBObject;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.wizard.Wizard;

public class AndroidSigningKeyWizard extends Wizard {

	/**
	 * Shared settings key between the pages and this wizard; package-private so ExtractKeyPage can
	 * use it.
	 */
	static final String PUBLIC_KEY_KEY = "publicKey";
	private static final String EXTRACT_KEY_PAGE = "extractKeyPage";
	private static final String ADD_TO_DESCRIPTOR_PAGE = "addToDescriptorPage";
	
	private final IFolder applicationFolder;
	private SyncedJAXBObject<AppDescriptor> syncedApplicationDescriptor = null;

	/**
	 * Create the wizard.
	 */
	public AndroidSigningKeyWizard(IFolder applicationFolder) throws IllegalAccessException {

		this.applicationFolder = applicationFolder;
		try {
			this.syncedApplicationDescriptor = 
					PluginUtils.getSyncedApplicationDescriptor(applicationFolder);
		} catch (Exception e) {
			/* Cannot extract data, throw an error */
			throw new IllegalAccessException(e.getMessage());
		}
		// The doubled quotes in MessageFormat produce literal single quotes around the file name.
		setWindowTitle(MessageFormat.format("Add Android public signing key to ''{0}''", "application-descriptor.xml"));
		setNeedsProgressMonitor(false);
		// A fresh, unnamed settings object per wizard instance, so a key stored in one run is not
		// seen in the next. Both pages reach it through getDialogSettings.
		setDialogSettings(new DialogSettings("wizard"));
	}

	/**
	 * Create the pages of the wizard.
	 */
	public void addPages() {
		addPage(new ExtractKeyPage(EXTRACT_KEY_PAGE));
		addPage(new AddToDescriptorPage(ADD_TO_DESCRIPTOR_PAGE));
	}

	public boolean performFinish() {

		try {

			// Finish is enabled only while isAndroidDescriptorExists is true, so getAndroid is
			// expected to be non-null here.
			AppDescriptor.Android android = this.syncedApplicationDescriptor.getModel().getAndroid();
			AppDescriptor.Android.Security security = android.getSecurity();
			if (security == null) {
				security = new AppDescriptor.Android.Security();
				android.setSecurity(security);
			}
			// The value may have changed since canFinish ran; it is read again at finish time.
			security.setPublicSigningKey(getDialogSettings().get(PUBLIC_KEY_KEY));

			PluginUtils.writeApplicationDescriptor(this.applicationFolder,
					this.syncedApplicationDescriptor.getUpdatedXml(), true);
			
		} catch (Exception e) {
			// The error appears on the second page, and returning false keeps the dialog open.
			getAddToDescriptorPage().setErrorMessage(e.getMessage());
			return false;
		}

		return true;
	}

	public boolean canFinish() {

		boolean result = true;

		try {		
			// Stays false until a selected alias has produced a key, and whenever the descriptor
			// lacks the Android element.
			result = (getDialogSettings().get(PUBLIC_KEY_KEY) != null) && isAndroidDescriptorExists();
		} catch (Exception e) {
			getAddToDescriptorPage().setErrorMessage(e.getMessage());
			result = false;
		}

		return result;
	}

	private AddToDescriptorPage getAddToDescriptorPage() {
		return (AddToDescriptorPage) getPage(ADD_TO_DESCRIPTOR_PAGE);
	}

	String getApplicationName() {
		return this.applicationFolder.getName();
	}

	boolean isAndroidDescriptorExists() {
		return (this.syncedApplicationDescriptor.getModel().getAndroid() != null);
	}

}
