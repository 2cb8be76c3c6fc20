package com.ralsalor.builder.environment;

/**
 * iOS naming rules.
 */
public class IOSBuilder {

	/**
	 * @return the name without the characters a bundle id segment or an Xcode project name cannot hold, e.g. "my_App$1"
	 *         gives "myApp1"
	 */
	public static String createValidXcodeBundleId(String name) {
		return name.replaceAll("[^A-Za-z0-9-]", "");
	}
}
