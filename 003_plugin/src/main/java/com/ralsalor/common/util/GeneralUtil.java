package com.ralsalor.common.util;

import com.ralsalor.common.lang.MapRunnable;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class GeneralUtil {

	/** The address found by {@link GeneralUtil#getIPscanResults(boolean, String)}. */
	public static class IPSearchResult {
		public String ipFound;
	}

	/** @return the elements for which the runnable returns TRUE, in iteration order */
	public static <T> Collection<T> filter(Collection<T> collection, MapRunnable<T, Boolean> runnable) {
		Collection<T> result = new ArrayList<T>();
		for (T element : collection) {
			if (Boolean.TRUE.equals(runnable.run(element))) {
				result.add(element);
			}
		}
		return result;
	}

	/** @return the deepest cause of the throwable (the throwable itself when it has no cause) */
	public static Throwable getRealCause(Throwable t) {
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t;
	}

	/**
	 * Finds an address of this host: the first non-loopback address of an interface that is up,
	 * IPv6 only when allowed, that starts with the prefix ("" for any). Falls back to the local host
	 * address.
	 */
	public static IPSearchResult getIPscanResults(boolean allowIPv6, String prefix) {
		IPSearchResult result = new IPSearchResult();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					String ip = address.getHostAddress();
					if ((allowIPv6 || !(address instanceof Inet6Address)) && !address.isLinkLocalAddress() && ip.startsWith(prefix)) {
						result.ipFound = ip;
						return result;
					}
				}
			}
		} catch (SocketException e) {
			// fall back to the local host below
		}
		try {
			result.ipFound = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			result.ipFound = InetAddress.getLoopbackAddress().getHostAddress();
		}
		return result;
	}

	/** @return the parts joined in camel case without non-alphanumeric characters, e.g. "myProjectMyAppAndroid" */
	public static String toCamelCaseNotation(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			for (String word : part.split("[^A-Za-z0-9]+")) {
				if (word.length() > 0) {
					sb.append(sb.length() == 0 ? Character.toLowerCase(word.charAt(0)) : Character.toUpperCase(word.charAt(0)));
					sb.append(word.substring(1));
				}
			}
		}
		return sb.toString();
	}
}
