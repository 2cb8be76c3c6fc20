package com.ralsalor.studio.plugin.resourcehandlers.adapters;

/**
 * The outcome of an adapter validation; the error message becomes the marker text on the adapter
 * xml.
 */
public class AdapterValidationResult {

	private final boolean valid;
	private final String errorMessage;

	public AdapterValidationResult(boolean valid, String errorMessage) {
		this.valid = valid;
		this.errorMessage = errorMessage;
	}

	public boolean isValid() {
		return valid;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
