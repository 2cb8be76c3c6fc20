// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.invoke;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mozilla.javascript.RhinoException;

/**
 * Runs procedures of the adapters deployed under ralsalor.home/adapters: query "adapter",
 * "procedure" and "parameters" (the JSON array of its arguments). Below /dev/invoke, the paths
 * /sqlStatement, /sqlStoredProcedure, /http and /castiron call the WL.Server function of that
 * back-end service with "parameters" as its options object (and "timeout" in seconds).
 * The reply is the JSON of the result with isSuccessful and statusCode; at /invoke it is wrapped
 * as "/*-secure-" newline JSON "*&#47;". An adapter that is not deployed gives 404.
 */
@SuppressWarnings("serial")
public class InvokeServlet extends HttpServlet {

	private static final Map<String, String> SERVICES = Map.of("/sqlStatement", "invokeSQLStatement", "/sqlStoredProcedure", "invokeSQLStoredProcedure",
			"/http", "invokeHttp", "/castiron", "invokeCastIron");

	private final boolean secure;

	public InvokeServlet(boolean secure) {
		this.secure = secure;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		String service = SERVICES.get(path);
		File archive = new File(System.getProperty("ralsalor.home"), "adapters/" + request.getParameter("adapter") + ".adapter");
		if (!archive.isFile() || !path.equals("/") && service == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, archive.isFile() ? "No back-end service at " + path : "Adapter '" + request.getParameter("adapter") + "' is not deployed");
			return;
		}
		String parameters = request.getParameter("parameters");
		String reply;
		try {
			String timeout = request.getParameter("timeout");
			DeployedAdapter adapter = new DeployedAdapter(archive, timeout == null ? 30 : Integer.parseInt(timeout));
			reply = service == null ? adapter.call(request.getParameter("procedure"), parameters == null ? "[]" : parameters)
					: adapter.call("WL.Server." + service, "[" + (parameters == null ? "{}" : parameters) + "]");
		} catch (Exception e) {
			String message = e instanceof RhinoException ? ((RhinoException) e).details() : e.toString();
			reply = "{\"isSuccessful\":false,\"errors\":[\"" + message.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + "\"]}";
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().print(secure ? "/*-secure-\n" + reply + "*/" : reply);
	}
}
