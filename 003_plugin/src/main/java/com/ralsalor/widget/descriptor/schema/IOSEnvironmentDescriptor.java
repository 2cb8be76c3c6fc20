package com.ralsalor.widget.descriptor.schema;

/**
 * The iPhone and iPad sections: a bundle id and the security settings.
 */
public class IOSEnvironmentDescriptor extends EnvironmentWithSettingsDescriptor {

	protected String bundleId;
	protected SecurityBase security;

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public void setSecurity(SecurityBase security) {
		this.security = security;
	}
}
