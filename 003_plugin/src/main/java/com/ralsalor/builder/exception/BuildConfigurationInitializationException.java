package com.ralsalor.builder.exception;

/**
 * The build configuration could not be read from the folder to build.
 */
public class BuildConfigurationInitializationException extends Exception {

	public BuildConfigurationInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
