// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.ws.client;

import java.util.logging.Level;

/**
 * A message of the server with its level (SEVERE, WARNING or INFO).
 */
public class LeveledMessage {

	private final Level level;
	private final String message;

	public LeveledMessage(Level level, String message) {
		this.level = level;
		this.message = message;
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}
}
