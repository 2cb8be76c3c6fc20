/*
 * Reads deployment host, credentials and selection values from the plugin preference store and
 * passes them to BuilderUtils to create, update and deploy a VAP or fetch its console URL. It also
 * turns JSON lists from the server into name/id pairs, and keeps per-VAP instance IDs and console
 * URLs in the store under keys tied to the current deploy host. A ProjectCloseListener, registered
 * through addProjectDeleteListener, calls clearIPASConfiguration and abortAll when a project is
 * deleted or closed. showMessageDialog shows console URLs as links on the UI thread.
 */
package com.ralsalor.studio.plugin.utils;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.builder.util.IPASException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.Bundle;

public class IPASUtils {
	public static final String HOST = "host";
	public static final String USER_NAME = "username";
	public static final String PASSWORD = "password";

	public static final String SPLIT_STRING = "#";

	private static final String VALID_PROFILE_STATUS = "RM01001";

	protected final static RalsalorConsoleLogger LOGGER = new RalsalorConsoleLogger(
			IPASUtils.class, RalsalorLogger.MessagesBundles.PLUGIN);

	/**
	 * Resolved once, when the class loads, so the Activator's default instance must already exist
	 * before any member here is used.
	 */
	private static IPreferenceStore store = Activator.getDefault()
			.getPreferenceStore();

	/**
	 * Each selection pref must hold "#" followed by the ID, e.g. "dev#12" gives "12"; a value with
	 * no "#" throws ArrayIndexOutOfBoundsException at the [1] index.
	 */
	public static JSONObject deployVAP(JSONObject applicationPattern)
			throws IPASException {
		String deployIP = getDeployIP();
		String username = getUsername();
		String password = getPassword();

		String envProfileNameValue = getEnvProfile();
		String profileID = envProfileNameValue.split(SPLIT_STRING)[1];

		String cloudGroupNameValue = getCloudGroup();
		String cloudGroupID = cloudGroupNameValue.split(SPLIT_STRING)[1];

		String ipGroupNameValue = getIPGroup();
		String ipGroupID = ipGroupNameValue.split(SPLIT_STRING)[1];

		String priorityNameValue = store.getString("ipas_priority");
		String priority = priorityNameValue.split(SPLIT_STRING)[1];

		String sshKeys = getSSHKeys();

		return BuilderUtils.deployVAP(applicationPattern, deployIP, username,
				password, profileID, cloudGroupID, ipGroupID, priority, sshKeys);
	}

	public static JSONObject createOrUpdateVAP(String vapName, File vapZipFile)
			throws IPASException {
		String deployIP = getDeployIP();
		String username = getUsername();
		String password = getPassword();
		return BuilderUtils.createOrUpdateVAP(vapName, vapZipFile, deployIP,
				username, password);
	}

	public static String getDeployIP() {
		return store.getString("iwd_ip");
	}

	/**
	 * Keeps only profiles whose currentstatus equals VALID_PROFILE_STATUS, so the result can be
	 * shorter than the input or empty. A null array returns null.
	 */
	public static String[][] getEnvProfileNameValues(JSONArray profileArray) {

		if (profileArray == null) {
			return null;
		}

		int size = profileArray.size();

		List<String[]> profiles = new ArrayList<String[]>();

		for (int i = 0; i < size; i++) {
			JSONObject profile = (JSONObject) profileArray.get(i);
			String profileStatus = (String) profile
					.get("currentstatus");
			if (VALID_PROFILE_STATUS.equals(profileStatus)) {
				String[] p = new String[2];
				p[0] = (String) profile.get("name");
				// Concatenation turns the ID into text whatever its JSON type, e.g. 12 becomes
				// "12"; a missing id becomes "null".
				p[1] = profile.get("id") + "";
				profiles.add(p);
			}

		}
		return profiles.toArray(new String[profiles.size()][2]);
	}

	/**
	 * Unlike the profile list, every entry is kept and there is no null check on the array;
	 * getIPGroupNameValues follows the same shape.
	 */
	public static String[][] getCloudGroupNameValues(JSONArray cloudGroupArray) {
		int size = cloudGroupArray.size();
		String[][] entryNamesAndValues = new String[size][2];

		for (int i = 0; i < size; i++) {
			JSONObject cloudGroup = (JSONObject) cloudGroupArray.get(i);
			entryNamesAndValues[i][0] = (String) cloudGroup
					.get("name");
			entryNamesAndValues[i][1] = cloudGroup.get("id") + "";
		}
		return entryNamesAndValues;
	}

	public static String[][] getIPGroupNameValues(JSONArray ipGroupArray) {
		int size = ipGroupArray.size();
		String[][] entryNamesAndValues = new String[size][2];

		for (int i = 0; i < size; i++) {
			JSONObject ipGroup = (JSONObject) ipGroupArray.get(i);
			entryNamesAndValues[i][0] = (String) ipGroup.get("name");
			entryNamesAndValues[i][1] = ipGroup.get("id") + "";
		}
		return entryNamesAndValues;
	}

	/**
	 * Empties the three selections that deployVAP splits, so they must be chosen again before a
	 * deploy.
	 */
	public static void clearProfileSetting() {
		store.setValue("ipas_env_profile", "");
		store.setValue("ipas_cloud_group", "");
		store.setValue("ipas_ip_group", "");
	}

