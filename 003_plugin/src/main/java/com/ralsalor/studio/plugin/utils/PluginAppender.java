/*
 * Routes log4j events to the plugin console writer, picking a colored stream by level; the writer
 * is fetched once into a static field shared by every instance, and events arriving after close
 * are dropped with an internal log4j warning.
 */
package com.ralsalor.studio.plugin.utils;

import com.ralsalor.common.log4j.SuccessLevel;

import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class PluginAppender extends WriterAppender {

	private static RalsalorConsoleWriter ralsalorConsoleWriter = EclipseUtils.getRalsalorConsoleWriter();
	
	@Override
	public void append(LoggingEvent event) {
		if (closed) {
			LogLog.warn("Not allowed to write to a closed appender.");
			return;
		}
		String message = event.getRenderedMessage();
		Level level = event.getLevel();
		// Levels are compared by identity, so anything other than ERROR, WARN or SUCCESS, such as
		// DEBUG or FATAL, is shown as info.
		if (level == Level.ERROR) {
			ralsalorConsoleWriter.error(message);
		} else if (level == Level.WARN) {
			ralsalorConsoleWriter.warn(message);
		} else if (level == SuccessLevel.SUCCESS) {
			ralsalorConsoleWriter.success(message);
		} else {
			ralsalorConsoleWriter.info(message);
		}
	}
	
	public synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		EclipseUtils.getRalsalorConsoleWriter().close();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Any PluginAppender counts as equal to any other.
		if (obj instanceof PluginAppender) {
			return true;
		}
		return super.equals(obj);
	}	
}
