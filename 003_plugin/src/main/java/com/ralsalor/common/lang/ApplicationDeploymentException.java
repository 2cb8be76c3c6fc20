package com.ralsalor.common.lang;

/**
 * Thrown when an application could not be deployed to the server.
 */
public class ApplicationDeploymentException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationDeploymentException(String message) {
		super(message);
	}
}