	public static String getEnvProfile() {
		return store.getString("ipas_env_profile");
	}

	public static boolean isPowerVersion() {
		return store.getBoolean("PureSystems_PowerVM");
	}

	public static String getCloudGroup() {
		return store.getString("ipas_cloud_group");
	}

	public static String getIPGroup() {
		return store.getString("ipas_ip_group");
	}

	public static String getPassword() {
		return store.getString("iwd_password");
	}

	public static String getELBHost() {
		return store.getString("ipas_elb_host");
	}

	/**
	 * Maps a null from the store to "" so callers always receive a string.
	 */
	public static String getSSHKeys() {
		String keys = store.getString("ipas_ssh_key");
		if (keys == null) {
			keys = "";
		}
		return keys;
	}

	public static String getUsername() {
		return store.getString("iwd_username");
	}

	public static void saveRalsalorConsoleURLtoStore(String vapName,
			String ralsalorConsoleURL) {
		// The key ends with the current deploy IP, so the same VAP name on different hosts is
		// stored separately, e.g. "vap_console" on "host1" gives
		// "vap_ralsalor_console_vap_consolehost1". Reads work only while the deploy IP is
		// unchanged.
		store.setValue("vap_ralsalor_console_" + vapName
				+ getDeployIP(), ralsalorConsoleURL);
	}

	public static String getRalsalorConsoleURLFromStore(String vapName) {
		return store.getString("vap_ralsalor_console_" + vapName
				+ getDeployIP());
	}

	public static void saveRalsalorVAPInstancetoStore(String vapName,
			String deployedInstanceID) {
		store.setValue("vap_instance_" + vapName + getDeployIP(),
				deployedInstanceID);
	}

	public static String getRalsalorVAPInstanceFromStore(String vapName) {
		return store.getString("vap_instance_" + vapName
				+ getDeployIP());
	}

	public static String fetchRalsalorConsoleURL(String deployedAppID) {
		String deployIP = getDeployIP();
		String username = getUsername();
		String password = getPassword();

		return BuilderUtils.getRalsalorConsoleURL(deployedAppID, deployIP,
				username, password);
	}

	public static String getIPASBundleDir() {
		Bundle bundle = Platform.getBundle("com.ibm.imp.ralsalor.ipas");
		// The bundle location is kept as a fallback, returned if FileLocator cannot resolve the
		// bundle file.
		String pluginlocation = bundle.getLocation();

		try {
			File bundleFile = FileLocator.getBundleFile(bundle);
			pluginlocation = bundleFile.getAbsolutePath();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return pluginlocation;
	}

	/**
	 * Holds only the listener most recently registered.
	 */
	private static ProjectCloseListener projectCloseListener = null;

	public synchronized static void addProjectDeleteListener(IProject project) {
		// Calling again with the same project registers nothing; a different project gets a new
		// listener added to its workspace.
		if (projectCloseListener == null
				|| !projectCloseListener.getProject().equals(project)) {
			projectCloseListener = new ProjectCloseListener(project);
			project.getWorkspace().addResourceChangeListener(
					projectCloseListener);
		}
	}

	public static void clearIPASConfiguration(String projectName) {
		if (projectName == null) {
			throw new IllegalArgumentException("project name is null");
		}

		// Empty strings overwrite both stored values for the project under the current deploy
		// host.
		saveRalsalorVAPInstancetoStore(projectName, "");
		saveRalsalorConsoleURLtoStore(projectName, "");
	}

	/**
	 * The method could show RalsalorConsole URLs and support opening URL from
	 * dialog
	 */
	public static void showMessageDialog(String title, String textWithLink) {

		if (textWithLink == null || textWithLink.length() == 0) {
			return;
		}

		// syncExec blocks the caller until the dialog code has run on the UI thread.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				Shell activeShell = Workbench.getInstance().getDisplay()
						.getActiveShell();

				String messageText = textWithLink;

				// Console URL text is rewritten before display: the prefix is dropped, the rest is
				// split on CRLF and each part is wrapped in <a> tags. For example, "Ralsalor
				// Console URL is:u1\r\nu2" becomes a header line followed by
				// "<a>u1</a>\r\n<a>u2</a>\r\n". Any other text is shown unchanged.
				if (messageText.startsWith("Ralsalor Console URL is:")) {
					String text = messageText.replace(
							"Ralsalor Console URL is:", "");
					String[] urls = text.split("\r\n");

					StringBuffer messageBuffer = new StringBuffer(
							"Ralsalor Console URLs\r\n");

					for (int i = 0; i < urls.length; i++) {
						urls[i] = "<a>" + urls[i] + "</a>\r\n";
						messageBuffer.append(urls[i]);
					}

					messageText = messageBuffer.toString();
				}

				LinkMessageDialog.open(activeShell, title, messageText);
			}

		});

	}

	/**
	 * Calls all six BuilderUtils abort methods to stop the requests they cover.
	 */
	public static void abortAll() {
		BuilderUtils.abortCreateVapPost();
		BuilderUtils.abortDeployAppPatternPost();
		BuilderUtils.abortGetEnvProfile();
		BuilderUtils.abortGetVapsByName();
		BuilderUtils.abortGetRalsalorConsole();
		BuilderUtils.abortUpdateVapRequest();
	}
}
