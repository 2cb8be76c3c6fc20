/*
 * Holds the connectionPolicy element, unmarshalled into the subclass its xsi:type names.
 */
package com.ralsalor.integration.schema;

public class Connectivity {

	protected BackendConnectionPolicy connectionPolicy;

	public BackendConnectionPolicy getConnectionPolicy() {
		return connectionPolicy;
	}
}
