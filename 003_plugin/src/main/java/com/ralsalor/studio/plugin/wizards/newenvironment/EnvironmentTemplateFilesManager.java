/*
 * Reads a template resource through this class's class loader as text and hands it, with a token
 * map, to FileTemplate.replaceTokens. The three-argument overload first fills that map with the
 * application and environment name placeholders.
 */
package com.ralsalor.studio.plugin.wizards.newenvironment;

import com.ralsalor.common.util.FileTemplate;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EnvironmentTemplateFilesManager {
	/**
	 * Used only as token map keys by the three-argument overload, each paired with the caller's
	 * value.
	 */
	private static final String APPLICATION_NAME_PARAMETER = "${application-name}";
	private static final String ENVIRONMENT_NAME_PARAMETER = "${environment-name}";

	public static String getOptimizationFileContent(String filePath, String applicationName, String environmentName) throws IOException {
		Map<String, String> tokens = new HashMap<>();
		tokens.put(APPLICATION_NAME_PARAMETER, applicationName);
		tokens.put(ENVIRONMENT_NAME_PARAMETER, environmentName);
		return getOptimizationFileContent(filePath, tokens);
	}

	public static String getOptimizationFileContent(String filePath, Map<String, String> tokens) throws IOException {
		return getFileContent(filePath, tokens);
	}

	private static String getFileContent(String templateFilePath, Map<String, String> tokens) throws IOException {
		// The path is resolved by the class loader, so it names a classpath resource rather than a
		// file on disk; getResourceAsStream yields null when nothing matches.
		InputStream templateFileInputStream = EnvironmentTemplateFilesManager.class.getClassLoader().getResourceAsStream(templateFilePath);

		// no readable resource at this path, return null so it will not be copied
		if (templateFileInputStream == null) {
			return null;
		}
		// The whole template is read into one string before replacement, and the token map is
		// passed through unchanged.
		return FileTemplate.replaceTokens(tokens, PluginUtils.getContentAsString(templateFileInputStream));
	}

}
