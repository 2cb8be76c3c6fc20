package com.ralsalor.common.constants;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class Constants {

	/** Appended to the code source of the logging classes when it is added to the system class loader. */
	public static final String SOURCES_PREFIX = "";

	/**
	 * Lower-case names an application or shell component may not take: the folders and server paths
	 * that an application folder or URL segment would clash with, and Windows device names.
	 */
	public static final Collection<String> ILLEGAL_APPLICATION_NAMES = Collections.unmodifiableList(Arrays.asList(
			"common", "apps", "adapters", "components", "server", "bin", "console", "services", "dev", "invoke",
			"preview", "con", "prn", "aux", "nul"));
}
