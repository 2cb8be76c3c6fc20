package com.ralsalor.builder.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ralsalor.builder.BuildResults;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.ClientProtocolException;
import org.dom4j.DocumentException;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.FrameworkUtil;

/**
 * Helpers of the build library: deployables, versions, native API libraries and the IPAS calls.
 */
public class BuilderUtils {

	/**
	 * @return a sentence naming the deprecated environments, or "" when none is
	 */
	public static String createDeprecationNote(Collection<Environment> environments) {
		StringBuilder note = new StringBuilder();
		for (Environment env : environments) {
			if (env.isDeprecated()) {
				note.append(note.length() == 0 ? "Deprecated environments: " : "; ");
				note.append(env.getId()).append(" (").append(env.getDeprecatedMessage()).append(")");
			}
		}
		return note.toString();
	}

	/**
	 * @return bin/&lt;app&gt;-all.wlapp for a build of every environment, or bin/&lt;app&gt;-&lt;envId&gt;.wlapp for
	 *         a build of one environment
	 */
	public static File getDeployable(BuildResults results, File bin) {
		UserBuildConfiguration config = results.getBuildConfiguration();
		Collection<Environment> envs = config.getBuildEnvironments();
		String suffix = envs.size() == 1 ? envs.iterator().next().getId() : "all";
		return new File(bin, config.getFolder().getName() + "-" + suffix + ".wlapp");
	}

	/**
	 * @return the version of the environment's section, or "1.0" (what a new section gets) when it has none
	 */
	public static String getEnvironmentVersion(Environment env, AppDescriptor descriptor) {
		EnvironmentDescriptor section = getEnvironmentDescriptor(env, descriptor);
		return section == null || section.getVersion() == null ? "1.0" : section.getVersion();
	}

	/**
	 * @return the descriptor section of the environment, null when absent or for common
	 */
	public static EnvironmentDescriptor getEnvironmentDescriptor(Environment env, AppDescriptor d) {
		switch (env) {
		case AIR: return d.getAir();
		case ANDROID: return d.getAndroid();
		case BLACKBERRY: return d.getBlackberry();
		case BLACKBERRY10: return d.getBlackberry10();
		case DASHBOARD: return d.getDashboard();
		case EMBEDDED: return d.getDesktopBrowser();
		case FACEBOOK: return d.getFacebook();
		case IGOOGLE: return d.getIgoogle();
		case IPAD: return d.getIpad();
		case IPHONE: return d.getIphone();
		case MOBILEWEBAPP: return d.getMobileWebApp();
		case VISTA: return d.getVista();
		case WINDOWS8: return d.getWindows8();
		case WINDOWSPHONE: return d.getWindowsPhone();
		case WINDOWSPHONE8: return d.getWindowsPhone8();
		default: return null;
		}
	}

	/**
	 * @return the x.y.z of this plug-in's version, written as platformVersion into new descriptors
	 */
	public static Version getLatestRalsalorApplicationPlatformSourcesVersion() {
		org.osgi.framework.Version v = FrameworkUtil.getBundle(BuilderUtils.class).getVersion();
		return new Version(v.getMajor() + "." + v.getMinor() + "." + v.getMicro());
	}

	public static Version getPlatformSourcesVersion() {
		return getLatestRalsalorApplicationPlatformSourcesVersion();
	}

	/**
	 * @return the plug-in's resources/ folder: nativeApp/&lt;platform&gt;/*.png and nativeApi/&lt;platform&gt;/ (the
	 *         native client libraries)
	 */
	public static File initResourcesFolder() throws IOException {
		return new File(FileLocator.toFileURL(FrameworkUtil.getBundle(BuilderUtils.class).getEntry("/resources")).getPath());
	}

	public static void addAndroidNativeLibrary(String platform, File dir) throws IOException {
		FileUtils.copyDirectory(new File(initResourcesFolder(), "nativeApi/" + platform), dir);
	}

	public static void addJavaMENativeLibrary(String platform, File dir) throws IOException {
		FileUtils.copyDirectory(new File(initResourcesFolder(), "nativeApi/" + platform), dir);
	}

	public static void addIOSNativeLibrary(String platform, File dir) throws IOException {
		FileUtils.copyDirectory(new File(initResourcesFolder(), "nativeApi/" + platform), dir);
	}

	/**
	 * Adds the files under folder, accepted by filter (null for all), as entries prefix + relative path.
	 */
	public static void zipFolder(File folder, String prefix, ZipOutputStream zip, FileFilter filter) throws IOException {
		File[] files = folder.listFiles(filter);
		for (File file : files) {
			if (file.isDirectory()) {
				zipFolder(file, prefix + file.getName() + "/", zip, filter);
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				FileUtils.copyFile(file, zip);
				zip.closeEntry();
			}
		}
	}

	// IPAS deployment

	public enum VirtuaAppStatus {
		LAUNCHING, RUNNING, STOPPED, FAILED, TERMINATED
	}

	public static boolean isPowserIPAS(String host, String user, String password) throws ClientProtocolException, IOException, IPASException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static JSONArray featchProfiles(String host, String user, String password) throws ClientProtocolException, IOException, IPASException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static JSONObject getEnvProfileObject(JSONArray profiles, String profile) {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static JSONArray getIpGroups(JSONArray profiles, String profile, String cloud) {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static JSONObject createOrUpdateVAP(String name, File zip, String host, String user, String password) throws IPASException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static JSONObject deployVAP(JSONObject pattern, String host, String user, String password, String profileID, String cloudID,
			String ipGroupID, String priority, String sshKeys) throws IPASException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static String getRalsalorConsoleURL(String id, String host, String user, String password) {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static Map<String, String> parseTDSConfiguration(InputStream authenticationConfig) throws IPASException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void updateApplicationXml(String war, File applicationXml) throws DocumentException, IOException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void updateDeploymentXml(File deploymentXml, String war) throws DocumentException, IOException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void modifyModelNodes(JSONArray modelNodes, boolean isPower) throws IOException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void modifyELBHost(File elbJson, String host, JSONArray layerNodes, JSONArray modelNodes, JSONArray modelLinks) throws IOException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void mergeTDS(Map<String, String> tdsConfig, boolean newTDS, File tdsJson, JSONArray layerNodes, JSONArray modelNodes,
			JSONArray modelLinks) throws IOException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void updateEarNode(JSONArray modelNodes, String name) throws IOException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void addAdapter(String adapter, JSONArray layerNodes, JSONArray modelNodes, JSONArray modelLinks) throws IOException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void addWlapp(String wlapp, JSONArray layerNodes, JSONArray modelNodes, JSONArray modelLinks) throws IOException {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void abortCreateVapPost() {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void abortDeployAppPatternPost() {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void abortGetEnvProfile() {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void abortGetVapsByName() {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void abortGetRalsalorConsole() {
		throw new UnsupportedOperationException("IPAS deployment");
	}

	public static void abortUpdateVapRequest() {
		throw new UnsupportedOperationException("IPAS deployment");
	}
}
