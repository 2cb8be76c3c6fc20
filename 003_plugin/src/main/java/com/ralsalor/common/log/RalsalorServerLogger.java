package com.ralsalor.common.log;

/**
 * The logger of the server bundles; it logs the text of a message id at INFO, WARNING or SEVERE.
 */
@SuppressWarnings("rawtypes")
public class RalsalorServerLogger extends RalsalorLogger {

	public RalsalorServerLogger(Class loggingClass, MessagesBundles messagesBundle) {
		super(loggingClass, messagesBundle);
	}
}
