package com.ralsalor.core.logging.windows;

import java.io.IOException;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Writes log records of level WARNING and above to the Windows Application event log, through the
 * eventcreate command. Only for Windows.
 */
public class WindowsEventViewerHandler extends Handler {

	private static final String SOURCE = "Ralsalor";

	public WindowsEventViewerHandler() {
		setLevel(Level.WARNING);
		setFormatter(new SimpleFormatter());
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		String type = record.getLevel().intValue() >= Level.SEVERE.intValue() ? "ERROR" : "WARNING";
		// Kept well under the command line limit; double quotes would break the argument quoting.
		String text = getFormatter().format(record).trim().replace('"', '\'');
		if (text.length() > 1024) {
			text = text.substring(0, 1024);
		}
		try {
			new ProcessBuilder("eventcreate", "/L", "APPLICATION", "/T", type, "/SO", SOURCE, "/ID", "1", "/D", text)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.WRITE_FAILURE);
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
