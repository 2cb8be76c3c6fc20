package com.ralsalor.common.util;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Fills template text.
 */
public class FileTemplate {

	/** @return the text with every occurrence of each key (e.g. "${application-name}") replaced by its value */
	public static String replaceTokens(Map<String, String> tokens, String text) {
		for (Map.Entry<String, String> token : tokens.entrySet()) {
			text = StringUtils.replace(text, token.getKey(), token.getValue());
		}
		return text;
	}
}
