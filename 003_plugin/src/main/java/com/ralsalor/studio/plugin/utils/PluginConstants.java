package com.ralsalor.studio.plugin.utils;

public class PluginConstants {

	/**
	 * Folder name used for shared resources.
	 */
	public static final String SHARED_FOLDER = "shared";

	/**
	 * The commas sit inside the character classes, so a comma is also accepted as a valid
	 * character.
	 */
	public static final String ID_TYPE_REGEX = "[a-z,A-Z,_]+[a-z,A-Z,0-9,_]*";

}
