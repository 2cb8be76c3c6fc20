package com.ralsalor.integration.schema;

/**
 * A procedure implemented by the function of the same name in the adapter's -impl.js file.
 */
public class JavaScriptProcedure extends AbstractProcedure {

	protected String name;
	protected String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
