package com.ralsalor.studio.plugin.log;

import com.ralsalor.common.log.SuccessLevel;
import com.ralsalor.studio.plugin.utils.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class RalsalorConsoleWriter implements Closeable {

	/**
	 * Each message goes to two streams: the gray prefix stream for the date and id column, then a
	 * colored stream for the text.
	 */
	private final MessageConsoleStream errorStream;
	private final MessageConsoleStream infoStream;
	private final MessageConsoleStream warningStream;
	private final MessageConsoleStream successStream;
	private final MessageConsoleStream prefixStream;
	private final MessageConsoleStream debugStream;
	private final MessageConsole console;
	
	//matches string starting with "FWL"+[A-Z]{2}+num[4]+[ISEW]+":"
	private static final Pattern prefixPattern = Pattern.compile("^FWL[A-Z]{2}[0-9]{4}[ISEW]:"); //$NON-NLS-1$
	
	// width of the message id column, used as an offset for the rest of the lines in the stack trace
	private static final int prefixLength = 12; 

	protected RalsalorConsoleWriter(final MessageConsole console){
		this.console = console;
		
		this.errorStream = console.newMessageStream();
		// Colors are set later on the UI thread, so messages written right after construction may
		// appear in the default color.
		syncSetStreamColor(this.errorStream, 255,0,0);
		
		this.warningStream = console.newMessageStream();
		syncSetStreamColor(this.warningStream, 255,69,0);
		
		this.infoStream = console.newMessageStream();
		syncSetStreamColor(this.infoStream, 0,0,0);

		this.successStream = console.newMessageStream();
		syncSetStreamColor(this.successStream, 0,100,0);

		this.prefixStream = console.newMessageStream();
		syncSetStreamColor(this.prefixStream, 102,102,102);

		this.debugStream = console.newMessageStream();
		syncSetStreamColor(this.debugStream, 0,0,0);
	}
	
	public void error(String message, Throwable e, boolean printStackTrace){

		String consoleMessage;
		// With no message, the exception's localized message is used, or "" when there is neither.
		if (message == null)
			consoleMessage = e == null || e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage();
		else
			consoleMessage = message;
		
		if ( e != null && printStackTrace ){
			for (StackTraceElement element : e.getStackTrace()) {
				// Each stack frame is indented by the id column (12) plus the 19-character date
				// pattern plus 3 for "[", "]" and a space, 34 spaces in all, so frames line up
				// under the message text.
				consoleMessage = consoleMessage + "\n" + StringUtils.repeat(" ", prefixLength + "yyyy-MM-dd HH:mm:ss".length() + 3) + element.toString(); //+3 to match the starting brackets of the dateTime string: [, space and ]
			}
		}
		
		asyncWriteToStream(errorStream, consoleMessage);
		
		//We are going to log again, this time to local Eclipse error log
		//The difference is that we do not print the full stacktrace. 
		//Otherwise the statcktrace info would be duplicated in the Eclipse error log.
		Logger.error(message, e);
	}


	public void warn(String message){
		asyncWriteToStream(warningStream, message);
	}

	public void info(String message){
		asyncWriteToStream(infoStream, message);
	}


	public void fine(String message){
		asyncWriteToStream(debugStream, message);		
	}

	public void finer(String message){
		asyncWriteToStream(debugStream, message);
	}

	public void finest(String message){
		asyncWriteToStream(debugStream, message);
	}

	public void success(String message){
		asyncWriteToStream(successStream, message);
	}

	/**
	 * Unlike the logger, this method rejects any level it does not know, and FINE is written the
	 * same way as FINER.
	 */
	public void print(Level level, String message){

		if (level == Level.SEVERE){
			error(message, null,false);
		} else if (level == Level.WARNING){
			warn(message);
		} else if (level == Level.INFO){
			info(message);
		} else if (level == Level.FINE){
			finer(message);
		} else if (level == Level.FINER){
			finer(message);
		} else if (level == Level.FINEST){
			finest(message);
		} else if (level == SuccessLevel.SUCCESS){
			success(message);
		} else{
			// A null level throws NullPointerException here, when toString() is called.
			throw new RuntimeException("Unsupported Level: " + level.toString());
		}
	}

	private void syncSetStreamColor(final MessageConsoleStream stream, final int r, final int g, final int b){
		Display current = Display.getDefault();
		current.asyncExec(new Runnable() {
			public void run() {
				// A new Color is created for each stream and none is ever disposed.
				stream.setColor(new Color(current, r, g, b));
			}
		});

	}

	private void asyncWriteToStream(final MessageConsoleStream stream, final String message) {

		String dateTimeMessage = "[" + DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "] ";
		final String prefixMessage;
		final String suffixMessage;
		
		// For "FWLAB1234E: text", end() is 11, so the prefix keeps "FWLAB1234" and the suffix
		// begins with "E:"; both the pattern and the 12-space padding depend on this 9-plus-2
		// layout. A null message throws here.
		Matcher matcher = prefixPattern.matcher(message);
		if (matcher.find()) {
			prefixMessage = dateTimeMessage+ message.substring(0,matcher.end()-2);
			suffixMessage = message.substring(matcher.end()-2);
		} else {
			prefixMessage = dateTimeMessage + StringUtils.repeat(" ", prefixLength);
			suffixMessage = message;
		}
		
		// Writes run later on the UI thread; the timestamp is taken at the time of the call, not
		// the time of the write.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					// The lock keeps each prefix and its text together when writes come from
					// different threads.
					synchronized (RalsalorConsoleWriter.this) {
						prefixStream.print(prefixMessage);
						prefixStream.flush();
						stream.println(suffixMessage);
						stream.flush();
					}
				} catch (IOException ex) {
					//We are expecting the anomalous state only when Eclipse is being shutdown, so we can safely ignore it.
					System.out.println("Attempted writing message to console stream after it was closed: " + message); //$NON-NLS-1$
				}
			}
		});
	}

	private void flushStream(MessageConsoleStream stream){
		try {
			// Uses the same lock as the writes, so a flush never falls between a prefix and its
			// text. The prefix stream itself is not flushed here.
			synchronized (this) {
				stream.flush();				
			}
		} catch (IOException e) {
			//We are expecting the anomalous state only when Eclipse is being shutdown, so we can safely ignore it.
			System.out.println("Attempted flush of closed console stream."); //$NON-NLS-1$
		}
	}

	public void flush() {
		flushStream(errorStream);
		flushStream(warningStream);
		flushStream(infoStream);
		flushStream(successStream);
		flushStream(debugStream);
	}

	/**
	 * The streams belong to the shared console, so nothing is closed here.
	 */
	public void close() {
		//Does nothing... no stream has to be closed
	}
	
	public void bringToFront(){		
		console.activate();	
	}

}
