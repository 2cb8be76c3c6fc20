package com.ralsalor.builder.sourcemanager.exception;

/**
 * A project descriptor could not be upgraded.
 */
public class UpgradeException extends Exception {

	public UpgradeException(String message, Throwable cause) {
		super(message, cause);
	}
}
