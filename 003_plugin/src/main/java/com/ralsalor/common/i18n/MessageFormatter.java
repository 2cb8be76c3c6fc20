package com.ralsalor.common.i18n;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats the text of a message id, taken from a properties bundle, with MessageFormat.
 */
public class MessageFormatter {

	/** The loader of the bundles; when null, the loader of this class. */
	public static ClassLoader studioClassLoader;

	/**
	 * @return the bundle text of the id filled with the parameters, or the id and the parameters
	 *         when the bundle has no such id
	 */
	public static String format(String bundleBaseName, String messageId, Object... params) {
		ClassLoader loader = studioClassLoader != null ? studioClassLoader : MessageFormatter.class.getClassLoader();
		try {
			String pattern = ResourceBundle.getBundle(bundleBaseName, Locale.getDefault(), loader).getString(messageId);
			return MessageFormat.format(pattern, params);
		} catch (MissingResourceException e) {
			return params == null || params.length == 0 ? messageId : messageId + " " + Arrays.asList(params);
		}
	}
}
