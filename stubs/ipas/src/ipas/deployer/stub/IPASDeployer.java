// Stand-in for the IPAS deployer, the server that deploys virtual application patterns onto other machines (not served by
// Maven Central): a small HTTP program whose state (platform, environment profiles with their cloud and IP groups,
// patterns, instances) comes from an optional JSON state file and from what is posted.
package ipas.deployer.stub;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Calls, under /resources/, each answered with JSON; a failure is {"errorMessage": text} with a 4xx status:
 * <ul>
 * <li>GET platform; POST platform {"hypervisor": "PowerVM" | ...} replaces it.</li>
 * <li>GET environmentProfiles; POST environmentProfiles {name, id, currentstatus, clouds: [{name, id, ipgroups: [{name,
 * id}]}]} adds one.</li>
 * <li>GET applicationPatterns[?name=N]; POST applicationPatterns?name=N with the pattern zip creates one; PUT
 * applicationPatterns/ID with the zip replaces its content. The zip needs appmodel.json and every archive its model
 * nodes name.</li>
 * <li>POST applicationPatterns/ID/virtualApplications {environment_profile_id, cloud_group_id, ip_group_id, priority,
 * ssh_keys} deploys an instance {id, deployment_id, status: LAUNCHING, ...}.</li>
 * <li>GET virtualApplications/ID: a launching or running instance is RUNNING, with console_urls, once the development
 * server's console http://127.0.0.1:${ralsalor.port}/console answers, else LAUNCHING.</li>
 * </ul>
 * Every call needs basic authentication, checked against the state's "users" {name: password} when it has them.
 */
@SuppressWarnings("unchecked")
public class IPASDeployer implements HttpHandler {

	private final JSONObject state;
	private int lastId;

	private IPASDeployer(JSONObject state) {
		this.state = state;
	}

	/**
	 * args: port [state file]
	 */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
	}

	public static HttpServer start(int port) throws IOException {
		return start(port, null);
	}

	public static HttpServer start(int port, File stateFile) throws IOException {
		JSONObject state = new JSONObject();
		if (stateFile != null) {
			try (InputStream in = new FileInputStream(stateFile)) {
				state = JSONObject.parse(in);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/resources/", new IPASDeployer(state));
		server.start();
		return server;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object reply;
		try {
			authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
			String[] path = exchange.getRequestURI().getPath().substring("/resources/".length()).split("/");
			reply = answer(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(), exchange.getRequestBody());
		} catch (Exception e) {
			status = e instanceof Failure ? ((Failure) e).status : 400;
			JSONObject error = new JSONObject();
			error.put("errorMessage", e.getMessage());
			reply = error;
		}
		byte[] bytes = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object answer(String method, String[] path, String query, InputStream body) throws IOException {
		String call = method + " " + path[0] + (path.length > 1 ? "/ID" : "") + (path.length > 2 ? "/" + path[2] : "");
		switch (call) {
		case "GET platform":
			return state.containsKey("platform") ? state.get("platform") : new JSONObject();
		case "POST platform":
			state.put("platform", JSONObject.parse(body));
			return state.get("platform");
		case "GET environmentProfiles":
			return list("environmentProfiles");
		case "POST environmentProfiles":
			JSONObject profile = JSONObject.parse(body);
			list("environmentProfiles").add(profile);
			return profile;
		case "GET applicationPatterns":
			JSONArray patterns = new JSONArray();
			for (Object pattern : list("applicationPatterns")) {
				if (query == null || query.equals("name=" + ((Map<?, ?>) pattern).get("name"))) {
					patterns.add(pattern);
				}
			}
			return patterns;
		case "POST applicationPatterns":
			JSONObject pattern = readPattern(query == null || !query.startsWith("name=") ? null : query.substring(5), body);
			pattern.put("id", "p" + ++lastId);
			list("applicationPatterns").add(pattern);
			return pattern;
		case "PUT applicationPatterns/ID":
			JSONObject old = find(list("applicationPatterns"), path[1], "pattern");
			old.putAll(readPattern((String) old.get("name"), body));
			return old;
		case "POST applicationPatterns/ID/virtualApplications":
			return deploy(find(list("applicationPatterns"), path[1], "pattern"), JSONObject.parse(body));
		case "GET virtualApplications/ID":
			return status(find(list("virtualApplications"), path[1], "virtual application"));
		default:
			throw new Failure(404, "No such call: " + call);
		}
	}

	private void authenticate(String header) {
		String[] user = header == null || !header.startsWith("Basic ") ? new String[0]
				: new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		Map<?, ?> users = (Map<?, ?>) state.get("users");
		if (user.length < 2 || users != null && !user[1].equals(users.get(user[0]))) {
			throw new Failure(401, "Invalid user name or password");
		}
	}

	private JSONObject readPattern(String name, InputStream zip) throws IOException {
		JSONArray artifacts = new JSONArray();
		JSONObject appmodel = null;
		ZipInputStream in = new ZipInputStream(zip);
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
			artifacts.add(entry.getName());
			if (entry.getName().equals("appmodel.json")) {
				appmodel = JSONObject.parse(in);
			}
		}
		if (name == null || appmodel == null) {
			throw new Failure(400, "A pattern needs a name and an appmodel.json");
		}
		Map<?, ?> model = (Map<?, ?>) appmodel.get("model");
		for (Object node : (JSONArray) model.get("nodes")) {
			Object archive = ((Map<?, ?>) ((Map<?, ?>) node).get("attributes")).get("archive");
			if (archive != null && !artifacts.contains(archive)) {
				throw new Failure(400, "The pattern " + name + " lacks " + archive);
			}
		}
		JSONObject pattern = new JSONObject();
		pattern.put("name", name);
		pattern.put("app_name", model.get("name"));
		pattern.put("artifacts", artifacts);
		return pattern;
	}

	private JSONObject deploy(JSONObject pattern, JSONObject params) {
		JSONObject profile = find(list("environmentProfiles"), params.get("environment_profile_id"), "environment profile");
		JSONObject cloud = find((JSONArray) profile.get("clouds"), params.get("cloud_group_id"), "cloud group");
		find((JSONArray) cloud.get("ipgroups"), params.get("ip_group_id"), "IP group");
		JSONObject instance = new JSONObject();
		instance.putAll(params);
		instance.put("id", "d" + ++lastId);
		instance.put("deployment_id", instance.get("id"));
		instance.put("app_id", pattern.get("id"));
		instance.put("status", "LAUNCHING");
		list("virtualApplications").add(instance);
		return instance;
	}

	private JSONObject status(JSONObject instance) {
		Object status = instance.get("status");
		if ("LAUNCHING".equals(status) || "RUNNING".equals(status)) {
			String console = "http://127.0.0.1:" + System.getProperty("ralsalor.port", "8080") + "/console";
			JSONArray urls = new JSONArray();
			if (answers(console)) {
				urls.add(console);
			}
			instance.put("status", urls.isEmpty() ? "LAUNCHING" : "RUNNING");
			instance.put("console_urls", urls);
		}
		return instance;
	}

	private static boolean answers(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(10000);
			connection.getResponseCode();
			connection.disconnect();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private JSONArray list(String key) {
		if (!state.containsKey(key)) {
			state.put(key, new JSONArray());
		}
		return (JSONArray) state.get(key);
	}

	private static JSONObject find(JSONArray items, Object id, String what) {
		for (Object item : items) {
			if (String.valueOf(((Map<?, ?>) item).get("id")).equals(String.valueOf(id))) {
				return (JSONObject) item;
			}
		}
		throw new Failure(404, "No " + what + " " + id);
	}

	@SuppressWarnings("serial")
	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
