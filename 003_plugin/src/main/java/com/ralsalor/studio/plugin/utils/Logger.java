package com.ralsalor.studio.plugin.utils;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class Logger {

	private static ILog log;

	public static void log(String message) {
		getLog().log(new Status(IStatus.INFO, "com.ralsalor.studio.plugin", message, null));
	}

	public static void warn(String message) {
		getLog().log(new Status(IStatus.WARNING, "com.ralsalor.studio.plugin", message, null));
	}

	/**
	 * Lazily created and unsynchronized; concurrent first calls may each look up the log, which
	 * yields the same result.
	 */
	private static ILog getLog() {
		if (log == null) {
			log = Platform.getLog(Platform.getBundle("com.ralsalor.studio.plugin"));
		}
		return log;
	}

	/**
	 * Logs the specified message and exception.
	 * 
	 */
	public static void error(String message, Throwable e) {
		Status status;
		if (e == null) {
			status = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", message);
		} else {
			String exceptionMessage = e.getLocalizedMessage();
			if (exceptionMessage == null) {
				// since the status message must be non-null, we'll put the
				// exception class name in case the exception's message was null
				exceptionMessage = e.getClass().getName();
			}
			// Example: message "Save failed" with exception text "denied" logs "Save failed;
			// denied".
			if (message != null) {
				exceptionMessage = message + "; " + exceptionMessage;
			}
			status = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", exceptionMessage, e);
		}
		getLog().log(status);
	}
}
