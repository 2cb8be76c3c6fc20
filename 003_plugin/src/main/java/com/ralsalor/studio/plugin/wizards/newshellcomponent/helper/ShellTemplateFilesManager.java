package com.ralsalor.studio.plugin.wizards.newshellcomponent.helper;

import com.ralsalor.studio.plugin.environmentmanager.EnvironmentManagerFactory;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

/**
 * Handles template files for shell project creation.
 * Returning file content upon request.
 */
class ShellTemplateFilesManager {
	/**
	 * Template paths name resources on this class's class loader, not workspace files.
	 */
	private static final String COMPONENTS_COMMON_FRAGMENTS_FOLDER = "/components/common/fragments/";
	private static final String SHELL_DESCRIPTOR_FILE_PATH = "/components/shell-descriptor.xml";
	private static final String SHELL_INJECTION_HEAD_TOP_FILE_PATH = COMPONENTS_COMMON_FRAGMENTS_FOLDER+"head-top.wlfragment";
	private static final String SHELL_INJECTION_HEAD_BOTTOM_FILE_PATH = COMPONENTS_COMMON_FRAGMENTS_FOLDER+"head-bottom.wlfragment";
	private static final String SHELL_INJECTION_BODY_TOP_FILE_PATH = COMPONENTS_COMMON_FRAGMENTS_FOLDER+"body-top.wlfragment";
	private static final String SHELL_INJECTION_BODY_BOTTOM_FILE_PATH = COMPONENTS_COMMON_FRAGMENTS_FOLDER+"body-bottom.wlfragment";
	/**
	 * Every occurrence of these placeholders in a template is replaced.
	 */
	private static final String SHELL_NAME_PARAMETER = "${shell-name}";
	private static final String PLATFORM_VERSION_PARAMETER = "${platform-version}";
	

	static String getShellDescriptorFileContent(String shellName) throws IOException {
		return getFileContent(SHELL_DESCRIPTOR_FILE_PATH, shellName);
	}
	
	static String getShellInjectionHeadTopFileContent(String shellName) throws IOException {
		return getFileContent(SHELL_INJECTION_HEAD_TOP_FILE_PATH, shellName);
	}
	
	static String getShellInjectionHeadBottomFileContent(String shellName) throws IOException {
		return getFileContent(SHELL_INJECTION_HEAD_BOTTOM_FILE_PATH, shellName);
	}
	
	static String getShellInjectionBodyTopFileContent(String shellName) throws IOException {
		return getFileContent(SHELL_INJECTION_BODY_TOP_FILE_PATH, shellName);
	}
	
	static String getShellInjectionBodyBottomFileContent(String shellName) throws IOException {
		return getFileContent(SHELL_INJECTION_BODY_BOTTOM_FILE_PATH, shellName);
	}
	
	/**Returns file content.
	 * 
	 * @param templateFilePath is a path to the resource file.
	 * @param shellName is a name of a new shell to apply to a resource file content.
	 * @return file content after shell name and platform version parameters have been replaced with appropriate values.
	 * @throws IOException throws on I/O errors.
	 */
	private static String getFileContent(String templateFilePath, String shellName) throws IOException {
		// getResourceAsStream returns null when the resource is missing, which reaches
		// getContentAsString unchecked.
		InputStream templateFileInputStream = ShellTemplateFilesManager.class.getClassLoader().getResourceAsStream(templateFilePath);
		String templateFileContent = PluginUtils.getContentAsString(templateFileInputStream);
		return replaceTemplateParametersWithValues(templateFileContent, shellName);
	}

	private static String replaceTemplateParametersWithValues(String template, String shellName) {
		// The shell name is put in as given, so characters that are special in XML or HTML are not
		// escaped.
		String result = StringUtils.replace(template, SHELL_NAME_PARAMETER, shellName);
		// The platform version is read again on every call, so each generated file gets the
		// version current at that moment.
		result = StringUtils.replace(result, PLATFORM_VERSION_PARAMETER, EnvironmentManagerFactory.getPlatformSourcesVersion(false).toString());
		return result;
	}
}
