package com.ralsalor.common.type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The environments an application can be optimized for. The id is the folder name of the
 * environment under apps/<app>/ and components/<c>/, and the name of its template and image
 * resources. UI lists follow declaration order.
 */
public enum Environment {

	AIR("air", EnvironmentCategory.DESKTOP),
	ANDROID("android", EnvironmentCategory.MOBILE),
	BLACKBERRY("blackberry", EnvironmentCategory.MOBILE),
	BLACKBERRY10("blackberry10", EnvironmentCategory.MOBILE),
	DASHBOARD("dashboard", EnvironmentCategory.DESKTOP),
	EMBEDDED("embedded", EnvironmentCategory.WEB),
	FACEBOOK("facebook", EnvironmentCategory.WEB),
	IGOOGLE("igoogle", EnvironmentCategory.WEB, "iGoogle has been retired"),
	IPAD("ipad", EnvironmentCategory.MOBILE),
	IPHONE("iphone", EnvironmentCategory.MOBILE),
	MOBILEWEBAPP("mobilewebapp", EnvironmentCategory.WEB),
	VISTA("vista", EnvironmentCategory.DESKTOP),
	WINDOWS8("windows8", EnvironmentCategory.MOBILE),
	WINDOWSPHONE("windowsphone", EnvironmentCategory.MOBILE),
	WINDOWSPHONE8("windowsphone8", EnvironmentCategory.MOBILE),
	COMMON("common", EnvironmentCategory.WEB),
	// Native environments belong to no category; the id is the lower-cased native name plus "native".
	ANDROIDNATIVE("Android"),
	IOSNATIVE("iOS"),
	JAVAMENATIVE("JavaME");

	public enum EnvironmentCategory {
		MOBILE("Mobile"), DESKTOP("Desktop"), WEB("Web");

		private final String name;

		private EnvironmentCategory(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final String id;
	private final EnvironmentCategory category;
	private final String deprecatedMessage;
	private final String nativeName;

	private Environment(String id, EnvironmentCategory category) {
		this(id, category, null);
	}

	private Environment(String id, EnvironmentCategory category, String deprecatedMessage) {
		this.id = id;
		this.category = category;
		this.deprecatedMessage = deprecatedMessage;
		this.nativeName = null;
	}

	private Environment(String nativeName) {
		this.id = nativeName.toLowerCase() + "native";
		this.category = null;
		this.deprecatedMessage = null;
		this.nativeName = nativeName;
	}

	/** @return the environment with this id, or null when there is none */
	public static Environment get(String id) {
		for (Environment env : values()) {
			if (env.id.equals(id)) {
				return env;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	/** @return the category, or null for the native environments */
	public EnvironmentCategory getEnvironmentCategory() {
		return category;
	}

	public boolean isDeprecated() {
		return deprecatedMessage != null;
	}

	/** @return the deprecation note, non-null when deprecated */
	public String getDeprecatedMessage() {
		return deprecatedMessage;
	}

	/** @return the names of the native environments (e.g. "Android"), in declaration order */
	public static List<String> getNativeEnvNames() {
		List<String> names = new ArrayList<String>();
		for (Environment env : values()) {
			if (env.nativeName != null) {
				names.add(env.nativeName);
			}
		}
		return names;
	}

	/** @return the ids of all environments */
	public static Collection<String> getEnvNames() {
		List<String> names = new ArrayList<String>();
		for (Environment env : values()) {
			names.add(env.id);
		}
		return names;
	}
}
