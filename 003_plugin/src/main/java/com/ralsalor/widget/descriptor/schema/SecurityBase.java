/*
 * Holds a mobile section's two web-resource settings, each in its own child element with an
 * enabled flag. Setters exist but no getters, so JAXB reads and writes the fields directly.
 */
package com.ralsalor.widget.descriptor.schema;

/**
 * Web resource encryption and checksum settings of a mobile environment.
 */
public class SecurityBase {

	protected EncryptWebResources encryptWebResources;
	protected TestWebResourcesChecksum testWebResourcesChecksum;

	public void setEncryptWebResources(EncryptWebResources encryptWebResources) {
		this.encryptWebResources = encryptWebResources;
	}

	public void setTestWebResourcesChecksum(TestWebResourcesChecksum testWebResourcesChecksum) {
		this.testWebResourcesChecksum = testWebResourcesChecksum;
	}

	public static class EncryptWebResources {

		/**
		 * As a primitive, enabled is false unless something sets it.
		 */
		protected boolean enabled;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	public static class TestWebResourcesChecksum {

		protected boolean enabled;
		/**
		 * Kept as one unparsed string; nothing here splits it into separate extensions.
		 */
		protected String ignoreFileExtensions;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setIgnoreFileExtensions(String ignoreFileExtensions) {
			this.ignoreFileExtensions = ignoreFileExtensions;
		}
	}
}
