package com.ralsalor.common.status;

/**
 * The result of a server operation: a severity, a code (e.g. "connection.failure"), a message
 * and child statuses.
 */
public class Status {

	public enum Severity {
		OK, INFO, WARNING, ERROR
	}

	private final Severity severity;
	private final String code;
	private final String message;
	private final Status[] children;

	public Status(Severity severity, String code, String message, Status... children) {
		this.severity = severity;
		this.code = code;
		this.message = message;
		this.children = children == null ? new Status[0] : children;
	}

	public boolean isError() {
		return severity == Severity.ERROR;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** @return the child statuses, never null */
	public Status[] getChildren() {
		return children;
	}
}
