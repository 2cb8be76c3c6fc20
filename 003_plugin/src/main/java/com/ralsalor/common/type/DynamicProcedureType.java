package com.ralsalor.common.type;

/**
 * The kinds of back-end procedure that can be invoked without a procedure of the adapter. The
 * ordinal is stored in launch configurations, so the order must not change. The procedure is
 * served at /dev/invoke + testServletPath.
 */
public enum DynamicProcedureType {

	SQL_STATEMENT("/sqlStatement"),
	SQL_STORED_PROCEDURE("/sqlStoredProcedure"),
	HTTP("/http"),
	CAST_IRON("/castiron");

	public final String testServletPath;

	private DynamicProcedureType(String testServletPath) {
		this.testServletPath = testServletPath;
	}

	/** @return the type of this ordinal, or null when out of range */
	public static DynamicProcedureType fromOrdinal(int ordinal) {
		DynamicProcedureType[] types = values();
		return ordinal >= 0 && ordinal < types.length ? types[ordinal] : null;
	}
}
