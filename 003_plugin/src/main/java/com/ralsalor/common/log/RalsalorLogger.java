/*
 * Turns a message id into text and writes it to the java.util.logging logger named after the
 * logging class. The public error, warn, info and success methods only pick a Level and an
 * optional throwable and hand over to log. log tests isLoggable first, so a filtered record costs
 * no bundle lookup or formatting. The text comes from MessageFormatter with the base name of the
 * MessagesBundles value given to the constructor. logp records the class name and the
 * caller-supplied method name rather than inferring them.
 */
package com.ralsalor.common.log;

import com.ralsalor.common.i18n.MessageFormatter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs messages given by id: the text of the id is taken from the logger's message bundle,
 * formatted with the parameters and written to the java.util.logging logger of the class.
 */
@SuppressWarnings("rawtypes")
public abstract class RalsalorLogger {

	/** The message bundles, by base name (loaded through MessageFormatter). */
	public enum MessagesBundles {
		PLUGIN("conf.log.plugin"), BUILD_TOOLS_SERVER_BUNDLE("conf.log.server");

		private final String baseName;

		private MessagesBundles(String baseName) {
			this.baseName = baseName;
		}

		public String getBaseName() {
			return baseName;
		}
	}

	private final String className;
	private final Logger logger;
	private final MessagesBundles messagesBundle;

	public RalsalorLogger(Class loggingClass, MessagesBundles messagesBundle) {
		this.className = loggingClass.getName();
		this.logger = Logger.getLogger(className);
		this.messagesBundle = messagesBundle;
	}

	public void error(String sourceMethod, String messageId, Object... params) {
		log(Level.SEVERE, null, sourceMethod, messageId, params);
	}

	public void error(Throwable e, String sourceMethod, String messageId, Object... params) {
		log(Level.SEVERE, e, sourceMethod, messageId, params);
	}

	public void warn(String sourceMethod, String messageId, Object... params) {
		log(Level.WARNING, null, sourceMethod, messageId, params);
	}

	public void warn(Throwable e, String sourceMethod, String messageId, Object... params) {
		log(Level.WARNING, e, sourceMethod, messageId, params);
	}

	public void info(String sourceMethod, String messageId, Object... params) {
		log(Level.INFO, null, sourceMethod, messageId, params);
	}

	/**
	 * SUCCESS has value 850, between INFO (800) and WARNING (900), so a logger set to WARNING
	 * drops it.
	 */
	public void success(String sourceMethod, String messageId, Object... params) {
		log(SuccessLevel.SUCCESS, null, sourceMethod, messageId, params);
	}

	private void log(Level level, Throwable e, String sourceMethod, String messageId, Object[] params) {
		if (logger.isLoggable(level)) {
			logger.logp(level, className, sourceMethod, MessageFormatter.format(messagesBundle.getBaseName(), messageId, params), e);
		}
	}
}
