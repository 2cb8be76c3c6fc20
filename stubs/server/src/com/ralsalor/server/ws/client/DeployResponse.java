// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.ws.client;

import java.util.List;

/**
 * The outcome of a deploy: success, and the server's messages; a failure holds a SEVERE one.
 */
public class DeployResponse {

	private final boolean success;
	private final List<LeveledMessage> messages;

	public DeployResponse(boolean success, List<LeveledMessage> messages) {
		this.success = success;
		this.messages = messages;
	}

	public boolean isSuccess() {
		return success;
	}

	public Iterable<LeveledMessage> getMessages() {
		return messages;
	}
}
