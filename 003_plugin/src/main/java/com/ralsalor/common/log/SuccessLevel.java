package com.ralsalor.common.log;

import java.util.logging.Level;

/**
 * The SUCCESS logging level, between INFO and WARNING.
 */
public class SuccessLevel extends Level {

	private static final long serialVersionUID = 1L;

	public static final Level SUCCESS = new SuccessLevel("SUCCESS", 850);

	protected SuccessLevel(String name, int value) {
		super(name, value);
	}
}
