/*
 * Builds the text of new-application files from template resources on the plugin's class path,
 * replacing placeholder tokens with concrete values. Each getter picks one template path and
 * delegates to one of two private getFileContent overloads. The overload that takes a name fills
 * ${application-name} and ${platform-version}. The overload without a name, used for client
 * property files, fills server connection defaults, and its caller then adds the app id and
 * environment. Images and legal files are only located, not read, and are returned as URLs for the
 * caller to copy.
 */
package com.ralsalor.studio.plugin.wizards.newapp.helper;

import com.ralsalor.builder.environment.IOSBuilder;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManagerFactory;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class ApplicationTemplateFilesManager {
	// Relative paths of the original (template) files:
	private static final String APPLICATION_DESCRIPTOR_FILE_PATH = "/application/application-descriptor.xml";
	private static final String APPLICATION_MAIN_HTML_FILE_PATH = "/application/application.html";
	private static final String APPLICATION_CSS_FILE_PATH = "/application/css/application.css";
	private static final String APPLICATION_JS_FILE_PATH = "/application/js/application.js";
	private static final String APPLICATION_JS_MESSAGES_FILE_PATH = "/application/js/messages.js";
	private static final String APPLICATION_JS_AUTH_FILE_PATH = "/application/js/auth.js";
	private static final String APPLICATION_INIT_OPTIONS_FILE_PATH = "/application/js/initOptions.js";
	private static final String APPLICATION_IMAGES_FOLDER_PATH = "/application/images/";
	private static final String APPLICATION_LEGAL_FOLDER_PATH = "/application/legal/";
	private static final String[] APPLICATION_IMAGES_FILE_NAMES = { "icon.png", "thumbnail.png" };
	private static final String[] APPLICATION_LEGAL_FILE_NAMES = { "license.txt" };
	/**
	 * Tokens filled by replaceTemplateParametersWithValues; StringUtils.replace substitutes every
	 * occurrence, so a template may use each token any number of times.
	 */
	private static final String APPLICATION_NAME_PARAMETER = "${application-name}";
	private static final String PLATFORM_VERSION_PARAMETER = "${platform-version}";
	private static final String NATIVE_ANDROID_APP_DESCRIPTOR_FILE_PATH = "/application/native/android/application-descriptor.xml";
	private static final String NATIVE_IOS_APP_DESCRIPTOR_FILE_PATH = "/application/native/ios/application-descriptor.xml";
	private static final String NATIVE_J2ME_APP_DESCRIPTOR_FILE_PATH = "/application/native/javame/application-descriptor.xml";
	/**
	 * Protected, unlike the other paths, so these three property-template paths are also visible
	 * to other classes in the package.
	 */
	protected static final String NATIVE_ANDROID_WLCLIENT_PROPERTIES_FILE_PATH = "/application/native/android/wlclient.properties";
	protected static final String NATIVE_IOS_WLCLIENT_PROPERTIES_FILE_PATH = "/application/native/ios/ralsalor.plist";
	protected static final String NATIVE_J2ME_WLCLIENT_PROPERTIES_FILE_PATH = "/application/native/javame/wlclient.properties";
	
	
	
	static String getNativeAndroidApplicationDescriptorFileContent(String applicationName) throws IOException{
		String result = getFileContent(NATIVE_ANDROID_APP_DESCRIPTOR_FILE_PATH, applicationName);
		// After the shared name and version substitution, the signing-key token is filled with
		// instruction text rather than a key, so the generated descriptor holds a reminder to
		// paste in the real key.
		result = StringUtils.replace(result, "${public-signing-key}", "Replace this text with the public key of the certificate with which you sign the APK. For details see the Ralsalor Developer's Reference Guide.");
		
		return result;
	}

	static String getNativeIOSApplicationDescriptorFileContent(String applicationName) throws IOException{
		String result = getFileContent(NATIVE_IOS_APP_DESCRIPTOR_FILE_PATH, applicationName);
		// The bundle id is "com." followed by whatever IOSBuilder.createValidXcodeBundleId derives
		// from the application name.
		result = StringUtils.replace(result, "${bundle-id}", "com." + IOSBuilder.createValidXcodeBundleId(applicationName));
		
		return result;
	}

	static String getNativeJ2MEApplicationDescriptorFileContent(String applicationName) throws IOException{
		return getFileContent(NATIVE_J2ME_APP_DESCRIPTOR_FILE_PATH, applicationName);
	}

	
	static String getApplicationDescriptorFileContent(String applicationName) throws IOException {
		return getFileContent(APPLICATION_DESCRIPTOR_FILE_PATH, applicationName);
	}

	static String getApplicationMainHTMLFileContent(String applicationName) throws IOException {
		return getFileContent(APPLICATION_MAIN_HTML_FILE_PATH, applicationName);
	}

	static String getApplicationCSSFileContent(String applicationName) throws IOException {
		return getFileContent(APPLICATION_CSS_FILE_PATH, applicationName);
	}

	static String getApplicationJSFileContent(String applicationName) throws IOException {
		return getFileContent(APPLICATION_JS_FILE_PATH, applicationName);
	}

	static String getApplicationJSMessagesFileContent(String applicationName) throws IOException {
		return getFileContent(APPLICATION_JS_MESSAGES_FILE_PATH, applicationName);
	}

	static String getApplicationInitOptionsContent(String applicationName) throws IOException {
		return getFileContent(APPLICATION_INIT_OPTIONS_FILE_PATH, applicationName);
	}
	
	/**
	 * Resolves each listed image name under the images folder. ClassLoader.getResource returns
	 * null for a name it cannot find, so the list has one entry per name, and an entry may be
	 * null.
	 */
	static List<URL> getApplicationImages() {
		List<URL> images = new ArrayList<URL>();
		ClassLoader classLoader = ApplicationTemplateFilesManager.class.getClassLoader();

		for (String fileName : APPLICATION_IMAGES_FILE_NAMES) {
			images.add(classLoader.getResource(APPLICATION_IMAGES_FOLDER_PATH + fileName));
		}

		return images;
	}

	/**
	 * Same lookup as getApplicationImages, applied to the legal folder; with the names listed it
	 * yields one URL, for license.txt.
	 */
	static List<URL> getApplicationLegalFiles() {
		List<URL> legalFiles = new ArrayList<URL>();
		ClassLoader classLoader = ApplicationTemplateFilesManager.class.getClassLoader();

		for (String fileName : APPLICATION_LEGAL_FILE_NAMES) {
			legalFiles.add(classLoader.getResource(APPLICATION_LEGAL_FOLDER_PATH + fileName));
		}

		return legalFiles;
	}	

	/**
	 * Reads the whole template into a string before substitution, so tokens are replaced in memory
	 * and nothing is written here.
	 */
	private static String getFileContent(String templateFilePath, String applicationName) throws IOException {
		InputStream templateFileInputStream = ApplicationTemplateFilesManager.class.getClassLoader().getResourceAsStream(templateFilePath);
		String templateFileContent = PluginUtils.getContentAsString(templateFileInputStream);
		return replaceTemplateParametersWithValues(templateFileContent, applicationName);
	}	

	private static String replaceTemplateParametersWithValues(String template, String applicationName) {
		String result = StringUtils.replace(template, APPLICATION_NAME_PARAMETER, applicationName);
		// The platform version is looked up again on every call, passing false to
		// EnvironmentManagerFactory, and is inserted through toString.
		result = StringUtils.replace(result, PLATFORM_VERSION_PARAMETER, EnvironmentManagerFactory.getPlatformSourcesVersion(false).toString());

		return result;
	}	

	
	public static String getNativeAndroidRalsalorClientPropertiesFileContent (
			String applicationName) throws IOException {
		// Uses the overload without a name, so ${application-name} and ${platform-version} are not
		// filled here; ${wlAppId} receives the application name and ${wlEnvironment} the Android
		// native environment id.
		String result = getFileContent(ApplicationTemplateFilesManager.NATIVE_ANDROID_WLCLIENT_PROPERTIES_FILE_PATH);
		result = StringUtils.replace(result, "${wlAppId}", applicationName);
		result = StringUtils.replace(result, "${wlEnvironment}", Environment.ANDROIDNATIVE.getId());
		return result;
	}

	public static String getNativeIOSRalsalorClientPropertiesFileContent(String applicationName) throws IOException {
		String result = getFileContent(ApplicationTemplateFilesManager.NATIVE_IOS_WLCLIENT_PROPERTIES_FILE_PATH);
		result = StringUtils.replace(result, "${wlAppId}", applicationName);
		// The iOS plist template names its environment token ${environment}, not ${wlEnvironment}
		// as the Android and Java ME templates do.
		result = StringUtils.replace(result, "${environment}", Environment.IOSNATIVE.getId());
		return result;
	}

	public static String getNativeJ2MERalsalorClientPropertiesFileContent(
			String applicationName) throws IOException {
		String result = getFileContent(ApplicationTemplateFilesManager.NATIVE_J2ME_WLCLIENT_PROPERTIES_FILE_PATH);
		result = StringUtils.replace(result, "${wlAppId}", applicationName);
		result = StringUtils.replace(result, "${wlEnvironment}", Environment.JAVAMENATIVE.getId());
		return result;
	}

	/**
	 * Fills the server connection defaults shared by the three client property templates: protocol
	 * http, a host taken from an IP scan, the plugin's default port, context root "/" and app
	 * version 1.0.
	 */
	private static String getFileContent(String templateFilePath) throws IOException {
		InputStream templateFileInputStream = ApplicationTemplateFilesManager.class.getClassLoader().getResourceAsStream(templateFilePath);
		String templateFileContent = PluginUtils.getContentAsString(templateFileInputStream);
		// substitute defaults
		String fileContent = StringUtils.replace(templateFileContent, "${wlServerProtocol}", "http");
		// The scan runs on every call with arguments false and an empty string, and only its
		// ipFound field is used, as the host.
		GeneralUtil.IPSearchResult found = GeneralUtil.getIPscanResults(false, ""); 
		fileContent = StringUtils.replace(fileContent, "${wlServerHost}", found.ipFound);
		fileContent = StringUtils.replace(fileContent, "${wlServerPort}", PluginUtils.getDefaultPort());
		fileContent = StringUtils.replace(fileContent, "${wlServerContext}", "/");
		fileContent = StringUtils.replace(fileContent, "${wlAppVersion}", "1.0");
		return fileContent;
	}	
}
