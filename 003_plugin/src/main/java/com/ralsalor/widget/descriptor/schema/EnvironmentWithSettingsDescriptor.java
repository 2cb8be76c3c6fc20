package com.ralsalor.widget.descriptor.schema;

/**
 * A skinnable environment section that also carries the Ralsalor settings element.
 */
public class EnvironmentWithSettingsDescriptor extends EnvironmentWithSkinDescriptor {

	protected RalsalorSettingsElement ralsalorSettings;

	public void setRalsalorSettings(RalsalorSettingsElement ralsalorSettings) {
		this.ralsalorSettings = ralsalorSettings;
	}
}
