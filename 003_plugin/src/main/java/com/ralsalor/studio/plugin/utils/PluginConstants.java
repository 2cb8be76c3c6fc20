package com.ralsalor.studio.plugin.utils;

public class PluginConstants {

	/**
	 * Folder name used for shared resources.
	 */
	public static final String SHARED_FOLDER = "shared";

	/**
	 * A letter or underscore first, then letters, digits and underscores.
	 */
	public static final String ID_TYPE_REGEX = "[a-zA-Z_]+[a-zA-Z0-9_]*";

}
