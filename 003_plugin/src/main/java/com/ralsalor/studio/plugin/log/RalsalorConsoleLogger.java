/*
 * Sends log messages to one Eclipse message console named "Ralsalor Console", through a single
 * RalsalorConsoleWriter held statically and shared by every instance. Loading the class finds or
 * creates that console, shows it and builds the writer. The message-only level methods each
 * forward to the writer method of the same name, and the static flush and close act on that shared
 * writer.
 */
package com.ralsalor.studio.plugin.log;

import com.ralsalor.common.log.RalsalorLogger;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * A console logger to display log messages to Eclipse's console view.
 *
 */
@SuppressWarnings({"rawtypes", "unused"})
public class RalsalorConsoleLogger extends RalsalorLogger {

	// Built during static initialization, so the console plugin must be available when this class
	// first loads.
	private static RalsalorConsoleWriter ralsalorConsoleWriter = new RalsalorConsoleWriter(getOrCreateRalsalorConsole());

	public RalsalorConsoleLogger(Class loggingClass,
		MessagesBundles messageBundle) {
		super(loggingClass, messageBundle);
	}

	public void error(Throwable e, String sourceMethod, String messageId,
			Object... param) {
		
	}

	public void error(String sourceMethod, String messageId, Object... param) {
		
	}

	public void warn(Throwable e, String sourceMethod, String messageId,
			Object... param) {
		
	}

	public void warn(String sourceMethod, String messageId, Object... param) {
		
	}

	public void info(String sourceMethod, String messageId, Object... param) {
		
	}

	public void success(String sourceMethod, String messageId, Object... param) {
		
	}

	public void error(String message) {
		error(message, null);
	}

	// Calls e.getLocalizedMessage() directly, so e must not be null.
	public void error(Throwable e) {
		error(e.getLocalizedMessage(), e);
	}

	// Passes false, so the console shows only the message and not the stack frames.
	public void error(String message, Throwable e) {
		error(message, e, false);
	}

	/**
	 * 
	 * @param message error log message
	 * @param e error's $Exception
	 * @param fromServer true if the error was not reported in the current Studio instance, false otherwise
	 */
	public void error(String message, Throwable e, boolean fromServer) {
		// The writer receives the flag as its printStackTrace argument, so true appends each stack
		// frame of e to the console text.
		ralsalorConsoleWriter.error(message, e, fromServer);
	}

	public void warn(String message) {
		ralsalorConsoleWriter.warn(message);
	}

	public void info(String message) {
		ralsalorConsoleWriter.info(message);
	}

	public void fine(String message) {
		ralsalorConsoleWriter.fine(message);
	}

	public void finer(String message) {
		ralsalorConsoleWriter.finer(message);
	}

	public void finest(String message) {
		ralsalorConsoleWriter.finest(message);
	}

	public void success(String message) {
		ralsalorConsoleWriter.success(message);
	}
	
	public static RalsalorConsoleWriter getRalsalorConsoleWriter(){
		return ralsalorConsoleWriter;
	}

	/*
	 * Private methods
	 */
	private static MessageConsole getOrCreateRalsalorConsole(){
		IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		MessageConsole ralsalorConsole = findRalsalorConsole(consoleManager);
		// A console is created only when none with this name is registered, so repeated calls
		// reuse one console.
		if (ralsalorConsole == null){
			ralsalorConsole = new MessageConsole( "Ralsalor Console", null);
			consoleManager.addConsoles( new IConsole[] { ralsalorConsole });
		}
		// Runs on every call, whether the console was found or just created.
		consoleManager.showConsoleView(ralsalorConsole);
		return ralsalorConsole;
	}

	private static MessageConsole findRalsalorConsole( IConsoleManager consoleManager ) {
		MessageConsole ralsalorConsole = null;
		for( IConsole console : consoleManager.getConsoles() ) {
			// The first console with this name is taken, and the cast assumes it is a
			// MessageConsole; a console of any other type with that name would throw
			// ClassCastException.
			if( console.getName().equals( "Ralsalor Console" ) ) {
				ralsalorConsole = (MessageConsole)console;
				break;
			} 
		}
		return ralsalorConsole;
	}
	
	public static void flush() {
		ralsalorConsoleWriter.flush();
	}
	
	// Static, so it acts on the writer shared by every logger; the writer's close leaves its
	// streams open.
	public static void close() {
		ralsalorConsoleWriter.close();
	}
	
	public void bringToFront(){
		ralsalorConsoleWriter.bringToFront();		
	}
}
