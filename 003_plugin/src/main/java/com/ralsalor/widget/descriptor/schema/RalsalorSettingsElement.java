/*
 * Holds one include flag, which is written only through its setter and is false by default.
 */
package com.ralsalor.widget.descriptor.schema;

public class RalsalorSettingsElement {

	protected boolean include;

	public void setInclude(boolean include) {
		this.include = include;
	}
}
