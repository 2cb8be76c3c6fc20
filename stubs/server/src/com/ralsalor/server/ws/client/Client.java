// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.ws.client;

import com.ralsalor.common.status.Status;
import com.ralsalor.common.status.Status.Severity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Deploys archives to the server's console services: POST of the archive to
 * <context>/console/api/adapters or <context>/console/api/apps. The reply is text: "true" or
 * "false" on the first line, then one "LEVEL<tab>message" line per message.
 */
public class Client {

	private final String host;
	private final int port;
	private final String protocol;
	private final Proxy proxy;
	private final String context;

	public Client(String host, int port) {
		this(host, port, "http", null, "");
	}

	/**
	 * @param port -1 for the protocol's default port
	 * @param proxy null for the system's choice
	 * @param context the path before /console, "" at the root
	 */
	public Client(String host, int port, String protocol, Proxy proxy, String context) {
		this.host = host;
		this.port = port;
		this.protocol = protocol;
		this.proxy = proxy;
		this.context = context;
	}

	/**
	 * @param adapterFolderOsPath the adapter's source folder, reported by the server
	 */
	public DeployResponse deployAdapterGeneric(File zip, String adapterFolderOsPath) {
		List<LeveledMessage> messages = new ArrayList<>();
		try {
			boolean success = post("/console/api/adapters?folder=" + URLEncoder.encode(adapterFolderOsPath, "UTF-8"), zip, messages);
			return new DeployResponse(success, messages);
		} catch (IOException e) {
			messages.add(new LeveledMessage(Level.SEVERE, "Deploying " + zip.getName() + " to " + host + ":" + port + " failed: " + e));
			return new DeployResponse(false, messages);
		}
	}

	/**
	 * The status is an error with code "unknown.host", "connection.failure" or "deploy.failure";
	 * its children are the server's messages.
	 */
	public Status deployApplication(File wlapp) {
		List<LeveledMessage> messages = new ArrayList<>();
		boolean success;
		try {
			success = post("/console/api/apps?name=" + URLEncoder.encode(wlapp.getName(), "UTF-8"), wlapp, messages);
		} catch (UnknownHostException e) {
			return new Status(Severity.ERROR, "unknown.host", "Unknown host " + host);
		} catch (ConnectException e) {
			return new Status(Severity.ERROR, "connection.failure", "No server at " + host + ":" + port + ": " + e.getMessage());
		} catch (IOException e) {
			return new Status(Severity.ERROR, "deploy.failure", "Deploying " + wlapp.getName() + " failed: " + e);
		}
		String error = "Deploying " + wlapp.getName() + " failed";
		Status[] children = new Status[messages.size()];
		for (int i = 0; i < children.length; i++) {
			LeveledMessage message = messages.get(i);
			Severity severity = message.getLevel() == Level.SEVERE ? Severity.ERROR : message.getLevel() == Level.WARNING ? Severity.WARNING : Severity.INFO;
			if (severity == Severity.ERROR) {
				error = message.getMessage();
			}
			children[i] = new Status(severity, "deploy.message", message.getMessage());
		}
		return success ? new Status(Severity.OK, "deploy.success", wlapp.getName() + " deployed", children)
				: new Status(Severity.ERROR, "deploy.failure", error, children);
	}

	// posts the file and adds the reply's messages; a reply other than 200 adds a SEVERE one
	private boolean post(String path, File file, List<LeveledMessage> messages) throws IOException {
		URL url = new URL(protocol, host, port, context + path);
		HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.setFixedLengthStreamingMode(file.length());
		try (OutputStream out = connection.getOutputStream()) {
			Files.copy(file.toPath(), out);
		}
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			messages.add(new LeveledMessage(Level.SEVERE, url + " replied " + connection.getResponseCode() + " " + connection.getResponseMessage()));
			return false;
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
			boolean success = Boolean.parseBoolean(in.readLine());
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int tab = line.indexOf('\t');
				messages.add(new LeveledMessage(Level.parse(line.substring(0, tab)), line.substring(tab + 1)));
			}
			return success;
		}
	}
}
