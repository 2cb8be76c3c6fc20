/*
 * A procedure parameter; JAXB fills name and description straight from child elements.
 */
package com.ralsalor.integration.schema;

public class ParameterType {

	protected String name;
	protected String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
