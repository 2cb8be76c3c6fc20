/*
 * Writes timestamped messages to an Eclipse message console through four streams, each given its
 * own color when the writer is built. Colors are set synchronously on the display thread, while
 * writes are queued asynchronously, so a caller on any thread returns at once and the text appears
 * when the UI thread runs the task. The four level methods all go through one write helper, and
 * print maps a log4j level onto them.
 */
package com.ralsalor.studio.plugin.utils;

import com.ralsalor.common.log4j.SuccessLevel;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Level;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class RalsalorConsoleWriter implements Closeable {

	private final MessageConsoleStream errorStream;
	private final MessageConsoleStream infoStream;
	private final MessageConsoleStream warningStream;
	private final MessageConsoleStream successStream;
	private final MessageConsole console;
	
	/**
	 * Each stream already has its color when the constructor returns, because syncExec blocks
	 * until the UI thread has run the task.
	 */
	protected RalsalorConsoleWriter(final MessageConsole console) {
		this.console = console;
		
		errorStream = console.newMessageStream();
		syncSetStreamColor(errorStream, 255, 0, 0);
		
		warningStream = console.newMessageStream();
		syncSetStreamColor(warningStream, 255, 69, 0);
		
		infoStream = console.newMessageStream();
		syncSetStreamColor(infoStream, 0, 0, 0);
		
		successStream = console.newMessageStream();
		syncSetStreamColor(successStream, 0, 100, 0);
	}
	
	public void error(String message) {
		asyncWriteToStream(errorStream, message);
	}
	
	public void warn(String message) {
		asyncWriteToStream(warningStream, message);
	}
	
	public void info(String message) {
		asyncWriteToStream(infoStream, message);
	}
	
	public void success(String message) {
		asyncWriteToStream(successStream, message);
	}
	
	/**
	 * Unlike the appender, which falls back to info, this throws for any level other than these
	 * four, such as DEBUG.
	 */
	public void print(Level level, String message) {
		if (level == Level.ERROR) {
			error(message);
		} else if (level == Level.WARN) {
			warn(message);
		} else if (level == Level.INFO) {
			info(message);
		} else if (level == SuccessLevel.SUCCESS) { 
			success(message);
		} else {
			throw new RuntimeException("Unsupported Level: " + level.toString());
		}
	}
	
	@Override
	public void close() {
	}
	
	private void syncSetStreamColor(final MessageConsoleStream stream,
			final int r, final int g, final int b) {
		final Display current = Display.getDefault();
		current.syncExec(new Runnable() {
			@Override
			public void run() {
				stream.setColor(new Color(current, r, g, b));
			}
		});
	}
	
	private void asyncWriteToStream(final MessageConsoleStream stream, final String message) {
		// The timestamp is taken on the calling thread, so it shows when the message was logged
		// rather than when the UI thread printed it.
		final String timestampedMessage = "[" + DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "] " + message;
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				try {
					// Holding the writer's lock makes println and its flush one step with respect
					// to other code that locks this writer.
					synchronized (RalsalorConsoleWriter.this){
						stream.println(timestampedMessage);
						stream.flush();
					}
				} catch (IOException e) {
					Logger.warn("Attempted writing message to console stream after it was closed: " + message);
				}
			}
		});
	}
	
	public void bringToFront() {
		console.activate();
	}
}
