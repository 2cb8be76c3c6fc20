/*
 * Checked exception for a failed build step, optionally keeping the underlying cause for callers.
 */
package com.ralsalor.builder.exception;

/**
 * A build step failed.
 */
public class RalsalorBuildException extends Exception {

	public RalsalorBuildException(String message) {
		super(message);
	}

	public RalsalorBuildException(String message, Throwable cause) {
		super(message, cause);
	}
}
