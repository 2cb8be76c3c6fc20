package com.ralsalor.nativeapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Ralsalor native API for Java ME: invokes adapter procedures on the server named in wlclient.properties.
 */
public class RalsalorClient {

	private final String config;

	/** @param wlclientProperties wlclient.properties, e.g. getClass().getResourceAsStream("/wlclient.properties") */
	public RalsalorClient(InputStream wlclientProperties) throws IOException {
		config = new String(read(wlclientProperties), "UTF-8");
	}

	/** @return the server's reply to the procedure, called with a URL-encoded JSON array of parameters */
	public String invokeProcedure(String adapter, String procedure, String encodedParametersJson) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open(get("wlServerProtocol") + "://" + get("wlServerHost") + ":" + get("wlServerPort")
				+ get("wlServerContext") + "invoke?adapter=" + adapter + "&procedure=" + procedure + "&parameters=" + encodedParametersJson);
		try {
			return new String(read(c.openInputStream()), "UTF-8");
		} finally {
			c.close();
		}
	}

	private String get(String key) {
		int start = config.indexOf('=', config.indexOf(key)) + 1;
		int end = config.indexOf('\n', start);
		return config.substring(start, end < 0 ? config.length() : end).trim();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
