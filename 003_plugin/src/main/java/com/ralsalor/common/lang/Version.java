package com.ralsalor.common.lang;

/**
 * A platform version of the form x.y.z. Missing parts count as 0.
 */
public class Version {

	public static final Version EMPTY_VERSION = new Version("0.0.0");

	private final int[] parts = new int[3];

	public Version(String version) {
		String[] split = version.trim().split("\\.");
		for (int i = 0; i < parts.length && i < split.length; i++) {
			parts[i] = Integer.parseInt(split[i]);
		}
	}

	/** @return true when this version is strictly bigger than the other */
	public boolean isBiggerThan(Version other) {
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != other.parts[i]) {
				return parts[i] > other.parts[i];
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return parts[0] + "." + parts[1] + "." + parts[2];
	}
}
