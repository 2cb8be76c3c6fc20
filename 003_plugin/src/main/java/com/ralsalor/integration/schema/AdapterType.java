/*
 * Holds an adapter's name, connectivity and JavaScript procedures; with no setters, only
 * subclasses or same-package code assign these fields.
 */
package com.ralsalor.integration.schema;

import java.util.ArrayList;
import java.util.List;

public class AdapterType {

	protected String name;
	protected Connectivity connectivity;
	protected List<JavaScriptProcedure> procedure = new ArrayList<JavaScriptProcedure>();

	public String getName() {
		return name;
	}

	public Connectivity getConnectivity() {
		return connectivity;
	}

	/**
	 * Returns the live list rather than a copy, so callers' edits change this adapter; it starts
	 * empty, not null.
	 */
	public List<JavaScriptProcedure> getProcedure() {
		return procedure;
	}
}
