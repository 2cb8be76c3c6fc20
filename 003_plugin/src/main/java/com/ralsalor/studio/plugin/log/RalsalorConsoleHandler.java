package com.ralsalor.studio.plugin.log;

import com.ralsalor.common.log.SuccessLevel;
import com.ralsalor.common.log.RalsalorLogger;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A Java logger handler that sends the logs to Eclipse's console (eclipse console)
 *
 */
public class RalsalorConsoleHandler extends Handler {
	
	/**
	 * All handler instances share one logger, and every write ends in the single writer held
	 * statically by RalsalorConsoleLogger.
	 */
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RalsalorConsoleHandler.class, RalsalorLogger.MessagesBundles.PLUGIN);

	@Override
	public void publish(LogRecord record) {
	    // Records below the handler's level or rejected by its filter are dropped here, before any
	    // console write.
	    if(!isLoggable(record)){
	        return;
	    }
		String message = record.getMessage();

		Level level = record.getLevel();
		// Levels are compared by identity, so only the standard constants and SuccessLevel.SUCCESS
		// are routed; CONFIG, ALL and custom levels fall through to info.
		if(level == Level.SEVERE) {
			// we are logging errors that were not yet distincted as logged by the local eclipse or the server
			logger.error(message, record.getThrown(), true);
		} else if (level == Level.WARNING){
			logger.warn(message);
		} else if (level == Level.FINE){
			logger.fine(message);
		} else if (level == Level.FINER){
			logger.finer(message);
		} else if (level == Level.FINEST){
			logger.finest(message);
		} else if (level == SuccessLevel.SUCCESS){
			logger.success(message);
		} else { //all other levels are for now grouped as info
			logger.info(message);
		}
	}

	@Override
	public synchronized void close() {
		RalsalorConsoleLogger.close();		
	}

	@Override
	public void flush() {
		RalsalorConsoleLogger.flush();
	}
	
	  @Override
	  public boolean equals(final Object obj) {
		  // Any object whose toString() is "RalsalorConsoleHandler" counts as equal, so a handler
		  // list sees such an object as this handler; hashCode is not overridden to match.
		  if(obj != null && obj.toString().equals("RalsalorConsoleHandler")){
			  return true;
		  }
		  return super.equals(obj);
	  }
	
}
