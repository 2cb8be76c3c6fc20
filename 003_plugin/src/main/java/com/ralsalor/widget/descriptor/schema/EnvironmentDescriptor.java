package com.ralsalor.widget.descriptor.schema;

/**
 * An environment section of the application descriptor.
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
