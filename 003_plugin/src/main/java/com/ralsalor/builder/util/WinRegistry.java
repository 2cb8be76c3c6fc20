package com.ralsalor.builder.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Reads string values of the Windows registry through "reg query".
 */
public class WinRegistry {

	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * @return the value's data, or null when the key or value does not exist
	 */
	public static String readString(int hkey, String key, String value) throws IOException, InterruptedException {
		if (!System.getProperty("os.name").startsWith("Windows")) {
			throw new UnsupportedOperationException("The Windows registry can only be read on Windows, not on " + System.getProperty("os.name"));
		}
		String root = hkey == HKEY_CURRENT_USER ? "HKCU" : hkey == HKEY_LOCAL_MACHINE ? "HKLM" : null;
		if (root == null) {
			throw new IllegalArgumentException("Unsupported registry root " + hkey);
		}
		Process reg = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", value).redirectErrorStream(true).start();
		String output = IOUtils.toString(reg.getInputStream(), Charset.defaultCharset());
		if (reg.waitFor() != 0) {
			return null;
		}
		// e.g. "    EnvironmentPath    REG_SZ    C:\...\devenv.exe"
		Matcher m = Pattern.compile("^\\s*" + Pattern.quote(value) + "\\s+REG_\\w+\\s+(.*?)\\s*$", Pattern.MULTILINE).matcher(output);
		return m.find() ? m.group(1) : null;
	}
}
