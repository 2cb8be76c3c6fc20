package com.ralsalor.builder.util;

/**
 * A call to the IPAS deployer failed.
 */
public class IPASException extends Exception {

	public IPASException(String message) {
		super(message);
	}

	public IPASException(String message, Throwable cause) {
		super(message, cause);
	}
}
