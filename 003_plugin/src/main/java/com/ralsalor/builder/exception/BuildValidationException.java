package com.ralsalor.builder.exception;

/**
 * The application cannot be built as it is.
 */
public class BuildValidationException extends Exception {

	public enum BuildValidationError {
		ERRORS_IN_ECLIPSE_EXIST, MISSING_APP_FOLDER
	}

	public BuildValidationException(BuildValidationError error, String message) {
		super(message);
	}
}
