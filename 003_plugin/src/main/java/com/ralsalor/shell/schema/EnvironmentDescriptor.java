package com.ralsalor.shell.schema;

/**
 * An environment section of the shell descriptor.
 */
public class EnvironmentDescriptor {

	protected String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
