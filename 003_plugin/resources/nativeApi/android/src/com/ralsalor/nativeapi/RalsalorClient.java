package com.ralsalor.nativeapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Ralsalor native API for Android: invokes adapter procedures on the server named in wlclient.properties.
 */
public class RalsalorClient {

	private final Properties config = new Properties();

	/** @param wlclientProperties wlclient.properties, e.g. from the application's assets */
	public RalsalorClient(InputStream wlclientProperties) throws IOException {
		config.load(wlclientProperties);
	}

	/** @return the server's reply to the procedure, called with a JSON array of parameters such as "[1,\"a\"]" */
	public String invokeProcedure(String adapter, String procedure, String parametersJson) throws IOException {
		URL url = new URL(config.getProperty("wlServerProtocol") + "://" + config.getProperty("wlServerHost") + ":" + config.getProperty("wlServerPort")
				+ config.getProperty("wlServerContext") + "invoke?adapter=" + adapter + "&procedure=" + procedure + "&parameters="
				+ URLEncoder.encode(parametersJson, "UTF-8"));
		InputStream in = url.openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
