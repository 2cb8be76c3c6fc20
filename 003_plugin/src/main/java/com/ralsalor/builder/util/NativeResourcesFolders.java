package com.ralsalor.builder.util;

import com.ralsalor.common.type.Environment;

import java.io.File;

/**
 * An environment's nativeResources folder: the build copies its content over the environment's generated native
 * project (apps/&lt;app&gt;/&lt;envId&gt;/native).
 */
public class NativeResourcesFolders {

	/**
	 * Creates &lt;envFolder&gt;/nativeResources and, with platformFolders, the platform's resource folders inside it.
	 */
	public static void createDirectories(Environment env, File envFolder, boolean platformFolders) {
		File root = new File(envFolder, "nativeResources");
		root.mkdirs();
		if (platformFolders) {
			switch (env) {
			case ANDROID:
				new File(root, "res/drawable").mkdirs();
				new File(root, "res/values").mkdirs();
				break;
			case IPHONE:
			case IPAD:
				new File(root, "Resources").mkdirs();
				break;
			case WINDOWS8:
			case WINDOWSPHONE8:
				new File(root, "Assets").mkdirs();
				break;
			}
		}
	}
}
