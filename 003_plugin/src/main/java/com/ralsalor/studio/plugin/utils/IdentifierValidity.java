package com.ralsalor.studio.plugin.utils;

import java.text.MessageFormat;

/**
 * Carries the outcome of a name check as a message plus a success flag, built only through the
 * static factories. Each failure factory supplies a user-facing message, and success() carries an
 * empty one.
 */
public class IdentifierValidity {
	private final String message;
	private final boolean success;

	public static IdentifierValidity illegalCharacter(boolean first, char c) {
		// The first flag inserts "first" before the word character, so illegalCharacter(true, '$')
		// reads "The name contains an illegal first character. ($)".
		return new IdentifierValidity(MessageFormat.format("The name contains an illegal {0} character. ({1})",
				(first ? "first" : ""), c), false);
	}

	public static IdentifierValidity javascriptKeyword(String name) {
		return new IdentifierValidity("The name (" + name + ") is a JavaScript keyword.", false);
	}

	public static IdentifierValidity longIdentifier() {
		return new IdentifierValidity("The name is too long (longer than 255 characters).", false);
	}

	public static IdentifierValidity nonIdType() {
		return new IdentifierValidity("The name must contain only English letters, numbers and underscore (_), and not "
				+ "start with a number.", false);
	}

	public static IdentifierValidity success() {
		return new IdentifierValidity("", true);
	}

	private IdentifierValidity(String message, boolean success) {
		this.message = message;
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}
}
