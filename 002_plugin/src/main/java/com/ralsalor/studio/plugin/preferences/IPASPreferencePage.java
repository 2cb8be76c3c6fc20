/*
 * Preference page for deployer host, credentials, ELB host, environment profile, cloud group, IP
 * group, priority and SSH keys. The button checks the three credential fields, then starts a
 * ProfileJob that fills envProfiles and loads the profile combo. Choosing a profile reloads the
 * cloud group combo, and choosing a cloud group reloads the IP group combo. The profile-related
 * controls stay disabled until a fetch succeeds. On OK, the field editors save to the plugin
 * store, and the SSH key plus credentials are also written to a build.properties file in the
 * bundle directory.
 */
package com.ralsalor.studio.plugin.preferences;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.builder.util.IPASException;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.launch.Messages;
import com.ralsalor.studio.plugin.utils.IPASUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.http.client.ClientProtocolException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class IPASPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{
	private IPreferenceStore store;
	private Composite parent;
	private ComboFieldEditor profileComb;
	private ComboFieldEditor cloudGroupComb;
	private ComboFieldEditor ipGroupComb;
	private ComboFieldEditor priorityComb;
	private StringFieldEditor deployIPField;
	private StringFieldEditor userNameField;
	private StringFieldEditor passwordField;
	/**
	 * Starts from the stored profile and is replaced by the combo text whenever EnvProfileListener
	 * sees a change.
	 */
	private String currProfileName = IPASUtils.getEnvProfile();
	/**
	 * Stays null until a fetch completes, so updateGroups leaves the group combos empty until
	 * then.
	 */
	private JSONArray envProfiles;
	private Text sshKey;
	/**
	 * Kept so that dispose can cancel a fetch that is still running.
	 */
	private Job profilesJob;
	private Button envProfileButton;
	private Label sshKeyLbl;

	public IPASPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		store = Activator.getDefault().getPreferenceStore();
		setPreferenceStore(store);
	}

	@Override
	public void createFieldEditors() {
		parent = getFieldEditorParent();
		deployIPField = new StringFieldEditor(PreferenceConstants.P_IWD_HOST, Messages.preferenceDeployIP, parent);
		addField(deployIPField);

		userNameField = new StringFieldEditor(PreferenceConstants.P_IWD_USERNAME, Messages.preferenceUserName, parent);
		addField(userNameField);

		passwordField = new StringFieldEditor(PreferenceConstants.P_IWD_PASSWORD, Messages.preferencePassword, parent); 
		passwordField.getTextControl(parent).setEchoChar('*');
		addField(passwordField);

		StringFieldEditor elbHostField = new StringFieldEditor(PreferenceConstants.P_IPAS_ELB_HOST, 
				Messages.preferenceElbHost, 
				parent);
		addField(elbHostField);

		// Controls go into the grid in creation order, so the fetch button sits above the three
		// cascading combos.
		createGetEnvProfilesButton(parent);

		// The profile combo must exist before the group combos, since it triggers updateGroups,
		// which skips clearing combos that are still null.
		addProfileComb();

		addCloudGroupComb();

		addIpGroupComb();

		addPriorityComb(parent);

		sshKeyLbl = new Label(parent, SWT.NONE);
		sshKeyLbl.setText(Messages.preferenceSSHKeys);

		sshKey = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		sshKey.setText(store.getString(PreferenceConstants.P_IPAS_SSH_KEY));
		GridData gridData = new GridData();
		gridData.heightHint = 100;
		gridData.widthHint = 300;
		gridData.minimumHeight = 100;
		sshKey.setLayoutData(gridData);

		// Every combo and the SSH key widgets must already exist, because this dereferences them
		// all.
		setEnvProfileComponentsEnabled(false);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// Renames the standard defaults button, whose handler is performDefaults below.
		getDefaultsButton().setText("Revert");
	}

	private void addProfileComb() {
		String envValue = IPASUtils.getEnvProfile();
		// A stored value of the form "label#value" becomes one entry. For example "Prod#p1" gives
		// {"Prod","p1"}. A value of "Prod" or "Prod#" splits into one part, since trailing empty
		// strings are dropped, so a single blank entry is used instead.
		String [] envProfile = envValue.split("#");
		if (envProfile.length == 2) {
			addEnvProfilesComp(parent, new String[][]{envProfile});
		} else {
			addEnvProfilesComp(parent, new String[][] {{"","" }});
		}
	}

	private void addCloudGroupComb() {
		// Uses the same "label#value" rule as addProfileComb, falling back to one blank entry.
		String [] cloudGroup = IPASUtils.getCloudGroup().split("#");
		if (cloudGroup.length == 2) {
			addCloudGroupComp(parent, new String[][]{cloudGroup});
		} else {
			addCloudGroupComp(parent, new String[][] {{"","" }});
		}
	}

	private void addIpGroupComb() {
		// Uses the same "label#value" rule, falling back to one blank entry.
		String [] ipGroup = IPASUtils.getIPGroup().split("#");
		if (ipGroup.length == 2) {
			addIPGroupComp(parent, new String[][]{ipGroup});
		} else {
			addIPGroupComp(parent, new String[][] {{"","" }});
		}
	}

	private void setEnvProfileComponentsEnabled(boolean enabled){
		sshKey.setEnabled(enabled);
		sshKeyLbl.setEnabled(enabled);
		profileComb.setEnabled(enabled, parent);
		cloudGroupComb.setEnabled(enabled, parent);
		ipGroupComb.setEnabled(enabled, parent);
		priorityComb.setEnabled(enabled, parent);
	}

	private void addPriorityComb(final Composite parent) {
		// In each pair the first column is the label shown and the second is the value stored.
		final String [][] priorityValues = new String[][]{
				{"High", "high"},
				{"Medium", "medium"},
				{"Low", "low"}
		};

		// The guard stops a second editor from being added if this runs again.
		if (priorityComb == null) {
			priorityComb = new ComboFieldEditor(PreferenceConstants.P_IPAS_PRIORITY, 
					Messages.preferencePriority, 
					priorityValues, 
					parent);
			addField(priorityComb);
		}

		// Deferred to the UI queue so it runs after the page has loaded stored values. It selects
		// each index whose label the stored string starts with; if none matches, the current
		// selection stays.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String priority = store.getString(PreferenceConstants.P_IPAS_PRIORITY);
				for (int i = 0; i < priorityValues.length; i++){
					if (priority.startsWith(priorityValues[i][0])){
						priorityComb.getComboBoxControl(parent).select(i);
					}
				}
			}
		});
	}

	private void createGetEnvProfilesButton(final Composite parent) {
		envProfileButton = new Button(parent, SWT.PUSH);
		envProfileButton.setText(Messages.preferenceEnvProfiles);
		GridData gd = new GridData();
		// Spans three grid columns and is indented by one pixel.
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 1;
		envProfileButton.setLayoutData(gd);
		envProfileButton.addSelectionListener(new SelectionListener()	{
			public void widgetSelected(SelectionEvent selectionevent) {
				String deployIP = deployIPField.getStringValue().trim();
				String userName = userNameField.getStringValue().trim();
				String password = passwordField.getStringValue().trim();
				boolean verified = true;

				// Checks stop at the first empty field, so only one message is shown per click.
				if (deployIP == null || deployIP.length() == 0) {
					showMessage("Environment profile", "Deployer IP is required");
					verified = false;
				} else if (userName == null || userName.length() == 0) {
					showMessage("Environment profile", "User name is required");
					verified = false;
				} else if (password == null || password.length() == 0) {
					showMessage("Environment profile", "Password is required");
					verified = false;
				}

				if (verified) {
					// Controls are disabled and emptied, and IPASUtils clears the stored profile
					// setting, so old entries never mix with the new fetch.
					setEnvProfileComponentsEnabled(false);
					clearProfileCombs(parent);

					profilesJob = new ProfileJob("Fetching IPAS environment profiles...", 
							deployIP, 
							userName, 
							parent, 
							password);
					profilesJob.schedule();

					// The button stays disabled until ProfileJob re-enables it at the end of a run
					// that was not cancelled.
					envProfileButton.setEnabled(false);
				}
			}

			public void widgetDefaultSelected(SelectionEvent selectionevent) {
			}
		});
	}

	private void clearProfileCombs(Composite parent) {
		profileComb.getComboBoxControl(parent).removeAll();
		cloudGroupComb.getComboBoxControl(parent).removeAll();
		ipGroupComb.getComboBoxControl(parent).removeAll();
		IPASUtils.clearProfileSetting();
	}

	private void showMessage(final String title, final String message){
		// Nothing is shown while the page is invalid. syncExec lets the job thread call this, but
		// blocks that thread until the dialog closes.
		if (isValid()){
			Display.getDefault().syncExec(new Runnable(){
				public void run() {
					MessageDialog.openInformation(getShell(), title, message);
				}
			});
		}
	}

	/*
	 * Setup EnvProfiles
	 */
	private void doGetEnvProfiles(final Composite parent, final String deployIP, String userName,
			String password) throws ClientProtocolException, IOException, IPASException {

		// The isPowerIPAS result goes into the store under a literal key before the profiles are
		// fetched; if that call throws, the fetch is skipped.
		store.setValue("PureSystems_PowerVM", BuilderUtils.isPowerIPAS(deployIP, userName, password));

		envProfiles = BuilderUtils.fetchProfiles(deployIP, userName, password);
		// syncExec makes the job wait until the combo has been refilled, so the enable step queued
		// afterwards runs against filled combos.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (envProfiles != null && envProfiles.size() > 0) {
					String [][] envProfileNameValues = IPASUtils.getEnvProfileNameValues(envProfiles);
					// Null name/value pairs leave the profile combo empty.
					if (envProfileNameValues == null) {
						return;
					}
					addEnvProfilesComp(parent, envProfileNameValues);
				}
			}
		});
	}

	public void init(IWorkbench workbench) {
	}

	private void updateProperties(){
		store.setValue(PreferenceConstants.P_IPAS_SSH_KEY, sshKey.getText());
		updateIPASProperties();
	}

	public boolean performOk() {
		// Field editors save first; then the SSH key and build file are updated. The result of
		// super is returned whether or not the file write succeeds.
		boolean ok = super.performOk();
		updateProperties();
		return ok;
	}

	private void updateIPASProperties() {
		String pluginInstallDir = null;
		try {
			pluginInstallDir = IPASUtils.getIPASBundleDir();
			String ipasBuildPropertiesFilePath = pluginInstallDir + "/IPAS/build.properties";

			File buildPropertiesFile = new File(ipasBuildPropertiesFilePath);
			// An empty file is created on first use so the load below has something to read.
			if(!buildPropertiesFile.exists()){
				buildPropertiesFile.createNewFile();
			}

			Properties buildProperties = new Properties();
			FileInputStream inStream = new FileInputStream(buildPropertiesFile);
			// Existing keys in the file are kept; only host, username, password and sshKeys are
			// overwritten.
			buildProperties.load(inStream);
			buildProperties.setProperty("host", IPASUtils.getDeployIP());
			buildProperties.setProperty("username", IPASUtils.getUsername());
			buildProperties.setProperty("password", IPASUtils.getPassword());
			buildProperties.setProperty("sshKeys", sshKey.getText());

			inStream.close();

			FileOutputStream outputFile = new FileOutputStream(buildPropertiesFile);
			buildProperties.store(outputFile, "update iwd content");

			outputFile.close();

		} catch (IOException e) {

			// An IOException gives an error dialog but does not block the page from closing.
			MessageDialog.openError(getShell(), "IPAS build properties", e.getMessage());
		}
	}

	private void addEnvProfilesComp(Composite parent, String [][] envProfilesValues){
		// The editor is created once, and later calls only swap its entries. The listener is reset
		// on every call.
		if (profileComb == null) {
			profileComb = new ComboFieldEditor(PreferenceConstants.P_IPAS_ENV_PROFILE, 
					Messages.preferenceProfileID, 
					envProfilesValues, 
					parent);
			profileComb.setPreferenceStore(store);
			addField(profileComb);
		} else {
			profileComb.updateEntryNamesAndValues(envProfilesValues);
		}

		profileComb.setPropertyChangeListener(new EnvProfileListener());
		// The groups are refreshed from the label of the first entry, element [0][0].
		if (envProfilesValues != null) {
			updateGroups(envProfilesValues[0][0]);
		}
	}

	protected void performDefaults() {
		super.performDefaults();
		// Revert also empties the three profile combos, clears the stored profile setting and
		// blanks the SSH key text, none of which the superclass resets.
		clearProfileCombs(getFieldEditorParent());
		sshKey.setText("");
	}

	private void addCloudGroupComp(Composite parent, String [][] cloudGroupValues){
		if (cloudGroupComb == null) {
			cloudGroupComb = new ComboFieldEditor(PreferenceConstants.P_IPAS_CLOUD_GROUP, 
					Messages.preferenceCloudGroupID, 
					cloudGroupValues, 
					parent);
			cloudGroupComb.setPreferenceStore(store);
			addField(cloudGroupComb);
		} else {
			cloudGroupComb.updateEntryNamesAndValues(cloudGroupValues);
		}
		cloudGroupComb.setPropertyChangeListener(new CloudGroupListener());
	}

	private void addIPGroupComp(Composite parent, String [][] ipGroupValues){
		if (ipGroupComb == null) {
			ipGroupComb = new ComboFieldEditor(PreferenceConstants.P_IPAS_IP_GROUP, 
					Messages.preferenceIPGroupID, 
					ipGroupValues, 
					parent);
			ipGroupComb.setPreferenceStore(store);
			addField(ipGroupComb);
		} else {
			ipGroupComb.updateEntryNamesAndValues(ipGroupValues);
		}
	}
	
	private void updateGroups(String profileName) {
		// Both dependent combos are cleared first, so any early return below leaves them empty
		// rather than stale.
		if (cloudGroupComb != null) {
			cloudGroupComb.clear();
		}
		if (ipGroupComb != null) {
			ipGroupComb.clear();
		}

		if (envProfiles == null) {
			return;
		}

		JSONObject profileObj = BuilderUtils.getEnvProfileObject(envProfiles, profileName);
		if (profileObj != null) {
			JSONArray clouds 	= (JSONArray) profileObj.get("clouds");
			// A profile with no clouds leaves both group combos empty.
			if (clouds.size() <= 0) {
				return;
			}
			String [][] cloudGroupValues = IPASUtils.getCloudGroupNameValues(clouds);
			addCloudGroupComp(parent, cloudGroupValues);

			// IP groups start from the first cloud group, which matches the first entry loaded
			// into the cloud combo.
			JSONObject object = (JSONObject)clouds.get(0);
			String groupName = object.get("name").toString();
			JSONArray ipGroupArray = BuilderUtils.getIpGroups(envProfiles, profileName, groupName);
			if (ipGroupArray.size() <= 0){
				return;
			}
			String [][] ipGroupValues = IPASUtils.getIPGroupNameValues(ipGroupArray);
			addIPGroupComp(parent, ipGroupValues);
		}
	}

	class EnvProfileListener implements IPropertyChangeListener{
		public void propertyChange(PropertyChangeEvent event){
			// Events that repeat the current value are ignored, so no needless reload happens.
			if (event.getOldValue().equals(event.getNewValue())){
				return;
			}
			ComboFieldEditor source = (ComboFieldEditor)event.getSource();
			// Uses the combo's visible text rather than the event's new value, and passes it to
			// updateGroups as the profile name.
			currProfileName = source.getComboBoxControl(parent).getText();
			updateGroups(currProfileName);
		}
	}

	class CloudGroupListener implements IPropertyChangeListener{
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getOldValue().equals(event.getNewValue())){
				return;
			}
			ComboFieldEditor source = (ComboFieldEditor)event.getSource();
			String cloudGroupName = source.getComboBoxControl(parent).getText();
			// The IP groups are found from the profile combo's current text together with the
			// newly chosen cloud group.
			JSONArray ipGroupArray = BuilderUtils.getIpGroups(envProfiles, profileComb.getComboBoxControl(parent).getText(), cloudGroupName);
			addIPGroupComp(parent, IPASUtils.getIPGroupNameValues(ipGroupArray));
		}
	}

	private final class ProfileJob extends Job{
		
		private final String deployIP;
		private final String userName;
		private final Composite parent;
		private final String password;
		
		ProfileJob(final String name, final String deployIP, final String userName, final Composite parent, final String password){
			super(name);
			this.deployIP = deployIP;
			this.userName = userName;
			this.parent = parent;
			this.password = password;
		}
		
		/**
		 * A failure shows a dialog; either way the button is re-enabled unless the job was
		 * cancelled.
		 */
		protected IStatus run(final IProgressMonitor monitor) {
			try {
				doGetEnvProfiles(this.parent, this.deployIP, this.userName, this.password);
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (monitor.isCanceled()) {
							return;
						}
						setEnvProfileComponentsEnabled(true);
					}
				});
			} catch (Exception e) {
				// If the message holds a <p>...</p> pair, only the text between the first <p> and
				// the first </p> is kept. For example "<html><p>Unauthorized</p></html>" gives
				// "Unauthorized"; any other message is appended whole.
				String errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
				StringBuffer message = new StringBuffer("Cannot get IPAS environment profile! \r\n ");
				int start = errorMessage.indexOf("<p>");
				int end = errorMessage.indexOf("</p>");
				if (start > -1 && end > start) {
					String msgContent = errorMessage.substring(start + 3, end);
					message = message.append(msgContent);
				} else {
					message = message.append(errorMessage);
				}
				// No error dialog is shown after cancellation, so a closed page raises no dialog.
				if (!monitor.isCanceled()){
					showMessage("Environment profile", message.toString());
				}
			}

			// A cancelled job returns before the button is re-enabled.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (envProfileButton != null){
						envProfileButton.setEnabled(true);
					}
				}
			});
			return Status.OK_STATUS;
		}

	}
	
	@Override
	public void dispose(){
		// Also calls BuilderUtils.abortGetEnvProfile, so the request still in flight is abandoned
		// along with the job.
		if (profilesJob != null && profilesJob.shouldSchedule()){
			profilesJob.cancel();
			BuilderUtils.abortGetEnvProfile();
		}
		super.dispose();
	}
	
}
